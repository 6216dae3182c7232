/*
 * Shows a radio or audio playlist with play, pause and stop controls, and keeps it in step with a
 * bound playback service and a bound download-cache service. The playlist arrives from a separate
 * playlist manager service, started with LOAD, SAVE or EXPAND intents. That service hands the
 * playlist over through static setters and getters and answers with local broadcasts, which
 * PlaylistManagerReceiver applies. The activity's `playlist` and the service's playlist are
 * compared with `matches` everywhere: the buttons, the progress display and the service broadcasts
 * only act on the service's state while isServicePlaylistCurrent holds. onStart binds the audio
 * service and registers the receivers, and onStop saves the playlist, unbinds and unregisters.
 * Context menu entries use their group id to choose an action and their item id to carry the track
 * position; they set a track as a phone sound behind permission checks, share it, cache it or show
 * track details through a pair of managed dialogs.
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
 * Acts as the click listener for the transport buttons, as the playlist row click listener and as
 * the row context-menu builder, so a single instance handles every user action on the screen.
 */
public class Shoutcastradio_1608869715_cd848ef2b7 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuListener
{
    /**
     * Name of the SharedPreferences file that setShuffleMode and setRepeatMode write to, under the
     * keys PLAYLIST_MODE and REPEAT_MODE. The list scroll position goes to the activity's own
     * getPreferences file instead.
     */
    private static final String PREF_KEY = "com.brivatro.biblie.reina.valera1960.AudioActivity";
    /**
     * Playlist file name sent with every LOAD, SAVE and EXPAND intent, and with the load intent
     * nested in the cache-and-play PendingIntent, so all of them read and write the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1608869715_cd848ef2b7_playlist.json";
    /**
     * Path given to every PlaylistExpander this activity builds, both for the in-memory playlist
     * and for an expansion request.
     */
    private static final String PLAYLIST_CACHE_KEY = "Shoutcastradio_1608869715_cd848ef2b7/radio_playlist_120";
    /**
     * Shown whenever the service reports no position (-1), when no track is loaded, and after a
     * reset or a Preparing state.
     */
    private static final String NO_TIME = "0:00";
    /**
     * Maximum age passed to loadPlaylist in onCreate and onRestart; onCreate passes 0 instead when
     * a track info dialog was open or being fetched.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    private static boolean defaultEnabled = true;
    /**
     * Static, so every instance of this activity shares one ad settings object; shouldShowAds asks
     * it with the key "none".
     */
    private static AndromoActivity.AdHelper adSettings = new AndromoActivity.AdHelper();

    private int controlsColor;
    /**
     * Last text passed to setStatusText. It is saved across recreation and compared against the
     * no_track string to decide whether a stop should blank the title.
     */
    private String statusText;
    private AudioService audioService;
    /**
     * These receiver fields double as "registered" flags: onStart registers only when a field is
     * null, and onStop unregisters and nulls it.
     */
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop. Its doInBackground reads the activity's playlist and
     * services directly.
     */
    private CacheSyncTask cacheTask;
    /**
     * View inflated for dialog 2. onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo strings below hold the content of the track info dialog.
     * They are filled by setTrackInfo or by the track info callback in onPrepareDialog, and they
     * go through the instance state bundle so a recreated dialog shows the same text.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while progress dialog 3 is up. It is non-null only
     * while a fetch is pending or about to start, and a saved non-null value makes onCreate treat
     * the fetch as interrupted.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch. Cancelling dialog 3 and onDestroy both cancel it with interruption.
     */
    TrackInfoTask infoTask;
    /**
     * URL that isNewUrl rejects: a live stream whose URL equals this value skips the network fetch
     * and shows empty stream info. volatile makes a write on one thread visible to the main
     * thread's reads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that must be expanded. This decides
     * whether the playlist is loaded and saved through the manager or built directly in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are ready. showPlaylist or
     * onServiceConnected consumes it and clears it.
     */
    private boolean pendingAutoPlay;
    /**
     * Set in onRetainCustomNonConfigurationInstance, just before a configuration-change
     * recreation, and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, kept so the progress action view can be expanded or collapsed. It stays
     * null when the menu has no refresh action or has not been created yet.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress start asked for before the menu existed, so onCreateOptionsMenu can start
     * it later. It is also saved across recreation.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item. Expandable playlists need it; otherwise
     * onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is meant to be visible. Its OK and cancel handlers clear it, and
     * onPrepareDialog fills the view only while it is set.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoader cacheLoader;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means the theme id has not been resolved yet. onCreate fills it once and the share
     * fallback text uses it.
     */
    int themeRes = -1;
    /**
     * Sound request waiting on a permission or settings screen: the type is 1 (ringtone), 2
     * (notification) or 3 (alarm), paired with a playlist index. -1 in both means nothing is
     * pending, and every path that finishes or abandons a request resets both.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound is set by the connection callback. bindRequested covers the gap between calling
     * bindService and getting that callback, so onStart and playTrack do not bind twice. onStop
     * clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Capability switches. Each one both adds its context menu entry and is checked again when the
     * entry is selected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShareTrack = true;
    private boolean showShareAction = true;
    /**
     * Blink phase. Each blinker tick applies it to the time text and then flips it.
     */
    private boolean textBlinkVisible = false;
    /**
     * Created with the thread that constructs the activity. Task callbacks post dialog changes
     * through it so they run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launch intent extra AutoPlayTrack; -1 means none. It is consumed at
     * most once, by whichever of showPlaylist or onServiceConnected first sees both a playlist and
     * a connected service.
     */
    private int autoPlayTrack = -1;

    /**
     * Audio service connection. On connect it brings the screen up to date and then reconciles the
     * two playlists before running any requested autoplay.
     */
    private ServiceConnection audioConnectionListener = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder must be a ServiceBinder; any other binder type makes this cast throw.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            //Update to agree with the audio service state.
            updatePlayerState();
            // A service paused on this same playlist is shown by blinking the elapsed time.
            if (audioService != null && isServicePlaylistCurrent() && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }
            if ((playlist != null) && (audioService != null))
            {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist that matches ours, the
                // activity adopts the service's instance so both share its current index and
                // state. If the service holds nothing or an empty list, ours is handed over
                // instead. A non-empty playlist that does not match is left in place.
                if ((audioServicePlaylist != null) && (audioServicePlaylist.size() != 0))
                {
                    if (playlist.matches(audioServicePlaylist))
                    {
                        //Use the service's playlist.
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // The autoplay track only starts when the service is stopped, or paused on a
                // different playlist, so it never interrupts playback already under way. The
                // return skips the pendingAutoPlay check because one autoplay is enough.
                if (autoPlayTrack >= 0)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist())))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                    return;
                }
                if (pendingAutoPlay)
                {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnectionListener = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // select names the cache data file before mergeFile adds this activity's own cache
            // file into it; the two calls run in that order.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608869715_cd848ef2b7_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Drops the loader with the connection; cacheService itself keeps its last reference.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Tick action for the pause indicator. It alternates the time text between visible and
     * invisible, and stopBlinking leaves the text visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeCurrent != null)
            {
                timeCurrent.setVisibility((textBlinkVisible) ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });

    /**
     * Self-rescheduling position poll. Each run shows the service position and posts itself again
     * after 1000 ms only while the service is playing, so the chain ends on its own at pause or
     * stop. updatePlayerState starts it.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int progress = audioService.getPosition();
                    // When the position is -1 the seek bar also gets -1 and the text shows
                    // NO_TIME.
                    if (progress != -1)
                    {
                        seekBar.setProgress(progress);
                        setTimeText(TimeFormatter.format(progress));
                    }
                    else
                    {
                        seekBar.setProgress(progress);
                        setTimeText(NO_TIME);
                    }
                    if (audioService.isPlaying())
                    {
                        // The repost goes through the seek bar when one exists and through the
                        // time view otherwise; either view's message queue runs it later on the UI
                        // thread.
                        seekBar.postDelayed(this, 1000);
                    }
                    return;
                }
                int progress = audioService.getPosition();
                if (progress != -1)
                {
                    setTimeText(TimeFormatter.format(progress));
                }
                else
                {
                    setTimeText(NO_TIME);
                }
                if (audioService.isPlaying())
                {
                    timeCurrent.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Refreshes the title, the time and the play/pause buttons from the service. It does nothing
     * unless the service exists and holds a playlist matching ours, so another screen's playback
     * never shows here.
     */
    private void updatePlayerState()
    {
        if ((audioService != null) && isServicePlaylistCurrent())
        {
            if (audioService.hasTrack())
            {
                //We should show at least the title.
                if (trackTitle == null) setStatusText(audioService.getNowPlayingText());
                int trackProgress = audioService.getPosition();
                setTimeText((trackProgress != -1) ? TimeFormatter.format(trackProgress) : NO_TIME);
                // Starts the progressUpdater chain. Calling this more than once while playing can
                // leave several chains posted at the same time.
                if (audioService.isPlaying() && (timeCurrent != null)) timeCurrent.postDelayed(progressUpdater, 1000);
            }
            else
            {
                setTimeText(NO_TIME);
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter before starting the SAVE
     * intent, so the service finds it when it runs.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share sentence for an item. With a title and details it gives Title (artist,
     * album, year) with only the parts that are present, adds the stream URI after a space for
     * live streams, uses the URI alone when there is no title, and always wraps the result in the
     * listening_to string.
     */
    private String buildShareText(AudioItem item)
    {
        String shareText = "";
        if (item != null)
        {
            String title = item.title;
            if ((title != null) && (title.length() > 0))
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear)
                {
                    //Appends the details in parentheses, separated by commas.
                    String details = title + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum) details = details + ", " + album;
                        if (hasYear) details = details + ", " + year;
                    }
                    else if (!hasAlbum)
                    {
                        if (hasYear) details = details + year;
                    }
                    else
                    {
                        details = details + album;
                        if (hasYear) details = details + ", " + year;
                    }
                    title = details + ")";
                }
                // For a live stream the URI follows the title after one space; the length check
                // avoids a leading space when the title is empty.
                shareText = item.type.isLiveStream() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
            }
            else
            {
                String url = item.uri;
                if ((url != null) && (url.length() > 0))
                {
                    shareText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Asks the manager to load the stored playlist. The manager gets the file name and the maximum
     * age, and answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; PlaylistManagerReceiver turns
     * the second into an expansion.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Completes a live-stream info fetch. It clears the fetch state at once and posts the dialog
     * switch, removing progress dialog 3 and showing dialog 2 with freshly built text, through the
     * handler.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo info)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's playlist, which can be
     * different objects, and stores its name under PLAYLIST_MODE with a synchronous commit. A
     * toast appears only for a non-empty message, so the menu paths pass null to stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null) playlist.shuffleMode = mode;
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) servicePlaylist.shuffleMode = mode;
        SharedPreferences sharedPref = getAudioPreferences();
        if (sharedPref != null)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    /**
     * Same pattern as setShuffleMode. The service gets the mode through setRepeatMode rather than
     * a field write, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;
        SharedPreferences sharedPref = getAudioPreferences();
        if (sharedPref != null)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    /**
     * With stream info, the song title follows the item title after two line breaks, for example a
     * station title, an empty line, then the song. The Shoutcast block lists status, listeners,
     * peak, maximum and bitrate, one per line. StreamInfo.empty() is compared by reference.
     */
    private void setTrackInfo(AudioItem item, StreamInfo info)
    {
        String shoutcastText;
        // Only a real stream info object gets the song title and statistics; null or the empty()
        // instance falls back to the plain item title and no statistics block.
        if ((info != null) && (info != StreamInfo.empty()))
        {
            String lineBreak = System.getProperty("line.separator");
            trackInfoTitle = (info.getSongTitle().length() > 0)
                    ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
            // status 0 selects the offline string and any other value selects online; the listener
            // counts and bitrate fill the format arguments of their strings.
            shoutcastText = getString((info.status != 0)
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineBreak
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineBreak
                    + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineBreak
                    + getString(R.string.metadata_max_listeners, info.maxListeners) + lineBreak
                    + getString(R.string.metadata_bitrate, info.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        // Artist, album and year are blanked, so onPrepareDialog hides those sections for stream
        // items; the description always comes from the item.
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons get the same listener, which switches on the button id. The cancel listener
     * covers a back press or an outside tap, which call neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener action,
            DialogInterface.OnCancelListener cancelAction)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, action)
                .setNegativeButton(android.R.string.no, action)
                .setOnCancelListener(cancelAction)
                .create()
                .show();
    }

    /**
     * Shows exactly one of play or pause: pause only when the service is running and on our
     * playlist. The button views are looked up lazily and cached in their fields.
     */
    private void updatePlayPauseButtons(boolean running)
    {
        boolean playing = running && isServicePlaylistCurrent();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
    }

    /**
     * True only with a bound cache service, a non-empty file name and a file that exists at the
     * cache service's path for that name.
     */
    private boolean isCachedFileAvailable(String fileName)
    {
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cacheService.getPath(fileName)).exists();
    }

    /**
     * False for null and for the URL stored in lastBadHtml; any other URL counts as new.
     */
    private boolean isNewUrl(String url)
    {
        return (url != null) && (!url.equals(lastBadHtml));
    }

    /**
     * Sets a track as a phone sound once the external storage write permission is granted. The
     * request is stored in the pending fields first so that onRequestPermissionsResult, which
     * receives the request type as its request code, can finish it. With the permission already
     * held it runs setAsSound at once and clears the pending state.
     */
    private void checkPermissionAndSetSound(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // When the platform says a rationale is due, the confirm dialog explains it first;
            // only a positive answer goes on to the system request, and a negative answer or
            // cancel drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface di, int which)
                            {
                                switch (which)
                                {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // pendingRequestType (1, 2 or 3) doubles as the permission
                                    // request code, which is how onRequestPermissionsResult knows
                                    // which sound type to set.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1608869715_cd848ef2b7.this,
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
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            //No explanation needed; request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
            return;
        }
        //Permission has already been granted.
        switch (requestType)
        {
        case 1:
            setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Installs a newly loaded or expanded playlist in the audio service while keeping the track it
     * is playing. When the service's playlist is not identical to the activity's, the new one must
     * match the service's, or nothing is handed over. The current index is then carried over: the
     * service's own index if its item is the service's current item, else that item's position in
     * the new list found by item, then by URI. The service's playback state is copied in before
     * the new playlist is set.
     */
    static void syncServicePlaylist(Shoutcastradio_1608869715_cd848ef2b7 activity, Playlist newPlaylist)
    {
        if ((activity.audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(activity.playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    //Carry the service's current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service's index is 4 but the item there is no longer the one
                    // playing. The current item is then looked up in the new list, for instance at
                    // position 2, and 2 becomes the new current index if it is valid there.
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
                    {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state lets the new playlist report Playing or Paused in the same way
                // the service's old one did.
                newPlaylist.playbackState = activity.audioService.getState();
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast object, so a quick series of messages replaces the visible text instead of
     * queueing separate toasts.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Tints the play, pause and stop buttons and the title and time text with primaryColor. -1
     * means the color comes from the toolbar theme; if that theme attribute is unset, primaryColor
     * keeps its previous value. accentColor is worked out from the same theme but is not applied
     * to any view here.
     */
    private void applyControlsColor(int color)
    {
        if (color == -1)
        {
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                Context actionBarTheme = ThemeUtils.getThemedContext(this, toolbarTheme);
                color = ThemeUtils.getColor(actionBarTheme);
                primaryColor = color;
            }
        }
        else primaryColor = color;
        accentColor = primaryColor;
        int accentTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (accentTheme != 0)
        {
            Context actionBarTheme = ThemeUtils.getThemedContext(this, accentTheme);
            accentColor = ThemeUtils.getColorOrDefault(actionBarTheme, primaryColor);
        }
        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(primaryColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(primaryColor);
        button = (ImageView) findViewById(R.id.stop);
        if (button != null) button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Asks the user to allow modifying system settings, then opens that system screen for this
     * package with request code 50. onActivityResult checks the setting again and resumes the
     * stored request through checkPermissionAndSetSound.
     */
    private void requestWriteSettings(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface di, int which)
                    {
                        switch (which)
                        {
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
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private void setTimeText(String text)
    {
        if (timeCurrent == null) timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) timeCurrent.setText(text);
    }

    /**
     * Starts a track through the audio service. The local current index is set even when the
     * service is not connected; the service gets the whole playlist and a play intent carrying the
     * index. If it is not bound yet, the same intent is used to bind, and the UI refresh then
     * happens in onServiceConnected instead of here.
     */
    private void playTrack(int position)
    {
        //Set the item to play.
        if (playlist != null) playlist.setCurrentIndex(position);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read through the adapter, so a list without an adapter never starts
        // playback.
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitle = null; //forces a re-read, since the title may be the same
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnectionListener, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlayerState();
        }
    }

    /**
     * Hands one track to SetRingtoneService as a ringtone, notification or alarm sound, with the
     * playlist folder and the type. It refuses, with a toast, when external storage is not
     * mounted, when there is no playlist or no item at the index, when the item is a live stream,
     * or when a ringtone is asked for on a device without telephony.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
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
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the text even when the title view is missing, so onSaveInstanceState and the stop
     * handling still see it.
     */
    private void setStatusText(String text)
    {
        statusText = text;
        if (trackTitle == null) trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) trackTitle.setText(text);
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException. Callers in this class only pass the three types.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        int resId = 0;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /**
     * Stops the pause blink and forces the time text visible, since the last tick may have left it
     * hidden.
     */
    private void stopBlinking()
    {
        if ((blinker != null) && (timeCurrent != null))
        {
            blinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "radio_event", the lower-cased activity type plus a suffix.
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays. A template playlist
     * (current shuffle mode, repeat OFF, this class as owner) goes through the static setter
     * first, and SAVE_AFTER_EXPANDING makes the manager store the result. The refresh progress
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = PLAYLIST_CACHE_KEY;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608869715_cd848ef2b7_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608869715_cd848ef2b7_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608869715_cd848ef2b7_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608869715_cd848ef2b7_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress(); //shows the progress icon while expanding
    }

    /**
     * Puts the seek bar at 0 and the time at NO_TIME, looking up the seek bar if it is not cached.
     */
    private void resetProgress()
    {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setTimeText(NO_TIME);
    }

    /**
     * Shows the current playlist in the list, creating the adapter the first time and swapping its
     * playlist afterwards, then restores the saved scroll position. Any pending autoplay is
     * consumed here only when the service is already connected; otherwise onServiceConnected
     * handles it.
     */
    private void showPlaylist()
    {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608869715_cd848ef2b7));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if ((playlist != null) && (audioService != null))
        {
            if (autoPlayTrack >= 0)
            {
                boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
                // Same rule as in onServiceConnected: playback only starts when the service is
                // stopped, or paused on another playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // With no pending autoplay the method returns early and leaves pendingAutoPlay
                // untouched.
                if (!pendingAutoPlay) return;
                boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
                {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Resolves the shuffle mode from the local playlist first, then from the service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        if (mode == null)
        {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private void startBlinking()
    {
        if (blinker != null) blinker.start();
    }

    /**
     * Scrolls to the first item saved under listIndex in the activity's private preferences;
     * position 0 is the default.
     */
    private void restoreListPosition()
    {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        if (sharedPref != null)
        {
            int absoluteFirstVisibleItem = sharedPref.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(absoluteFirstVisibleItem);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible) together with the
     * playlist's playback state name and current index. commit writes synchronously, so the values
     * are on disk when onPause returns.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int absoluteFirstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (absoluteFirstVisibleItem == RecyclerView.NO_POSITION) absoluteFirstVisibleItem = 0;
            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            if (sharedPref != null)
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", absoluteFirstVisibleItem);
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
     * Guard used throughout this class: true only when both the service and the local playlist
     * exist and match.
     */
    private boolean isServicePlaylistCurrent()
    {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Below API 23 (Marshmallow) there is no separate write-settings grant, so the check passes.
     */
    private boolean canWriteSettings()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a device with telephony; only PHONE_TYPE_NONE reports
     * no telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view, which shows the progress indicator. Without the menu
     * item the request is kept in progressActive and carried out by onCreateOptionsMenu.
     */
    private void startRefreshProgress()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressActive = false;
        }
        else progressActive = true; //start it when the menu item is ready
    }

    /**
     * Collapses the progress view if the item exists and always clears the deferred request.
     */
    private void stopRefreshProgress()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressActive = false;
    }

    /**
     * Negative positions are ignored; any other position goes to playTrack.
     */
    @Override
    public final void onTrackClick(int position)
    {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
    }

    /**
     * A background of -1 leaves the controls background unchanged. The foreground value goes to
     * applyControlsColor, where -1 means the theme color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor)
    {
        if (backgroundColor != -1)
        {
            controlsColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(controlsColor);
        }
        applyControlsColor(foregroundColor);
    }

    /**
     * Builds the row menu. Each entry's group id selects the action in onContextItemSelected and
     * its item id carries the row position. Track info is offered only for a non-null item, the
     * ringtone entry also needs telephony, and the other entries follow their capability flags.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (canSetRingtone && hasTelephony()) menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (canSetNotificationSound) menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (canSetAlarmSound) menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (canShareTrack) menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        // Asks the shared ad settings whether ads are on for this screen, using the key "none".
        return adSettings.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the write-settings screen. If writing is now allowed and a
     * request is pending, the permission step runs next; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1))
                {
                    checkPermissionAndSetSound(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators by view id; a null view
     * is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // Play always hands the local playlist to the service first, so it starts from
                // this screen's list at the playlist's current index, or 0 when there is no
                // playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            // Previous and next go through the service only while it plays our playlist. Otherwise
            // they just move the local current index and redraw the list without starting
            // playback, and show a toast when there is no playlist.
            if (isServicePlaylistCurrent())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
            if (isServicePlaylistCurrent())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle)
        {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist the
            // mode counts as OFF, so the first press selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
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

    /**
     * Runs the context action chosen for a row. The group id picks the action and the item id is
     * the row index; an item id of -1 means the item was not built by this class's menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item); //has no item id
        int groupId = item.getGroupId();
        // Track info only records the item and opens progress dialog 3; the fetch itself starts in
        // onPrepareDialog.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem info = playlist.getItem(index);
                if (info != null)
                {
                    pendingItem = info;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId)
        {
        // Setting a sound needs two grants in order: write settings first, then storage. A missing
        // first grant goes through requestWriteSettings, whose result then leads back into
        // checkPermissionAndSetSound.
        case 1:
            if (canSetRingtone)
            {
                if (canWriteSettings()) checkPermissionAndSetSound(1, index);
                else requestWriteSettings(1, index);
            }
            break;
        case 2:
            if (canSetNotificationSound)
            {
                if (canWriteSettings()) checkPermissionAndSetSound(2, index);
                else requestWriteSettings(2, index);
            }
            break;
        case 3:
            if (canSetAlarmSound)
            {
                if (canWriteSettings()) checkPermissionAndSetSound(3, index);
                else requestWriteSettings(3, index);
            }
            break;
        // Shares the row's item as plain text. The theme-name fallback applies only when the built
        // text is empty, and a toast explains a missing playlist or item.
        case 4:
            if (canShareTrack)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        String shareText = buildShareText(audioItem);
                        if (shareText.length() == 0)
                        {
                            shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeRes));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                if (intent != null) startActivity(intent);
            }
            break;

        // Downloads a cacheable, non-live item and plays it once done. The play intent for
        // AudioService is wrapped in a PendingIntent that the cache service fires when the
        // download finishes; it carries the index, the playlist id, the manager prefix, the title
        // and a second PendingIntent that reloads the playlist file.
        case 11:
            //Cache the item, then play it.
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(index);
                if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                {
                    // Each PendingIntent gets its own request code. PendingIntents whose intents
                    // differ only in extras are otherwise the same PendingIntent, and flag 0 would
                    // hand back an existing one with its old extras.
                    int currentRequestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = audioItem.title;
                    Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null)
                    {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                    }
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.getPrefix());
                    if ((title != null) && !title.isEmpty())
                    {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                    }
                    Intent loadIntent = Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.createLoadIntent(this,
                            PLAYLIST_FILENAME);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent pending = PendingIntent.getService(this, currentRequestCode, playIntent, 0);
                    if (pending != null)
                    {
                        // A bound cache service takes the request directly; otherwise the same
                        // request, with the autoplay flag and the PendingIntent, goes out as a
                        // DOWNLOAD service intent.
                        if (cacheService != null)
                        {
                            cacheService.requestDownload(audioItem.uri, false, true, pending);
                        }
                        else
                        {
                            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pending);
                            startService(intent);
                        }
                        getEventName();
                        getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
                    }
                    else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
            }
            break;

        // Downloads a cacheable, non-live item for later, with autoplay off, directly or through a
        // service intent.
        case 12:
            //Download the item for later.
            if (playlist != null)
            {
                AudioItem info = playlist.getItem(index);
                if ((info != null) && info.isCacheable() && !info.type.isLiveStream())
                {
                    if (cacheService != null) cacheService.download(info.uri);
                    else
                    {
                        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", info.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;

        // Cancelling a download needs the bound cache service; without it nothing happens.
        case 13:
            if ((playlist != null) && (cacheService != null))
            {
                AudioItem cacheInfo = playlist.getItem(index);
                if (cacheInfo != null) cacheService.cancelDownload(cacheInfo.uri);
            }
            break;

        case 14:
        case 15:
            playTrack(index);
            getEventName();
            getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
            break;

        // Pause and stop from the menu act only when the row is the service's current track on our
        // playlist, so they never affect another screen's playback.
        case 16:
            if ((audioService != null) && (playlist != null)
                    && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if ((audioService != null) && (playlist != null)
                    && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Resets a row's saved playback progress to 0. If the row is the one playing, playback is
        // stopped first. The list redraws only when something changed, and a row that is not
        // playing needs the cache service for that.
        case 18:
            if ((audioService != null) && (playlist != null))
            {
                boolean updateList = false;
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (cacheService != null) cacheService.setProgress(playlist.getUri(index), 0);
                    updateList = true;
                }
                else if (cacheService != null)
                {
                    cacheService.setProgress(playlist.getUri(index), 0);
                    updateList = true;
                }
                if (updateList)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
            break;

        // Deletes the cached copy, directly through the bound cache service or else through a
        // DELETE service intent.
        case 19:
            if (playlist != null)
            {
                AudioItem cacheInfo = playlist.getItem(index);
                if (cacheInfo != null)
                {
                    if (cacheService == null)
                    {
                        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", cacheInfo.uri);
                        startService(intent);
                    }
                    else
                    {
                        cacheService.delete(cacheInfo.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the screen in this order: controls, list, restored state, launch intent, then the
     * playlist (loaded through the manager, built in place, or left to a running manager task),
     * then volume stream and colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);

        //Try to inflate the audio controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            // The stub is swapped for the radio controls layout. NO_ID keeps the stub's own id off
            // the inflated view, so lookups by the music_controls id return null afterwards.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
            {
                //The ViewStub wasn't replaced.  Remove it from the computed layout.
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeRes == -1) themeRes = ThemeHelper.getThemeId(this);

        boolean wasGettingTrackInfo;
        // Restores the dialog state, the status text and the menu flags from the bundle. A saved
        // pendingItem means a track info fetch was cut off, which makes the load below use a
        // maximum age of 0.
        if (savedInstanceState != null)
        {
            wasGettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasGettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) wasGettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setStatusText(statusText);
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            wasGettingTrackInfo = false;
        }
        //Use the intent that launched this activity.
        Intent intent = getIntent();
        if (intent != null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Clearing pendingAutoPlay here means no first-track autoplay is requested at creation.
        pendingAutoPlay = false;

        // With the manager idle this is a fresh start. An expandable playlist is loaded from the
        // stored file through the manager and arrives by broadcast; a plain one is built at once
        // from the resource arrays and shown.
        if (!Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869715_cd848ef2b7_track_types,
                    R.array.Shoutcastradio_1608869715_cd848ef2b7_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge = (!showingTrackInfo && !wasGettingTrackInfo) ? ONE_DAY_MILLIS : 0L;
                loadPlaylist(maxAge);
            }
            else
            {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.path = PLAYLIST_CACHE_KEY;
                playlistExpander = playlistExpander.addTracks(this,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_files,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_titles,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_descriptions,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_types);
                playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = this.getClass().getName();
                playlist = playlistExpander.build();
                showPlaylist();
            }
        }
        else  //typical configuration change
        {
            // The manager is already working for an earlier instance, and its broadcast will
            // deliver the playlist. Without a bundle the expandable flags are recomputed, and a
            // running expansion brings the progress indicator back.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_types,
                        R.array.Shoutcastradio_1608869715_cd848ef2b7_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.isExpanding(this)) startRefreshProgress();
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        //Use the theme to initialize the control colors.
        applyControlsColor(-1);
    }

    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 the indeterminate "getting track
     * info" progress. Cancelling dialog 3 cancels the running fetch and removes the dialog, so the
     * next showDialog(3) builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case 2:
            // The view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface di, int which)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface di)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;
        case 3:
        {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface di)
                {
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Shows the share action always, or removes it. The refresh item is kept only for expandable
     * playlists, and a deferred progress request is carried out once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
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
        if (needRefreshAction)
        {
            //Hold onto the item so the progress bar can be shown or hidden.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressActive) startRefreshProgress();
        }
        else  //hide the item
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Menu setup finishes through the base activity's createOptionsMenu with the same inflater
        // and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch, stops the blinker and drops the service reference before the base
     * teardown.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        blinker.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true for the items handled here. The shuffle items change the mode but leave handled
     * false, so their result comes from super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        // Saves the scroll position before asking for an expansion, so showPlaylist can restore it
        // when the new list arrives.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1608869715_cd848ef2b7_activity_title);
            handled = true;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        // Shares the service's now-playing text, skipping the no_track placeholder and adding the
        // URI for live streams. Without a loaded track it shares the playlist's current item, and
        // with nothing at all it shares the theme name.
        case R.id.share:
        {
            String shareText = "";
            if ((audioService != null) && audioService.hasTrack())
            {
                String trackName = audioService.getNowPlayingText();
                if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
                {
                    shareText = getString(R.string.listening_to, trackName);
                }
                AudioItem playItem = audioService.getCurrentItem();
                if ((playItem != null) && playItem.type.isLiveStream())
                {
                    if (shareText.length() > 0) shareText += " ";
                    shareText += playItem.uri;
                }
            }
            else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            {
                shareText = buildShareText(playlist.getCurrentItem());
            }
            if (shareText.length() == 0)
            {
                shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeRes));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            handled = true;
            break;
        }

        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;

        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        default:
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 gets its text here: each section's heading, divider and text are shown only for
     * non-empty content. Dialog 3 starts the fetch whose callback swaps in dialog 2.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2)
        {
            if (!showingTrackInfo || (trackInfoView == null)) return;
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null)
            {
                textView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        ? trackInfoTitle : getString(R.string.track_has_no_title));
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
                if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                if (textView != null)
                {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                if (artistLine != null) artistLine.setVisibility(View.GONE);
                if (textView != null) textView.setVisibility(View.GONE);
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
                if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                if (textView != null)
                {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                if (albumLine != null) albumLine.setVisibility(View.GONE);
                if (textView != null) textView.setVisibility(View.GONE);
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
                if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                if (textView != null)
                {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                if (yearLine != null) yearLine.setVisibility(View.GONE);
                if (textView != null) textView.setVisibility(View.GONE);
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
                if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                if (textView != null)
                {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                if (textView != null) textView.setVisibility(View.GONE);
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
                if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                if (textView != null)
                {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null)
                    {
                        //Restore the scroll position once the layout is done.
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else
            {
                if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                if (textView != null) textView.setVisibility(View.GONE);
            }
        }
        else if (dialogId == 3)
        {
            // Live streams fetch stream info unless their URL is the one in lastBadHtml, in which
            // case dialog 2 opens with empty stream info. Other items read tag data from a
            // packaged asset or a remote URI.
            final AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (isNewUrl(item.uri))
                    {
                        pendingItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
                        {
                            @Override
                            public void onStreamInfo(StreamInfo info)
                            {
                                showTrackInfoDialog(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoTask = task;
                        task.execute(item.uri);
                        return;
                    }
                    showTrackInfoDialog(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                InfoCallback listener = new InfoCallback()
                {
                    @Override
                    public void onTrackInfo(TrackInfo result)
                    {
                        // The callback clears the fetch state, closes progress dialog 3 and opens
                        // dialog 2. A null result falls back to the item's own title, artist,
                        // album and year.
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                        trackInfoTitle = (result != null) ? result.title : item.title;
                        trackInfoArtist = (result != null) ? result.artist : item.artist;
                        trackInfoAlbum = (result != null) ? result.album : item.album;
                        trackInfoYear = (result != null) ? result.year : item.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (item.isAsset())
                {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    infoTask = task;
                    try
                    {
                        String assetItem = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path is the playlist folder plus the URI, for example folder
                        // music and a.mp3 give music/a.mp3; an empty or null folder uses the URI
                        // alone.
                        String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + assetItem : assetItem;
                        task.execute(getAssets().openFd(path));
                        return;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(3);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(listener);
                infoTask = task;
                task.execute(item.uri);
                return;
            }
            // No pending item (for example after a fetch finished during recreation) means there
            // is nothing to fetch, so the progress dialog removes itself. The removal is posted so
            // it runs after this prepare call returns.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the sound type stored when the permission was requested: 1 ringtone, 2
     * notification, 3 alarm. A grant completes the stored track and any other answer drops it; the
     * pending state is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return to an expandable playlist the ads refresh, and the manager's last status picks the
     * next step: EXPANDED starts a new expansion and SAVED reloads the file with a maximum age of
     * one day.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(ONE_DAY_MILLIS);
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

    /**
     * Marks that the next teardown is a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and menu state for recreation. The info dialog's scroll offset is read only
     * while that dialog is showing; otherwise the earlier saved value stays unsaved for this
     * round.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View container = trackInfoView.findViewById(R.id.scrollview);
            if (container != null)
            {
                trackInfoScrollY = container.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service (unless bound or pending) with a START intent, registers the three
     * local receivers, each once only, and refreshes the controls. Playlist manager and service
     * broadcasts are received only between onStart and onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnectionListener, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        updatePlayerState();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds, unregisters the receivers, drops cached views so
     * they are looked up again, and collapses the refresh progress.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnectionListener);
            serviceBound = false;
            bindRequested = false;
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
        //Forces a re-read.
        trackTitle = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Gets the result broadcasts from SetRingtoneService; neither the success branch nor the error
     * branch changes any state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(intentAction))
            {
            }
            else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(intentAction))
            {
            }
        }
    }

    /**
     * Applies the playlist manager's answers: a loaded or expanded playlist replaces the local
     * one, a failed load starts an expansion, and an expansion error stops the progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            boolean updateService = true;
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction))
            {
                // The service keeps its own playlist when it is missing or holds a different
                // non-null playlist, so loading here never replaces another screen's playback.
                if ((audioService == null)
                        || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The shuffle mode is read before the local playlist is replaced, so the new
                // playlist inherits the old one's mode; repeat always starts at OFF.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1608869715_cd848ef2b7.this, playlist);
                    showPlaylist();
                    // A freshly loaded playlist is saved straight back through the manager.
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlayerState();
                    if ((audioService != null) && isServicePlaylistCurrent()
                            && (audioService.getState() == AudioService.PlaybackState.Paused))
                    {
                        startBlinking();
                    }
                }
                return;
            }
            // A failed load (missing or older than the maximum age) falls back to rebuilding from
            // resources.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction))
            {
                expandPlaylist();
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction))
            {
                // Same service rule as a load. No save is sent here because the expansion was
                // requested with SAVE_AFTER_EXPANDING.
                if ((audioService == null)
                        || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().matches(playlist)))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1608869715_cd848ef2b7_PlaylistManager.getPlaylist();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1608869715_cd848ef2b7.this, playlist);
                    showPlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshProgress();
                return;
            }
            // Only the ERROR action reaches this block. Its STATUS extra must hold a
            // PlaylistStatus name, and only ERROR_EXPANDING has an effect.
            if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(intentAction)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869715_cd848ef2b7.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction))
            {
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    switch (PlaylistStatus.valueOf(status))
                    {
                    case ERROR_EXPANDING:
                        stopRefreshProgress();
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
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Updates the controls from the audio service's broadcasts, ignoring every broadcast while the
     * service plays a playlist other than ours.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            if (!isServicePlaylistCurrent()) return;
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(intentAction))
            {
                String stateValue = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // STATE must hold an AudioService.PlaybackState name. A missing extra or an unknown name
                // makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateValue))
                {
                // Preparing shows the new title, switches to the pause button and zeroes the
                // progress. Stopped clears the progress and blanks the title unless it shows
                // no_track. Playing restarts the position updates. Paused starts the blinking
                // time.
                case Preparing:
                    if (audioService != null) setStatusText(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null) seekBar.setProgress(0);
                    setTimeText(NO_TIME);
                    break;
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) setStatusText("");
                    break;
                case Playing:
                    updatePlayerState();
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
                // Every state change redraws the list so rows can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            // Moves the seek bar, if one exists, and the time text to the reported position; a
            // missing extra counts as 0.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(intentAction))
            {
                if (seekBar != null)
                {
                    int seekerPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekerPosition);
                    setTimeText(TimeFormatter.format(seekerPosition));
                    return;
                }
                int seekerPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(seekerPosition));
                return;
            }
            // An empty or missing text shows no_track. A non-empty text that arrives while the
            // service is stopped blanks the title instead, unless it already shows no_track.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
            {
                String trackName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if ((trackName != null) && (trackName.length() != 0))
                {
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null) && !statusText.equals(getString(R.string.no_track)))
                    {
                        trackName = "";
                    }
                }
                else
                {
                    trackName = getString(R.string.no_track);
                }
                setStatusText(trackName);
                return;
            }
            // Only ERROR gets here; a non-null error message replaces the title text.
            if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(intentAction)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(intentAction))
            {
                String error = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * Background reconciliation of the cache service's per-item records with the files on disk and
     * with the service's playback state. The activity field must be assigned before execute, since
     * doInBackground reads it directly. The result tells whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Object>
    {
        Shoutcastradio_1608869715_cd848ef2b7 activity;

        @Override
        protected final Object doInBackground(Void... args)
        {
            Playlist activityPlaylist = activity.playlist;
            boolean anythingChanged = false;
            if ((activityPlaylist != null) && (activity.cacheService != null))
            {
                // With caching off, every cached record counts as unavailable and is marked
                // incomplete.
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean usePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands for the
                    // current item here, so no row counts as now playing.
                    AudioItem nowPlaying = usePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int total = activity.playlist.size();
                    for (int position = 0; position < total && !isCancelled(); position++)
                    {
                        AudioItem item = activity.playlist.getItem(position);
                        if (item == null) continue;
                        String uri = item.uri;
                        boolean isNowPlaying = item.isSameAs(nowPlaying);
                        if (activity.cacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A record marked cached whose file is missing, or whose cache is off,
                            // is marked incomplete. A DOWNLOADED record that is not yet marked
                            // cached becomes complete when its file exists, and is reset to NONE
                            // otherwise.
                            if (cacheItem.cached)
                            {
                                if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)))
                                {
                                    activity.cacheService.setComplete(uri, false);
                                    anythingChanged = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
                                {
                                    activity.cacheService.setComplete(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                anythingChanged = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With automatic download on, queued cacheable non-live items start
                            // downloading.
                            if (autoDownload && (cacheState == CacheItem.CacheState.QUEUED))
                            {
                                if (item.isCacheable() && !item.type.isLiveStream())
                                {
                                    activity.cacheService.download(item.uri);
                                }
                            }
                            else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                    && (!usePlaylist || !isNowPlaying))
                            {
                                activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                anythingChanged = true;
                            }
                        }
                        // The current item's record is set to STREAMING or PLAYING while the
                        // service plays, or to PAUSED while it is paused; a stopped service leaves
                        // the record unchanged.
                        if (usePlaylist && isNowPlaying)
                        {
                            CacheItem.CacheState cacheState;
                            if (activity.audioService.isPlaying())
                            {
                                cacheState = activity.audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                            }
                            else
                            {
                                if (!activity.audioService.isPaused()) continue;
                                cacheState = CacheItem.CacheState.PAUSED;
                            }
                            activity.cacheService.setState(uri, cacheState);
                            anythingChanged = true;
                        }
                    }
                }
                else
                {
                    // Without the audio service only file availability is reconciled, with the
                    // same rules as the branch above.
                    int total = activity.playlist.size();
                    for (int position = 0; position < total && !isCancelled(); position++)
                    {
                        AudioItem item = activity.playlist.getItem(position);
                        if (item == null) continue;
                        String uri = item.uri;
                        if (activity.cacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.cached)
                            {
                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) continue;
                                activity.cacheService.setComplete(uri, false);
                            }
                            else
                            {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
                                {
                                    activity.cacheService.setComplete(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            anythingChanged = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            return anythingChanged;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Redraws the list only when the task was not cancelled, something changed and the list
         * still exists.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null))
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
