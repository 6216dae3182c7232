/*
 * Shows one radio playlist as a RecyclerView list with play, pause and stop controls, and drives
 * playback through a bound AudioService whose local broadcasts update the buttons, the title line
 * and a once-a-second elapsed-time display. The playlist is either built straight from resource
 * arrays in onCreate or, when those arrays need expanding, obtained from the playlist manager
 * service, which answers with broadcasts that replace the playlist, push it into the audio service
 * and refresh the list. Track context-menu actions (play, share, info, download, delete, set as
 * ringtone) fan out to permission prompts, dialogs, background info tasks and service intents,
 * with pending request fields carrying state across the asynchronous permission steps. Shuffle and
 * repeat choices persist in a named preferences file and the list position in the activity's own
 * preferences. onStart binds the service and registers the receivers; onStop saves an expandable
 * playlist, unbinds and unregisters them.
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
 * Implements the click listener for the control buttons plus the adapter's row-click and
 * context-menu callbacks, which is why refreshList passes this activity three times to the
 * PlaylistAdapter constructor.
 */
public class Shoutcastradio_1608869440_09e53f0ded extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Holds the list; its adapter is created on the first refreshList call, so code that reads
     * getAdapter() before a playlist has been shown gets null and has to check it.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Path given to every PlaylistExpander built here, both in onCreate's direct build and in
     * expandPlaylist, so both builds describe the same playlist.
     */
    private static final String PLAYLIST = "Shoutcastradio_1608869440_09e53f0ded/radio_playlist_108";

    /**
     * Named preferences file for the shuffle and repeat mode keys below; it is separate from
     * getPreferences(), which holds the list position, the last player state and the current
     * track.
     */
    private static final String SETTINGS_NAME = "com.brivatro.biblie.reina.valera1960.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * These three values serve as the pending request type, as the permission request code and as
     * the switch keys in requestStorageAndSet and onRequestPermissionsResult, so they must stay
     * distinct; request codes outside them are passed on to the superclass.
     */
    private static final int REQUEST_PERMISSION_FOR_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_FOR_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_FOR_ALARM = 3;

    /**
     * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog; the progress dialog is
     * shown first and is replaced by the info dialog once a fetch finishes.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean sAdEnabled = true;
    /**
     * Shared by all instances of this activity; shouldShowAds asks it, with the key "none",
     * whether ads are on.
     */
    private static AndromoActivity.AdHelper adGate = new AndromoActivity.AdHelper();

    /**
     * True when the resource arrays list tracks that the playlist manager has to expand; it
     * decides whether onCreate loads a saved file, whether onRestart reloads or re-expands and
     * whether onStop saves. It survives recreation through the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set when the framework asks for a retained non-configuration instance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * serviceBound is true only between onServiceConnected and an unbind or disconnect;
     * bindRequested stops onStart from issuing a second bindService while the first is still
     * pending. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Tracks the cache service binding; on disconnect the pending loader is dropped along with it.
     */
    private boolean cacheBound = false;
    private boolean ringtoneMenuEnabled = false;  // Disable "Set as ringtone" from context menu
    private boolean notificationMenuEnabled = false;  // Disable "Set as notification sound" from context menu
    private boolean alarmMenuEnabled = false;  // Disable "Set as alarm sound" from context menu
    private boolean contextShareEnabled = true;  // Enable "Share" from context menu
    private boolean shareActionEnabled = true;  // Enable "Share" action item
    /**
     * Flip-flop state for the blink timer: each tick shows or hides the elapsed time according to
     * this flag and then inverts it.
     */
    private boolean titleVisible = false;
    /**
     * Set when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu expands it then. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu; onCreateOptionsMenu removes it when this
     * is false.
     */
    private boolean needRefreshAction;
    /**
     * When true, whichever of onServiceConnected or refreshList first finds both the playlist and
     * the service present plays track 0 and then clears it.
     */
    private boolean pendingPlay;

    /**
     * Tint colors for the controls; tintControls overwrites both, with accentColor starting from
     * primaryColor and then taking the theme's color when one resolves.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * Background color last applied to the controls bar by applyColors.
     */
    private int controlsBackgroundColor;
    /**
     * Type and track index of a ringtone-style request, kept across the rationale dialog, the
     * write-settings screen and the permission callback; -1 in either means nothing is pending.
     * Each path that ends or abandons a request resets both.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It is used once, by
     * whichever of onServiceConnected or refreshList sees the service and playlist first, and then
     * reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Theme id from ThemeHelper, fetched once in onCreate; share texts fall back to its theme name
     * when a track gives nothing to describe.
     */
    int mediaType = -1;
    /**
     * Vertical scroll offset of the info dialog's scroll view, saved so a recreated dialog reopens
     * at the same place; reset to 0 for each newly fetched track.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are written by setTrackInfo, saved and restored through the
     * instance bundle and read by onPrepareDialog to fill the info dialog's sections.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog is up, or null. It is saved as a
     * parcelable so that, after recreation, onPrepareDialog starts the fetch again when the
     * framework re-shows the progress dialog.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running info task, kept so cancelling the progress dialog or destroying the activity can
     * cancel it; showTrackInfoDialog clears it as soon as a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose status query failed with code -1 or -3; isNewHtml then skips a
     * new query for that URI and the dialog opens without stream details. It is saved across
     * recreation under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog should be on screen; its OK and cancel handlers clear it, and
     * onPrepareDialog only fills the view when it is set.
     */
    boolean showingTrackInfo;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored with the instance state.
     */
    private String statusText;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * One toast reused by showToast, so a new message replaces the text of the toast already
     * created rather than building another one.
     */
    private Toast toast = null;
    /**
     * These view fields are looked up lazily by their setters; onStop nulls trackTitleView and
     * seekBar so they are found again, and playTrack nulls trackTitleView so refreshPlaybackState
     * fetches the title anew.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private MenuItem refreshItem;
    private View trackInfoView;

    /**
     * Service instance taken from the binder's serviceRef; it can be null even while bound, so
     * each use checks it. onDestroy drops it.
     */
    private AudioService audioService;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader pendingLoader;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService audioCacheService;
    /**
     * Local broadcast manager used to register and unregister the three receivers in onStart and
     * onStop; it is obtained first thing in onCreate.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Cache sync task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    /**
     * The list's playlist; onServiceConnected may swap it for the service's own matching instance
     * so both share the current index and playback state.
     */
    private Playlist playlist;
    /**
     * Created on the UI thread, so Runnables posted to it run there; the info task callbacks use
     * it to swap dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * On connect, this refreshes the controls, adopts the service's matching playlist or hands
     * ours over, then runs any pending autoplay. It is bound from onStart and, after a lost
     * binding, from playTrack.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef.get() may return null, so audioService is checked before each use below
            // even though serviceBound is already true.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Refreshes the buttons and time before any playlist swap, using whatever playlist the
            // service already holds.
            refreshPlaybackState();

            // A paused session for our playlist resumes the blinking elapsed time the user saw
            // before leaving.
            if (audioService != null && isPlayingOurPlaylist() &&
                audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) blinker.start();
            }

            if (playlist != null && audioService != null) {
                Playlist incoming = audioService.getPlaylist();

                // A non-empty service playlist that matches ours wins: the activity adopts that
                // instance so the list shows the service's current track and state. A non-empty
                // service playlist that does not match is left alone and ours is not pushed.
                if (incoming != null && incoming.size() != 0) {
                    if (playlist.matches(incoming)) {
                        playlist = incoming;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(incoming);
                        }
                    }
                }
                else {
                    // An empty or missing service playlist receives ours, so the play button and
                    // the service's actions work on it.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // Autoplay only starts when it will not cut into other listening: the service must
                // be stopped, or paused on a different playlist. With the service playing another
                // station, for example, nothing starts but the request is still consumed; the
                // return skips the pendingPlay check.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                    pendingPlay = false;
                    return;
                }

                if (pendingPlay) {
                    playTrack(0);
                    pendingPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service; on connect it selects the shared cache index file and then
     * merges this activity's own cache file into it, in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869440_09e53f0ded_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Timer that flashes the elapsed time while playback is paused; the audio receiver starts it
     * on Paused and stops it on the other states, and onDestroy stops it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ?
                    View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Repaints the position once, then reposts itself every 1000 ms only while the service reports
     * playing, so it dies out on pause or stop and has to be restarted by refreshPlaybackState. A
     * position of -1 means none is known and shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();

                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Posting through the view puts the callback on that view's message queue,
                        // which runs on the UI thread.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    int pos = audioService.getPosition();

                    if (pos != -1) {
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Without a seek bar the time view carries the repeating callback instead.
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Syncs the controls with the service only while it is playing our playlist; with another
     * playlist loaded the controls are left as they are. The title is fetched only when the title
     * view cache is empty, which playTrack and onStop arrange.
     */
    private void refreshPlaybackState() {
        if (audioService != null && isPlayingOurPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                // A -1 from getPosition becomes "0:00"; any other value is formatted by
                // TimeFormatter.
                setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");

                // Starts the once-a-second updater only when playing, so a paused position stays
                // fixed on screen.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager service reads the playlist from its static slot, so setPlaylist has to run
     * before startService queues the SAVE request with the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869440_09e53f0ded_playlist.json");
        Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // Builds "Listening to: title (artist, album, year) [uri]" for sharing.
    private String describeTrack(AudioItem item) {
        // Starts empty; with a null item the result is still the listening_to text formatted
        // around an empty string.
        String text = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Details go in parentheses only when at least one of artist, album or year is
                // present. With title "Hymn", no artist, album "Live" and year "1999", the last
                // branch gives "Hymn (Live, 1999)"; with only a year it gives "Hymn (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";

                    if (hasArtist) {
                        details = details + artist;

                        if (hasAlbum) {
                            details = details + ", " + album;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    title = details + ")";
                }

                // Remote items get their URI appended after a space so the shared text carries a
                // link; local items share only the text.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else {
                // With no title, the URI alone is used when it is present.
                String uri = item.uri;

                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the manager service to load the saved playlist file, passing maxAge in milliseconds.
     * onCreate passes 0 while a track-info dialog or fetch is being restored and one day
     * otherwise, and onRestart passes one day. The answer arrives as a PlaylistManager broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869440_09e53f0ded_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called from the info task listeners. The task fields are cleared at once, and the dialog
     * swap is posted to the UI handler so removeDialog and showDialog run on the UI thread,
     * replacing the progress dialog with a freshly filled info dialog scrolled to the top.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo info, final String artist, final String album,
            final String year) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, info, artist, album, year);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the mode on both our playlist and the service's, which may be different objects, then
     * stores the mode's name. Menu paths pass a null message so no toast appears; the shuffle
     * indicator passes one.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist current;

        // current stays null when the service is not connected, so only our playlist changes.
        if (audioService != null) {
            current = audioService.getPlaylist();
        }
        else {
            current = null;
        }

        if (current != null) {
            current.shuffleMode = mode;
        }

        SharedPreferences preferences = getSettings();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode through its own setter
     * instead of a field on its playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences preferences = getSettings();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null info, or the very StreamInfo.empty() object, yields only the item title and
     * description. Artist, album and year are a file's tags; a stream has none, so onPrepareDialog
     * hides those rows.
     */
    private void setTrackInfo(AudioItem item, StreamInfo info, String artist, String album, String year) {
        String details;

        if (info != null && info != StreamInfo.empty()) {
            // A system line separator keeps the layout right on any platform line ending.
            String separator = System.getProperty("line.separator");

            // With a song title, station "Radio One" and song "Intro" become "Radio One", two
            // separators, then "Intro"; an empty song title leaves just the item title.
            trackInfoTitle = info.getSongTitle().length() > 0 ?
                    item.title + separator + separator + info.getSongTitle() : item.title;

            // A non-zero status reads as online. The listener counts, peak, maximum and bitrate
            // each get their own line through formatted string resources.
            details = getString(info.status != 0 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline)
                    + separator
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + separator
                    + getString(R.string.metadata_peak_listeners, info.peakListeners)
                    + separator
                    + getString(R.string.metadata_max_listeners, info.maxListeners)
                    + separator
                    + getString(R.string.metadata_bitrate, info.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            details = "";
        }

        trackInfoShoutcast = details;
        trackInfoArtist = artist;
        trackInfoAlbum = album;
        trackInfoYear = year;
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons; callers tell them apart by the which argument, while
     * dismissing the dialog goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause is shown only when playing and the service holds our playlist; otherwise the play
     * button shows, even while another playlist is playing. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingOurPlaylist();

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

    /**
     * False when the cache service is not connected or the name is empty; otherwise asks the cache
     * service for the file's path and checks it on disk.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getPath(fileName)).exists();
    }

    // A stream whose HTML status page failed before is not queried again.
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Records the pending request before anything else, because the rationale dialog and the
     * permission callback read it later. If storage write permission is missing, either a
     * rationale dialog or the system prompt follows, with requestType as the request code, and the
     * work finishes in onRequestPermissionsResult. If it is granted, the track is set at once.
     */
    private void requestStorageAndSet(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system says one should be shown; yes then
            // requests the permission, while no or cancel clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869440_09e53f0ded.this,
                                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                        pendingRequestType);
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestType);
            return;
        }

        // Maps request types to RingtoneManager types; an unknown type does nothing but still
        // clears the pending fields.
        switch (requestType) {
            case REQUEST_PERMISSION_FOR_RINGTONE:
                setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_PERMISSION_FOR_NOTIFICATION:
                setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_PERMISSION_FOR_ALARM:
                setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Keeps the service's place when a freshly loaded playlist replaces an older one. When the
     * service's playlist is not our current one but matches incoming, its current index is checked
     * against the service's current item and, if stale, that item is found in incoming by identity
     * and then by URI. If the service is on an item now at position 5 of incoming, incoming's
     * current index becomes 5. A non-matching service playlist ends the method with no change.
     */
    private void syncServicePlaylist(Playlist incoming) {
        if (audioService != null && incoming != null) {
            Playlist current = audioService.getPlaylist();

            if (current != null) {
                Playlist.prepare();

                if (!current.isIdentical(playlist)) {
                    if (!current.matches(incoming)) {
                        return;
                    }

                    int index = current.getCurrentIndex();

                    // An index of -1, or one that no longer points at the item the service is
                    // playing, forces the search.
                    if (index == -1 ||
                        !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = incoming.indexOf(item);

                            if (index == -1) {
                                index = incoming.indexOfUri(item.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // An item not found gives -1, which leaves incoming's current index as it was.
                    if (incoming.isValidIndex(index)) {
                        incoming.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto incoming before it is installed, so
                // the rows show the right state.
                incoming.playbackState = audioService.getState();
            }

            // With no service playlist at all, incoming is installed directly.
            audioService.setPlaylist(incoming);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty text; otherwise reuses the single toast.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A color of -1 means resolve it from the toolbar theme; if that attribute is missing,
     * primaryColor keeps its previous value. The accent color starts as the primary one and then
     * takes the theme's color. Play, pause and stop icons are tinted with SRC_IN, and the title
     * and time text get the same color.
     */
    private void tintControls(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

            if (theme != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, theme));
                primaryColor = color;
            }
        }
        else {
            primaryColor = color;
        }

        accentColor = primaryColor;

        int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

        if (theme != 0) {
            accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, theme), primaryColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);

        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);

        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);

        if (title != null) {
            title.setTextColor(primaryColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);

        if (time != null) {
            time.setTextColor(primaryColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);

        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Used on API 23 and later when the app may not write system settings. Yes opens the system
     * screen for this package with request code 50, and onActivityResult continues the request; no
     * or cancel clears the pending fields.
     */
    private void requestWriteSettings(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, 50);
                        break;

                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the view up lazily and does nothing when the layout lacks it.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Moves our playlist's cursor first so the service starts on that index, and only acts when
     * the adapter has an item there and the service is connected. The start intent carries the
     * index, and trackTitleView is nulled so refreshPlaybackState fetches the title again. If the
     * binding was lost, the same intent is used to rebind and the connection callback refreshes
     * instead.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        // The adapter item serves as the index check; a missing adapter counts as no item.
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                // Binding does not deliver the intent's action to the service; the startService
                // call above has already asked for playback.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackState();
        }
    }

    /**
     * Checks, in order, external storage, a playlist, a valid index, that the item is not a live
     * stream, and telephony for ringtones, showing a toast and returning on the first failure.
     * Then SetRingtoneService gets the item, the playlist folder and the RingtoneManager type; its
     * result comes back as a local broadcast.
     */
    private void setTrackAs(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item;

        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        else {
            item = null;
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Records the text in statusText even when the view is missing, so it survives in the saved
     * bundle; the view is looked up lazily.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Throws IllegalArgumentException for anything but the three RingtoneManager types; every
     * caller here passes one of them.
     */
    private String getRingtoneTypeName(int type) {
        int resId;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist shell with the current shuffle mode and repeat off but without calling
     * addTracks, hands it to the manager through the static slot, then sends EXPAND with the ids
     * of the four resource arrays and asks the manager to save afterwards. The result comes back
     * as PLAYLIST_EXPANDED or ERROR, and the refresh spinner shows meanwhile.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = PLAYLIST;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.setPlaylist(expander.build());

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608869440_09e53f0ded_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608869440_09e53f0ded_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608869440_09e53f0ded_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608869440_09e53f0ded_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869440_09e53f0ded_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        expandRefreshAction();
    }

    /**
     * Creates the adapter on the first call and otherwise repoints it at the current playlist,
     * then scrolls back to the saved row. With the service connected it runs an autoplay track or
     * a pending play under the same rule as onServiceConnected: play when stopped, or when paused
     * on another playlist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608869440_09e53f0ded));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                // && binds tighter than ||, so this reads as stopped, or paused with a different
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else {
                // With no autoplay and no pending play it returns before touching pendingPlay.
                if (!pendingPlay) {
                    return;
                }

                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }

            pendingPlay = false;
        }
    }

    /**
     * Private preferences file holding the shuffle and repeat modes.
     */
    private SharedPreferences getSettings() {
        return getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Prefers our playlist's mode, then the service's, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode mode;

        if (playlist != null) {
            mode = playlist.shuffleMode;
        }
        else if (audioService != null) {
            mode = audioService.getShuffleMode();
        }
        else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Reads "listIndex", defaulting to the top row, and scrolls only when the layout manager
     * exists.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row; -1, returned when no row is fully visible, is stored as
     * 0. The playlist's playback state name and current index are stored alongside when a playlist
     * exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (position == -1) {
                position = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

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
     * Uses matches rather than identity, so a reloaded copy of our playlist still counts as ours.
     */
    private boolean isPlayingOurPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) the write-settings permission comes with installation, so this is always
     * true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Only PHONE_TYPE_NONE, as on a device without a cellular radio, counts as no telephony; a
     * null manager is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view; startProgressWhenReady
     * records whether that still has to happen once the menu exists.
     */
    private void expandRefreshAction() {
        boolean pending;

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        }
        else {
            // Menu not created yet; expand once it is.
            pending = true;
        }

        startProgressWhenReady = pending;
    }

    /**
     * Collapses the spinner and clears the deferred flag so a rebuilt menu does not expand it
     * again.
     */
    private void collapseRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If the user granted write-settings and a
     * request is still pending, it continues into the storage permission step; otherwise the
     * pending request is dropped. Every result also goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestStorageAndSet(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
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
     * Handles the control bar. Play, pause and stop need a connected service and do nothing
     * otherwise. Previous and next go to the service when it plays our playlist; otherwise they
     * only move our playlist's cursor and redraw the rows. The shuffle indicator toggles, and the
     * repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands our playlist to the service first and starts at our current
                    // index, or 0 without a playlist, with player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent i = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ?
                                playlist.getCurrentIndex() : 0);
                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

                    startService(i);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
                    return;
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                    return;
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                    return;
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingOurPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                    return;
                }

                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return;
            }
            else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                    return;
                }

                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return;
            }
            else if (id == R.id.indicator_shuffle) {
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // A missing playlist is treated as OFF, so a tap then requests ONE_TRACK.
                switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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

    /**
     * Row menu items carry the track index as item id and the action as group id, as set in
     * onCreateTrackContextMenu. Group 6, track info, skips the switch and opens the progress
     * dialog at the end; each group handled in the switch returns true, and unknown groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != -1) {
            int groupId = item.getGroupId();

            if (groupId != 6) {
                Intent i;
                String desc;
                String title;
                AudioItem audio;
                PendingIntent pi;
                Intent loadIntent;

                switch (groupId) {
                    // Share sends plain text with ACTION_SEND; a description of zero length falls
                    // back to the theme name.
                    case 4:  // Share
                        if (contextShareEnabled) {
                            i = null;

                            if (playlist != null) {
                                audio = playlist.getItem(id);

                                if (audio != null) {
                                    desc = describeTrack(audio);

                                    if (desc.length() == 0) {
                                        desc = getString(R.string.listening_to,
                                                ThemeHelper.getThemeName(this, mediaType));
                                    }

                                    i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_TEXT, desc);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (i != null) {
                                startActivity(i);
                            }
                        }

                        break;

                    // The ringtone, notification and alarm entries each need their enabled flag;
                    // they go straight to the storage step when settings may be written, else
                    // through the write-settings screen first.
                    case 1: // Set as ringtone
                        if (ringtoneMenuEnabled) {
                            if (canWriteSettings()) {
                                requestStorageAndSet(REQUEST_PERMISSION_FOR_RINGTONE, id);
                            } else {
                                requestWriteSettings(REQUEST_PERMISSION_FOR_RINGTONE, id);
                            }
                        }

                        break;

                    case 2: // Set as notification sound
                        if (notificationMenuEnabled) {
                            if (canWriteSettings()) {
                                requestStorageAndSet(REQUEST_PERMISSION_FOR_NOTIFICATION, id);
                            }
                            else {
                                requestWriteSettings(REQUEST_PERMISSION_FOR_NOTIFICATION, id);
                            }
                        }
                        break;

                    case 3: // Set as alarm sound
                        if (alarmMenuEnabled) {
                            if (canWriteSettings()) {
                                requestStorageAndSet(REQUEST_PERMISSION_FOR_ALARM, id);
                            }
                            else {
                                requestWriteSettings(REQUEST_PERMISSION_FOR_ALARM, id);
                            }
                        }
                        break;

                    // Groups 14 and 15 both play the track at index id.
                    case 14:
                    case 15: // Play
                        playTrack(id);
                        getEventName();
                        getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
                        break;

                    // Marks the track's cache entry complete, only when the cache service is
                    // connected.
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            audio = playlist.getItem(id);

                            if (audio != null) {
                                audioCacheService.setComplete(audio.uri, true);
                            }
                        }

                        break;

                    // Downloads only downloadable, non-live tracks; with the cache service
                    // unbound, a DOWNLOAD intent without autoplay asks the service for the same
                    // work.
                    case 12: // Cache (download)
                        if (playlist != null) {
                            audio = playlist.getItem(id);

                            if (audio != null && audio.isDownloadable() && !audio.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    i = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audio.uri);
                                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                                else {
                                    audioCacheService.download(audio.uri);
                                }
                            }
                        }
                        break;

                    // Deletes through the bound cache service or, when it is unbound, through a
                    // DELETE intent.
                    case 19: // Delete cached copy
                        if (playlist != null) {
                            audio = playlist.getItem(id);

                            if (audio != null) {
                                if (audioCacheService == null) {
                                    i = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audio.uri);
                                    startService(i);
                                }
                                else {
                                    audioCacheService.delete(audio.uri);
                                }
                            }
                        }
                        break;

                    // Builds a PLAY intent for AudioService with the index, player type 3,
                    // playlist id, manager action prefix, title and a PendingIntent that reloads
                    // the saved playlist, then wraps it in a PendingIntent for the cache service
                    // to fire when the download completes. Each PendingIntent gets its own code
                    // from RequestCodes.next() so the system keeps them apart.
                    case 11: // Download and play
                        if (playlist != null) {
                            audio = playlist.getItem(id);

                            if (audio != null && audio.isDownloadable() && !audio.type.isLiveStream()) {
                                int reqCode = RequestCodes.next();
                                Playlist handlerPlaylist = playlist;
                                title = audio.title;
                                i = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null,
                                        this, AudioService.class);
                                i.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", id);
                                i.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

                                if (handlerPlaylist != null) {
                                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", handlerPlaylist.id);
                                }

                                i.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    i.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                                }

                                loadIntent = Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608869440_09e53f0ded_playlist.json");
                                i.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                pi = PendingIntent.getService(this, reqCode, i, 0);

                                // With the cache service bound the request goes straight to it;
                                // otherwise a DOWNLOAD intent with AUTOPLAY true carries the same
                                // PendingIntent.
                                if (pi != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.requestDownload(audio.uri, false, true, pi);
                                    }
                                    else {
                                        i = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audio.uri);
                                        i.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        i.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pi);

                                        startService(i);
                                    }

                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
                                }
                                else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;

                    // Pause and stop act only on the row that is the current track of our playlist
                    // in the service; other rows ignore them.
                    case 16: // Pause
                        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(id)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                i = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                                startService(i);
                            }
                        }
                        break;

                    case 17: // Stop
                        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(id)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                i = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(i);
                            }
                        }
                        break;

                    // Resets the track's cache progress to 0. If the row is the service's current
                    // track of our playlist, playback stops first. Rows redraw unless the cache
                    // service is unbound and the row is not the current track.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean cached;

                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                audioService.stopPlayback();

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(id), 0);
                                }

                                cached = true;
                            }
                            else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(id), 0);
                                    cached = true;
                                }
                                else {
                                    cached = false;
                                }
                            }

                            if (cached) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                    default:
                        return super.onContextItemSelected(item);
                }

                return true;
            }

            // Track info: the progress dialog's onPrepareDialog starts the fetch for the item
            // stored here.
            if (playlist != null) {
                AudioItem track = playlist.getItem(id);

                if (track != null) {
                    gettingTrackInfo = track;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls and list, restores dialog and refresh state, then gets a playlist: with
     * the manager idle, an expandable playlist is loaded from its saved file and a plain one is
     * built from the resource arrays and shown at once; with the manager busy, the activity waits
     * for its broadcast. Finally it sets the volume stream, loads the content ad, records the
     * rotation and tints the controls.
     */
    @Override
    public void onCreate(Bundle state) {
        boolean getTrackInfo;

        super.onCreate(state);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);

        // The controls bar is a ViewStub filled with the radio controls layout; if inflation
        // yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);

            // View.NO_ID leaves the inflated root with the id from its own layout.
            stub.setInflatedId(View.NO_ID);

            View controls = stub.inflate();

            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when not cached yet, and each gets this activity as its click
        // listener.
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

        getTrackInfo = false;

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's size does not depend on its contents, so adapter changes need not trigger a
        // full relayout.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (mediaType == -1) {
            mediaType = ThemeHelper.getThemeId(this);
        }

        // Restores the info dialog fields and refresh flags; a saved gettingTrackInfo means a
        // fetch was running, which changes the playlist load below.
        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastBadHtml = state.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) state.getParcelable("GettingTrackInfo");

            if (gettingTrackInfo != null) {
                getTrackInfo = true;
            }

            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        Intent i = getIntent();

        if (i != null) {
            this.autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }

        pendingPlay = false;

        // While the manager is loading or expanding, no new request is sent; the receiver will
        // deliver its result.
        if (!Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869440_09e53f0ded_track_types,
                    R.array.Shoutcastradio_1608869440_09e53f0ded_track_files);

            if (playlistExpandable) {
                this.needRefreshAction = true;
                // Zero is passed while a track-info dialog or fetch is being restored; otherwise
                // one day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAge = 0;

                if (!showingTrackInfo && !getTrackInfo) {
                    maxAge = 86400000L;  // one day
                }

                loadPlaylist(maxAge);
            }
            else {
                // Non-expandable arrays are turned into a playlist synchronously and shown right
                // away, without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = PLAYLIST;
                expander = expander.addTracks(this,
                            R.array.Shoutcastradio_1608869440_09e53f0ded_track_files,
                            R.array.Shoutcastradio_1608869440_09e53f0ded_track_titles,
                            R.array.Shoutcastradio_1608869440_09e53f0ded_track_descriptions,
                            R.array.Shoutcastradio_1608869440_09e53f0ded_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getPlaybackOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                refreshList();
            }
        }
        else {
            // On a fresh start the expandable flag is computed here; after recreation it was
            // already restored from the bundle.
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869440_09e53f0ded_track_types,
                        R.array.Shoutcastradio_1608869440_09e53f0ded_track_files);
                this.needRefreshAction = playlistExpandable;
            }

            // If an expansion is in progress, the spinner is requested now and expanded once the
            // menu is built.
            if (Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();

        tintControls(-1);
    }

    /**
     * The framework calls this once per dialog id and keeps the result until removeDialog. The
     * info dialog's view is kept in trackInfoView for onPrepareDialog to fill; OK and cancel clear
     * showingTrackInfo so a later save does not reopen it. Cancelling the progress dialog cancels
     * the running task and removes the dialog so the next showDialog builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog p = new ProgressDialog(this);
                dialog = p;
                p.setMessage(getString(R.string.getting_track_info));
                p.setIndeterminate(true);

                p.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Share is pinned to always show as an action when enabled and removed otherwise. The refresh
     * item is kept only when needRefreshAction is set, and a spinner requested earlier is expanded
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                expandRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info task, stops the blinker and drops the service reference before the
     * superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;
        blinker.stop();
        audioService = null;

        super.onDestroy();
    }

    /**
     * Refresh saves the list position and starts a re-expansion. Share prefers the service's
     * now-playing text, skipping the no_track placeholder, and adds the URI for remote items;
     * without a service track it describes our current item, and falls back to the theme name.
     * Shuffle items report unhandled so the superclass also sees them, and repeat items count as
     * handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
                handled = true;
                break;

            case R.id.share:
                String msg = "";

                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }

                    AudioItem detail = audioService.getCurrentItem();

                    if (detail != null && detail.isRemote()) {
                        if (msg.length() > 0) msg += " ";
                        msg += detail.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeTrack(playlist.getCurrentItem());
                }

                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, ThemeHelper.getThemeName(this, mediaType));
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(i);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }

                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }

                break;

            default:
                handled = false;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * The framework calls this before every showing of a dialog. For the info dialog it fills the
     * title and five optional sections, hiding each heading, divider and text when its string is
     * empty. For the progress dialog it starts the fetch that fits the item: stream status for
     * live streams, tags from an asset or a remote file otherwise, each ending in
     * showTrackInfoDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        View heading;
        View line;

        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (tv != null) {
                        // An empty or null title shows the track_has_no_title string instead.
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);

                    line = trackInfoView.findViewById(R.id.artist_line);

                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);

                    line = trackInfoView.findViewById(R.id.album_line);

                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);

                    line = trackInfoView.findViewById(R.id.year_line);

                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);

                    line = trackInfoView.findViewById(R.id.shoutcast_line);

                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);

                    line = trackInfoView.findViewById(R.id.description_line);

                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            // Scrolling is posted so it runs after the dialog's layout, when the
                            // scroll range is known.
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (sv != null) {
                                sv.post(new Runnable() {
                                    public void run() {
                                        sv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // With nothing to fetch, the removal and toast are posted rather than run inside
                // the prepare call.
                if (gettingTrackInfo == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                Toast.makeText(Shoutcastradio_1608869440_09e53f0ded.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;
                }

                final AudioItem item = gettingTrackInfo;

                // Live streams query their status page unless that URL already failed; error codes
                // -1 and -3 mark it as failed, and any error still opens the dialog with only
                // title and description.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingTrackInfo = item;

                        StreamInfoTask.TrackListener l = new StreamInfoTask.TrackListener() {
                            @Override
                            public void onStreamInfo(final StreamInfo info) {
                                showTrackInfoDialog(item, info, null, null, null);
                            }

                            @Override
                            public void onError(String message, int code) {
                                if (code == -1 || code == -3) {
                                    lastBadHtml = item.uri;
                                }

                                showTrackInfoDialog(item, StreamInfo.empty(), null, null, null);
                            }
                        };

                        StreamInfoTask task = new StreamInfoTask(l);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                    else {
                        showTrackInfoDialog(item, StreamInfo.empty(), null, null, null);
                    }

                    break;
                }

                gettingTrackInfo = item;

                final TrackInfoTask.Listener l;

                l = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String artist, String album, String year) {
                        showTrackInfoDialog(item, StreamInfo.empty(), artist, album, year);
                    }
                };

                // Assets are opened by path, prefixed with the playlist folder when one is set; if
                // openFd fails, the dialog opens at once without tag details.
                if (item.isAsset()) {
                    String assetPath;
                    AssetInfoTask task = new AssetInfoTask(l);
                    trackInfoTask = task;

                    try {
                        assetPath = item.uri;

                        if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                            assetPath = playlist.folder + "/" + assetPath;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(assetPath);
                        task.execute(new AssetFileDescriptor[] { afd });
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfo = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setTrackInfo(item, StreamInfo.empty(), null, null, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                }
                else {
                    // Remote files are read by URI in a RemoteInfoTask; its result arrives through
                    // the same listener.
                    RemoteInfoTask task = new RemoteInfoTask(l);
                    trackInfoTask = task;
                    task.execute(new String[] { item.uri });
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Continues a ringtone-style request once storage permission is granted, using the index kept
     * in pendingTrackIndex; a denial or an empty result does nothing. Other request codes go to
     * the superclass. The pending fields are cleared on every path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_RINGTONE:
            case REQUEST_PERMISSION_FOR_NOTIFICATION:
            case REQUEST_PERMISSION_FOR_ALARM:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    switch (requestCode) {
                        case REQUEST_PERMISSION_FOR_RINGTONE:
                            setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);

                            break;

                        case REQUEST_PERMISSION_FOR_NOTIFICATION:
                            setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);

                            break;

                        case REQUEST_PERMISSION_FOR_ALARM:
                            setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                            break;

                        default:
                            break;
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Only for expandable playlists: refreshes ads, then re-expands when the manager's status is
     * EXPANDED or reloads the saved file with a one-day age limit when it is SAVED; other statuses
     * do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info state so a recreated activity can reopen the dialog or resume the
     * fetch. The scroll offset is read from the live view only while the dialog is showing;
     * otherwise no offset is written and the restore falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (gettingTrackInfo != null) {
            state.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        state.putString("LastBad7Html", lastBadHtml);

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);

            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, registers each of the three
     * local receivers if it is not registered yet, and syncs the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The bind intent uses the START action and player type 3; binding alone does not pass
            // that action to the service's start handling.
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_SAVED");

            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackState();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds, unregisters the receivers and drops cached views so they are looked up
     * again on return; the refresh spinner is collapsed last.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Rejects negative positions such as RecyclerView.NO_POSITION (-1) before playing.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
    }

    /**
     * A background color of -1 leaves the controls bar background unchanged; the primary color, -1
     * included, goes to tintControls, which resolves -1 from the theme.
     */
    @Override
    protected void applyColors(int backgroundColor, int primaryColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);

            if (linearLayout != null) {
                linearLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }

        tintControls(primaryColor);
    }

    /**
     * Each entry uses the track index as item id and the action as group id, which
     * onContextItemSelected decodes. The ringtone entry also needs telephony. A valid index with a
     * null item still gets the menu, with a generic title and no info entry.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audio = playlist.getItem(index);

            if (audio != null) {
                menu.setHeaderTitle(audio.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (contextShareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Returns the class names listed in the activity_000_classes array resource.
     */
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869440_09e53f0ded_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        return adGate.isEnabled(this, "none");
    }

    /**
     * onCreate looks up R.id.recycler in this layout without a null check, so audio_main has to
     * contain it.
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reloads the content ad after the base class has loaded its ads.
     */
    @Override
    public void loadAds() {
        super.loadAds();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast unless the service is playing our playlist. STATE_CHANGED has to
     * carry a PlaybackState constant name, since valueOf rejects anything else; Preparing and
     * Playing show the time steadily, Stopped resets it and clears the title, and Paused starts
     * the blinker. Position, now-playing text and error broadcasts update the time or the title,
     * and state changes redraw the rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean stateChanged = false;

            if (!isPlayingOurPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(value);

                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);

                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it shows something other than the
                        // no_track placeholder.
                        if (statusText != null && !statusText.equals(getString(
                                R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                stateChanged = true;
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                int pos;

                if (seekBar != null) {
                    pos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    pos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder; non-empty text is blanked while the
                // service is stopped and the title is not already the placeholder.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(
                        R.string.no_track))) {
                    text = "";
                }

                setTrackTitle(text);
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");

                if (value != null) {
                    setTrackTitle(value);
                }
            }

            if (stateChanged) {
                RecyclerView.Adapter adapter;

                adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED replace our playlist with the manager's
     * current one, reset repeat to OFF, keep the shuffle mode, sync the service and redraw; LOADED
     * also saves again. NOT_LOADED falls back to expanding from the resource arrays, and an expand
     * error collapses the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updatePlayer;

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist is replaced: the service is updated only when it had
                // no playlist or held our old one.
                updatePlayer = audioService != null &&
                    (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the swap, so the user's shuffle mode carries over from the old
                // playlist to the new one.
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                Playlist availablePlaylist =
                    Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.getCurrentPlaylist();

                if (availablePlaylist != null) {
                    playlist = availablePlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    savePlaylist();

                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackState();

                    if (audioService != null && isPlayingOurPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) blinker.start();
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                updatePlayer = audioService != null &&
                    (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                Playlist availablePlaylist =
                    Shoutcastradio_1608869440_09e53f0ded_PlaylistManager.getCurrentPlaylist();

                if (availablePlaylist != null) {
                    playlist = availablePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // EXPANDED ends the spinner; the manager saves on its own because expandPlaylist
                // asked it to.
                collapseRefreshAction();
                return;
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869440_09e53f0ded.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String sValue = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

                if (sValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(sValue);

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

    /**
     * Runs off the UI thread to reconcile cache records with files on disk and with playback. For
     * each track with a cache record, a cached entry whose file is gone, or any cached entry while
     * caching is off, becomes incomplete, and a DOWNLOADED entry becomes complete or NONE. With
     * the service connected it also starts queued downloads when auto-download is on, stops
     * entries marked playing or streaming that are not the current track, and stamps the current
     * track with STREAMING, PLAYING or PAUSED. It returns whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {
        Shoutcastradio_1608869440_09e53f0ded activity;

        @Override
        protected Boolean doInBackground(Object... objects) {
            // Returns false when there is no playlist or no cache service.
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }

                return false;
            }

            String key;
            int count;
            int trackIndex;
            AudioItem track;
            AudioItem currentTrack;
            CacheItem cacheItem;
            boolean currentPlaylist;
            boolean changed = false;
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();

            if (activity.audioService != null) {
                currentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the service plays another playlist, an empty item stands in for the current
                // track.
                currentTrack = currentPlaylist ? activity.audioService.getCurrentItem() :
                    AudioItem.empty();
                count = activity.playlist.size();

                for (trackIndex = 0; trackIndex < count; trackIndex++) {
                    if (isCancelled()) {
                        return changed;
                    }

                    track = activity.playlist.getItem(trackIndex);

                    if (track == null) continue;

                    key = track.uri;
                    boolean isCurrentTrack = track.isSameAs(currentTrack);

                    if (activity.audioCacheService.hasItem(key)) {
                        cacheItem = activity.audioCacheService.getItem(key);

                        if (cacheItem.cached) {
                            boolean exists = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);

                            if (!exists) {
                                activity.audioCacheService.setComplete(key, false);
                                changed = true;
                            }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean exists = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);

                            if (exists) {
                                activity.audioCacheService.setComplete(key, true);
                            }
                            else {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;

                        if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                            if (track.isDownloadable() && !track.type.isLiveStream()) {
                                activity.audioCacheService.download(track.uri);
                            }
                        }
                        else if ((state == CacheItem.CacheState.PLAYING ||
                                state == CacheItem.CacheState.STREAMING)) {
                            if (!currentPlaylist || !isCurrentTrack) {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    if (currentPlaylist && isCurrentTrack) {
                        CacheItem.CacheState playbackState;

                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                playbackState = CacheItem.CacheState.STREAMING;
                            }
                            else {
                                playbackState = CacheItem.CacheState.PLAYING;
                            }
                        }
                        else if (activity.audioService.isPaused()) {
                            playbackState = CacheItem.CacheState.PAUSED;
                        }
                        else {
                            // A current track that is neither playing nor paused keeps its cache
                            // state.
                            continue;
                        }

                        activity.audioCacheService.setState(key, playbackState);
                        changed = true;
                    }
                }
            }
            else {
                count = activity.playlist.size();

                for (trackIndex = 0; trackIndex < count; trackIndex++) {
                    if (isCancelled()) {
                        return changed;
                    }

                    track = activity.playlist.getItem(trackIndex);

                    if (track == null) continue;

                    key = track.uri;

                    if (activity.audioCacheService.hasItem(key)) {
                        cacheItem = activity.audioCacheService.getItem(key);

                        if (cacheItem.cached) {
                            boolean exists = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);

                            if (exists) {
                                continue;
                            }

                            activity.audioCacheService.setComplete(key, false);
                            changed = true;
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean exists = cacheEnabled && activity.cacheFileExists(cacheItem.fileName);

                            if (exists) {
                                activity.audioCacheService.setComplete(key, true);
                            }
                            else {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws the rows only when the task ran to completion and changed something.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter;

                adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
