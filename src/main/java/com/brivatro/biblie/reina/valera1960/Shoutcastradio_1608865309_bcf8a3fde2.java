/*
 * Drives a radio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * sends play, pause, stop, previous and next requests to AudioService as intents, while a bound
 * reference to the same service is used to read its state. Loading, expanding and saving the
 * playlist are done by the playlist manager service, which reports back through local broadcasts;
 * PlaylistManagerReceiver installs the returned playlist and merges it with whatever the audio
 * service already holds. AudioServiceReceiver and a one-second self-posting Runnable keep the
 * title, elapsed time, seek bar and play/pause buttons in step, and a blink timer flashes the time
 * while paused. Context menu actions cover track info dialogs fed by background tasks, sharing,
 * cache download or deletion, and setting a track as a ringtone, notification or alarm once the
 * needed permissions are in place. Binding and receiver registration happen in onStart and are
 * undone in onStop.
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

public class Shoutcastradio_1608865309_bcf8a3fde2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Request codes for the three sound kinds. The same values are passed to requestPermissions,
     * matched again in onRequestPermissionsResult, and switched on in setSoundWithPermission to
     * pick the RingtoneManager type; context menu groups 1 to 3 line up with them.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    /**
     * Kept apart from 1 to 3 so onActivityResult can tell the return from the system
     * write-settings screen from anything else.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Ids for showDialog, onCreateDialog and onPrepareDialog. They share numbers with the request
     * codes above, but dialog ids and request codes are separate namespaces.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static boolean enabled;

    private int backgroundColor;

    private static AndromoActivity.AdHelper activityHelper = new AndromoActivity.AdHelper();

    static {
        enabled = true;
    }

    private LocalBroadcastManager broadcastManager;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share actions use it
     * for the theme name when no track text is available.
     */
    int themeId = -1;
    /**
     * Last text passed to setTrackTitle. It is saved and restored with instance state so the title
     * survives recreation, and it is compared with the no_track string when playback stops.
     */
    private String statusText;
    private Playlist playlist;
    private PlaylistLoader pendingTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * Together with pendingTrackIndex, remembers which sound kind and which track a permission
     * flow is for. -1 in both means no flow is pending, and each way out of those flows resets
     * them.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Filled from PodcastPreferences in onStart; the intents and service fields in this class use
     * the fixed player type 3 instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused.
     */
    private Toast toast = null;
    private int accentColor = 0xdfffffff;
    private int textColor = 0xdfffffff;
    //
    // Service binding
    //
    private AudioService audioService;
    /**
     * serviceBound is true only between onServiceConnected and an unbind or disconnect.
     * bindRequested stops onStart and playTrack from issuing a second bind while one is already on
     * its way.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioCacheService audioCacheService;
    /**
     * audioCacheService stays null until cacheConnection connects; callers then fall back to
     * starting AudioCacheService with intents.
     */
    private boolean cacheBound;
    //
    // Receivers
    //
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    //
    // Feature enabling/disabling
    //
    private boolean ringtoneMenuEnabled = false;
    /**
     * These switches are read both when the track context menu is built and when its items are
     * handled, so an entry does nothing while its switch is off.
     */
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or
     * removed.
     */
    private boolean showShareAction = true;
    //
    // Display the elapsed time with a blinking cursor
    //
    private boolean blinkVisible = false;
    /**
     * Cached view lookups. Each is found on first use; trackTitleView and seekBar are set back to
     * null in onStop, and trackTitleView also in playTrack, so they are looked up again.
     */
    private TextView currentTimeView;
    /**
     * Created while the activity is being constructed, so it posts to the main thread; background
     * task listeners use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Set in onCreate; most later code reads it directly, so it relies on onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is captured in onSaveInstanceState and reapplied
     * when the dialog is prepared, and each new set of info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Text shown in the track info dialog, filled by setStreamTrackInfo or the track info listener
     * and carried across recreation in the saved state. A null or empty field hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog shows. It is saved as a
     * parcelable so a recreated activity can restart the fetch, and it is cleared when a result
     * arrives or the fetch is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task, held so that the progress dialog's cancel and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream uri by hasChangedHtml, and written to and restored from the
     * saved state.
     */
    volatile String lastBad7Html;
    /**
     * True while the track info dialog is up. Both dialog exits clear it, and onCreate uses the
     * restored value to force a fresh playlist load.
     */
    boolean showingTrackInfo;

    /**
     * Set when the track resource arrays say the playlist must be expanded by the playlist
     * manager. Such playlists are loaded, refreshed and saved through the manager instead of being
     * built in place.
     */
    private boolean playlistExpandable;
    /**
     * autoPlayFirst starts track 0 once both the service and the playlist are ready.
     * pendingAutoPlayTrack, read from the AutoPlayTrack launch extra, does the same for a chosen
     * index and takes precedence. onServiceConnected and refreshList both consume them, whichever
     * sees both pieces first.
     */
    private boolean autoPlayFirst;
    private boolean retainingConfig;
    private int rotation = -1;
    private int pendingAutoPlayTrack = -1;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item. When the item does not exist yet,
     * startRefreshSpinner sets startProgressWhenReady so the menu can start the spinner once it is
     * built.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action belongs in the options menu; saved across recreation.
     */
    private boolean refreshActionNeeded;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The binder carries a reference to the service object, which allows direct calls
            // alongside the intents sent through startService.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            // A paused track of this playlist restarts the blinking time display on reconnect.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // If the service already holds a non-empty playlist that matches ours, its instance
            // is adopted so index and state match what is playing. A different non-empty service
            // playlist is left alone, and an empty or missing one is replaced by ours.
            if (playlist != null && audioService != null) {
                final Playlist playlistFromService = audioService.getPlaylist();
                if (playlistFromService != null && playlistFromService.size() != 0) {
                    if (playlist.matches(playlistFromService)) {
                        playlist = playlistFromService;
                        // Player type 3 is the same value that every play intent from this
                        // activity carries in its PLAYER_TYPE extra.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlistFromService);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // A requested start track wins over autoPlayFirst. It plays only when the service
                // is stopped, or paused on some other playlist, so it never interrupts what is
                // playing; in either case the request is consumed here.
                if (pendingAutoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(pendingAutoPlayTrack);
                    }
                    pendingAutoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Once connected, the cache service selects the shared cache file and merges in this
            // activity's own cache file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608865309_bcf8a3fde2_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingTask = null;
        }
    };

    // Toggles the elapsed time display while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the time view. blinkVisible holds the visibility to apply next, so
            // the view alternates between visible and invisible.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reschedules itself every 1000 ms only while the service reports playing, so the chain ends
     * by itself once playback pauses or stops. A position of -1 from the service is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {

                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();

                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // make the next call in 1 sec time
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated, and the time view carries
                    // the repost.
                    int currentPosition = audioService.getPosition();

                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // make the next call in 1 sec time
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Redraws title, time and buttons from the service state, but only while the service plays
     * this activity's playlist; other playlists leave the controls alone. The title is set only
     * while trackTitleView is null, which playTrack and onStop force so a fresh title is taken
     * after a track change or a restart.
     */
    private void updatePlaybackUi() {
        final AudioService service = audioService;

        if (service != null && isPlayingThisPlaylist()) {
            if (service.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(service.getNowPlayingText());
                }
                final int currentPosition = service.getPosition();
                setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
                // Starts the one-second progressUpdater chain only while playing.
                if (service.isPlaying() && currentTimeView != null) {
                    // make the next call in 1 sec time
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(service.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static setter rather than the intent; only the
     * json file name goes in the extras.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608865309_bcf8a3fde2_playlist.json");
        Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share text for one item. For example, title "Song", artist "A" and year "1999"
     * give "Song (A, 1999)", and album "B" alone gives "Song (B)". A remote item appends a space and
     * the uri. With no title only the uri is used, and with neither the text is empty but still
     * wrapped in listening_to.
     */
    private String describeTrack(AudioItem item) {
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
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // title is non-empty on this path, so a remote item always gets exactly one space
                // between its text and its uri.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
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
     * maxAgeMillisecs is passed to the manager with the LOAD request; callers here pass one day,
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, or 0 when a track info dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608865309_bcf8a3fde2_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Called from a stream info task's listener, possibly off the main thread. The task references
     * are cleared at once, and the dialog swap is posted to handler; the progress dialog is
     * removed before the info dialog is shown.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setStreamTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasChangedHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the order on both our playlist and the service's, so the change holds whichever one is
     * playing. It is stored under PLAYLIST_MODE by enum name, so renaming a ShuffleMode constant
     * changes what is read back. commit writes synchronously.
     */
    private void setPlayOrder(Playlist.ShuffleMode order, String message) {
        if (playlist != null) {
            playlist.shuffleMode = order;
        }

        AudioService service = audioService;
        Playlist serviceList = null;
        if (service != null) {
            serviceList = service.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.shuffleMode = order;
        }

        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like setPlayOrder for repeat. The service is told through setRepeatMode, our playlist
     * gets the field directly, and the enum name is stored under REPEAT_MODE with a synchronous
     * commit. A null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(repeat);
        }

        Playlist localPlaylist = playlist;
        if (localPlaylist != null) {
            localPlaylist.repeatMode = repeat;
        }

        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Fills the dialog fields for a stream. StreamInfo.empty() is compared by reference, so only
     * null or that shared empty instance skips the listener figures. For a station titled "Radio"
     * whose song title is "Tune", the title becomes "Radio", two line separators, then "Tune".
     * Artist, album and year are cleared so their rows are hidden.
     */
    private void setStreamTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcastText;
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String lineSep = System.getProperty("line.separator");
            trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + streamInfo.getSongTitle()
                    : item.title;
            // A nonzero status picks the online text; the following lines format listener counts
            // and bitrate from the same StreamInfo.
            shoutcastText = getString(streamInfo.status != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) +
                    lineSep +
                    getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) +
                    lineSep +
                    getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) +
                    lineSep +
                    getString(R.string.metadata_max_listeners, streamInfo.maxListeners) +
                    lineSep +
                    getString(R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(Shoutcastradio_1608865309_bcf8a3fde2.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, okClickListener)
                .setNegativeButton(android.R.string.no, okClickListener)
                .setOnCancelListener(cancelListener)
                .create();

        dialog.show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * its playlist matches ours, so playback of another playlist shows play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean showPause = playing && isPlayingThisPlaylist();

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

    /**
     * False when the cache service is unbound or the name is null or empty, which CacheSyncTask
     * treats the same as a missing file.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getPath(fileName)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBad7Html; a null uri always gives false.
     */
    private boolean hasChangedHtml(String htmlUrl) {
        return htmlUrl != null && !htmlUrl.equals(lastBad7Html);
    }

    /**
     * Stores the request first so the dialog callbacks and onRequestPermissionsResult know which
     * sound and track to set. Without storage permission it either explains through a confirm
     * dialog, whose yes button requests it under pendingRequestType, or requests it at once; with
     * permission granted it sets the sound now and clears the pending pair.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        this.pendingRequestType = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608865309_bcf8a3fde2.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Any other code falls through without action but still clears the pending pair.
            switch (requestCode) {
                case REQUEST_RINGTONE:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its playback position. If the
     * service already holds this activity's own instance, only the state is copied. If it holds a
     * different playlist that does not match, nothing is handed over. With no service playlist the
     * new one is simply given to it.
     */
    private void mergePlaylist(Playlist playlistToMerge) {
        if (audioService != null && playlistToMerge != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(playlistToMerge)) {
                        return;
                    }
                    // pick the track the service is playing in the merged playlist
                    int trackToUse = servicePlaylist.getCurrentIndex();
                    if (trackToUse == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackToUse), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackToUse = playlistToMerge.indexOf(item);
                            if (trackToUse == -1) {
                                trackToUse = playlistToMerge.indexOfUri(item.uri);
                            }
                        } else {
                            trackToUse = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // in place.
                    if (playlistToMerge.isValidIndex(trackToUse)) {
                        playlistToMerge.setCurrentIndex(trackToUse);
                    }
                }
                // The service state is copied even when the index is left alone.
                playlistToMerge.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlistToMerge);
            audioService.playerType = 3;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still on screen instead of
     * queueing another.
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
     * -1 means the accent is resolved from the toolbar theme; if that attribute is missing, the
     * field keeps its previous value. 0xffffffff is also -1 as an int, so passing it takes the
     * theme path too.
     */
    private void applyThemeColors(int accentColor) {
        int themeMenuId;

        if (accentColor == -1) {
            themeMenuId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

            if (themeMenuId != 0) {
                Context menuContext = ThemeUtils.getThemedContext(this, themeMenuId);
                accentColor = ThemeUtils.getColor(menuContext);
                this.accentColor = accentColor;
            }
        } else {
            this.accentColor = accentColor;
        }

        // textColor starts as the accent and is replaced by the toolbar theme's colour when one
        // resolves; the controls below are all tinted with accentColor.
        this.textColor = this.accentColor;

        themeMenuId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeMenuId != 0) {
            Context menuContext = ThemeUtils.getThemedContext(this, themeMenuId);
            this.textColor = ThemeUtils.getColorOrDefault(menuContext, this.accentColor);
        }

        // SRC_IN keeps only each icon's shape and fills it with the accent colour.
        final ImageView playButton = (ImageView) findViewById(R.id.play);

        if (playButton != null) {
            playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseButton = (ImageView) findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }

        final TextView trackTime = (TextView) findViewById(R.id.time_current);
        if (trackTime != null) {
            trackTime.setTextColor(this.accentColor);
        }

        final ImageView stopButton = (ImageView) findViewById(R.id.stop);

        if (stopButton != null) {
            stopButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Used when the app cannot write system settings. Yes opens the system screen for this package
     * under REQUEST_WRITE_SETTINGS, and onActivityResult resumes the stored request if access was
     * granted; no, any other button, or cancel drops it.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestType = requestCode;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    private void setTimeText(String string) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(string);
        }
    }

    /**
     * Sets the index on our playlist, hands the playlist to the service, and starts the service's
     * play action with that index. The adapter item is read only to check the index, and with no
     * adapter or no service nothing plays. If not bound yet, the same intent is used to bind, so
     * onServiceConnected refreshes the UI; otherwise it is refreshed now.
     */
    private void playTrack(int playlistIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playlistIndex);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(playlistIndex) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlistIndex);
            startService(intent);

            // clear the title in case another player started while this was playing in the background
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, a non-live track, and
     * phone support for ringtones. Each failure shows a toast and stops. The work is then left to
     * SetRingtoneService, whose outcome comes back as a RINGTONE_SET or ERROR broadcast.
     */
    private void setTrackAsSound(int trackId, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            final String whatToSet = describeSoundType(ringtoneType);
            final String message = getString(R.string.unable_to_set_no_external_storage, whatToSet);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        Playlist backgroundPlaylist = playlist;
        if (backgroundPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem selectedItem = null;
        // An out-of-range id gives a null item and the same error toast as a missing item.
        if (backgroundPlaylist.isValidIndex(trackId)) {
            selectedItem = backgroundPlaylist.getItem(trackId);
        }
        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.type.isLiveStream()) {
            final String whatToSet = describeSoundType(ringtoneType);
            final String message = getString(R.string.unable_to_set_live_stream, whatToSet);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", selectedItem);
        serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", backgroundPlaylist.folder);
        serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(serviceIntent);
    }

    /**
     * statusText is recorded even when the layout has no title view, so the text is still saved
     * with instance state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; anything else throws.
     */
    private String describeSoundType(int ringtoneType) {
        String whatToSet;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                whatToSet = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                whatToSet = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                whatToSet = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return whatToSet;
    }

    /**
     * Stopping forces the view visible so it is never left hidden mid-blink; before the time view
     * has been looked up, nothing happens.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Returns "radio_event".
     */
    private static String eventKey() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager service to rebuild the playlist from the track resource arrays and to save
     * it afterwards. The expander carries the path, the current shuffle mode and the owner class,
     * and repeat is reset to OFF. The spinner runs until a PLAYLIST_EXPANDED broadcast or an
     * ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.class);

        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865309_bcf8a3fde2/" + "radio_playlist_81";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();

        // The seed playlist travels through the manager's static setter, while the resource ids
        // and file name go in the extras.
        Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.setPlaylist(expander.build());

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865309_bcf8a3fde2_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    // Cause list to refresh and update the status
    private void refreshList() {

        // Before onCreate has set up the list, nothing is refreshed.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608865309_bcf8a3fde2));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The scroll position comes from the listIndex preference written by saveListPosition.
        restoreScrollPosition();

        // Auto play needs both a playlist and a connected service; until then the requests wait
        // for onServiceConnected.
        if (playlist == null || audioService == null) {
            return;
        }

        // Same rule as onServiceConnected: play only when stopped, or paused on another playlist.
        // The pending index is cleared and autoPlayFirst reset even when nothing played.
        if (pendingAutoPlayTrack >= 0) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                playTrack(pendingAutoPlayTrack);
            }

            pendingAutoPlayTrack = -1;
        } else if (autoPlayFirst) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());

            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                playTrack(0);
            }
        } else {
            return;
        }

        autoPlayFirst = false;
    }

    /**
     * A named preferences file, separate from getPreferences where the list position lives;
     * setPlayOrder and setRepeatMode write here.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Our playlist decides first, then the service, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode currentPlayOrder() {
        Playlist.ShuffleMode mode;
        if (playlist != null) {
            mode = playlist.shuffleMode;
        } else if (audioService != null) {
            mode = audioService.getShuffleMode();
        } else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int i = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(i);
            }
        }
    }

    // Saving and restoring list position
    private void saveListPosition() {
        // Saves the first fully visible row as listIndex, using 0 when no row is fully visible
        // since NO_POSITION is -1, together with the playlist's playback state name and current
        // index. Called from onPause and before a refresh.
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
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
     * The gate for most UI updates: true only when the service is connected, a playlist exists,
     * and the two match.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check for this, so writing is treated as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony service counts as capable; only PHONE_TYPE_NONE, a device without a
     * phone radio, blocks ringtones.
     */
    private boolean isPhoneCapable() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a spinner. If the options menu has not been built
     * yet, startProgressWhenReady makes onCreateOptionsMenu start it later.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred start, so a menu built afterwards shows no spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    @Override
    public final void onTrackClick(int trackId) {
        // Negative ids are ignored.
        if (trackId < 0) {
            return;
        }

        playTrack(trackId);
        final String eventKey = eventKey();
        final String activityName = getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // -1 leaves the control bar background unchanged; the foreground goes to applyThemeColors,
        // where -1 means use the theme.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    public final void onCreateTrackContextMenu(final ContextMenu menu, final int selection) {
        // Each entry uses the track index as its item id and a group id as its action: 6 info, 1
        // ringtone, 2 notification, 3 alarm, 4 share; onContextItemSelected reads both back. An
        // invalid index gets no entries.
        if (playlist != null && playlist.isValidIndex(selection)) {
            final AudioItem audioItem = playlist.getItem(selection);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6/*track info group*/, selection/*itemid*/, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone also needs a phone radio; notification and alarm depend only on their
            // switches.
            if (ringtoneMenuEnabled && isPhoneCapable()) {
                menu.add(1/*group*/, selection, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2/*group*/, selection, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3/*group*/, selection, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4/*group*/, selection, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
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
        return getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return activityHelper.isEnabled(this, "none");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the system write-settings screen: if access is now granted and a request
        // is stored, it continues through setSoundWithPermission, which may still ask for storage
        // permission; otherwise the stored request is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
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
     * Handle play/pause
     */
    @Override
    public void onClick(View v) {
        // Play hands our playlist to the service and starts at its current index, or at 0 when
        // there is no playlist.
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    final String eventKey = eventKey();
                    final String activityName = getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays our playlist;
                // otherwise they move our own cursor and redraw the list without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                // Shuffle toggles: SEQUENTIAL goes to SHUFFLE, and any other mode back to
                // SEQUENTIAL.
                Playlist.ShuffleMode currentPlayOrder = currentPlayOrder();

                if (currentPlayOrder == Playlist.ShuffleMode.SEQUENTIAL) {
                    final String message = getString(R.string.audio_shuffle_is_on);
                    setPlayOrder(Playlist.ShuffleMode.SHUFFLE, message);
                } else {
                    final String message = getString(R.string.audio_shuffle_is_off);
                    setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, message);
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist it
                // starts from OFF.
                switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        {
                            final String message = getString(R.string.repeating_current_song);
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
                            break;
                        }
                    case ONE_TRACK:
                        {
                            final String message = getString(R.string.repeating_all_songs);
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
                            break;
                        }
                    case ALL_TRACKS:
                        {
                            final String message = getString(R.string.repeat_is_off);
                            setRepeatMode(Playlist.RepeatMode.OFF, message);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index and the group id the action; an id of -1 is left to
        // the base class.
        final int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        final int menuId = item.getGroupId();
        Intent intent = null;

        switch (menuId) {
            case 1/*ringtone*/:
                if (ringtoneMenuEnabled) {
                    // Write-settings access comes first; once it is granted, the storage
                    // permission step follows.
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, trackIndex);
                    }
                }
                break;
            case 2/*notification*/:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_NOTIFICATION, trackIndex);
                    } else {
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION, trackIndex);
                    }
                }
                break;
            case 3/*alarm*/:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_ALARM, trackIndex);
                    } else {
                        requestWriteSettingsPermission(REQUEST_ALARM, trackIndex);
                    }
                }
                break;
            case 4/*share*/:
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            String trackDescription = describeTrack(selectedItem);

                            // An empty description falls back to the theme name inside the
                            // listening_to text.
                            if (trackDescription.length() == 0) {
                                trackDescription = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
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
            case 6/*track info*/:
                if (playlist != null) {
                    AudioItem audioInfo = playlist.getItem(trackIndex);
                    if (audioInfo != null) {
                        pendingTrackInfoItem = audioInfo;
                        // Only the item is stored here; onPrepareDialog for the progress dialog
                        // starts the fetch.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11/*cache and play*/:
                if (playlist != null) {
                    final AudioItem itemToCache = playlist.getItem(trackIndex);
                    // Live streams and items that cannot be cached are skipped.
                    if (itemToCache != null && itemToCache.isCacheable() && !itemToCache.type.isLiveStream()) {
                        // Two PendingIntents are built, each with its own RequestCodes.next()
                        // value so neither replaces the other: one plays the track through
                        // AudioService, and the other, carried as an extra of the first, reloads
                        // the playlist from the json file. The play one goes to the cache service
                        // to fire after the download, either directly when bound or through a
                        // DOWNLOAD intent with AUTOPLAY set.
                        final int requestCode = RequestCodes.next();
                        Playlist playlistToPlay = playlist;
                        String trackTitle = itemToCache.title;
                        final Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (playlistToPlay != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlistToPlay.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", trackTitle);
                        }
                        final Intent loadIntent = Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1608865309_bcf8a3fde2_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0/*flags*/);
                        if (playPendingIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(itemToCache.uri, /*streaming*/false, /*commit*/true, playPendingIntent);
                            } else {
                                intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", itemToCache.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }
                            final String eventKey = eventKey();
                            final String activityName = getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
                        }
                    }
                }
                break;
            case 12/*cache*/:
                if (playlist != null) {
                    final AudioItem itemToDownload = playlist.getItem(trackIndex);
                    if (itemToDownload != null && itemToDownload.isCacheable() && !itemToDownload.type.isLiveStream()) {
                        // A bound cache service is called directly; otherwise the download is
                        // started by intent with AUTOPLAY false.
                        if (audioCacheService != null) {
                            audioCacheService.download(itemToDownload.uri);
                        } else {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", itemToDownload.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it this does nothing.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case 14:
            case 15/*play*/:
                {
                    playTrack(trackIndex);
                    final String eventKey = eventKey();
                    final String activityName = getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
                    break;
                }
            case 16/*pause track*/:
                // Pause and stop act only when the chosen track is the current one of the playlist
                // the service is playing.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17/*stop track*/:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18/*reset*/:
                // Resetting sets the track's cached progress to 0; if it is the current track of
                // our playing playlist, playback is stopped first. The list is redrawn only when
                // something changed, which needs the cache service unless playback was stopped.
                if (audioService != null && playlist != null) {
                    boolean changedStartItem = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        changedStartItem = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        changedStartItem = true;
                    }

                    if (changedStartItem) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19/*delete*/:
                if (playlist != null) {
                    final AudioItem itemToDelete = playlist.getItem(trackIndex);
                    if (itemToDelete != null) {
                        // Delete goes to the bound cache service or, when unbound, as a DELETE
                        // intent.
                        if (audioCacheService != null) {
                            audioCacheService.delete(itemToDelete.uri);
                        } else {
                            intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", itemToDelete.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group returns true, even when a switch or check made it do nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);

        // The stub is replaced by the radio control layout; NO_ID keeps the inflated root's own id
        // instead of giving it the stub's.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(ViewStub.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play, pause and stop route to onClick; no other button gets a listener here.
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
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // These locals mirror the restored state so the load below can tell whether a track info
        // dialog is being restored.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;

        if (savedInstanceState != null) {
            // Both the field and the local take the saved value.
            this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }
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
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // -1 when the launch intent has no AutoPlayTrack extra.
            pendingAutoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayFirst = false;

        // When the manager is not already loading, an expandable playlist is loaded from its json
        // file, accepting a copy up to one day old, or forced fresh with max age 0 while a track
        // info dialog is being restored. A plain playlist is built here from the resource arrays
        // and shown at once.
        if (!Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_types, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_files);

            if (playlistExpandable) {
                this.refreshActionNeeded = true;

                // fetch the playlist from the local cache unless we are showing the track info dialog.
                // in this case, refresh the playlist in case we actually have to retrieve a remote file
                loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                builder.path = "Shoutcastradio_1608865309_bcf8a3fde2/" + "radio_playlist_81";
                final Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_files, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_titles, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_descriptions, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = currentPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();

                this.playlist = expander.build();
                refreshList();
            }
        } else {
            // A load is already under way, as after recreation: only a fresh start recomputes
            // expandability, since otherwise it came from the saved state, and the spinner resumes
            // if the manager is expanding.
            if (savedInstanceState == null) {
                this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_types, R.array.Shoutcastradio_1608865309_bcf8a3fde2_track_files);
            }
            if (Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // ensure the music volume responds, instead of adjusting the wrong stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        if (display != null) {
            // rotation stays -1 if there is no display.
            rotation = display.getRotation();
        }

        // 0xffffffff equals -1 as an int, so the accent colour is taken from the toolbar theme.
        applyThemeColors(0xffffffff);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // A new view is inflated each time the dialog is created, and trackInfoView points
                // at it so onPrepareDialog and onSaveInstanceState can reach its rows.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // OK and cancel both clear showingTrackInfo so the dialog is not brought
                        // back after recreation.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling stops the running fetch and removes the dialog so the
                            // next request builds a new one; with no task running, only the
                            // default dismissal happens.
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // With showShareAction the share item is pinned to the action bar with its icon; otherwise
        // it is removed.
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is kept only when the refresh action is needed, and a spinner that was
        // deferred earlier starts now.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                this.startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops any running info fetch and the blinker so neither touches the activity once it is
        // gone; the service reference is dropped too.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        blinker.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This item always reports that there is no current track.
            case R.id.goto_current_track:
                {
                    String message = getString(R.string.no_current_track);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            case R.id.refresh:
            {
                // The list position is saved before expanding so that refreshList can scroll back
                // to it.
                saveListPosition();
                expandPlaylist();
                final String eventKey = eventKey();
                final String activityName = getString(R.string.Shoutcastradio_1608865309_bcf8a3fde2_activity_title);
                handled = true;
                break;
            }
            // Repeat items act only with a playlist; otherwise handled stays false and the base
            // class gets the item.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                {
                    // Share text preference: the service's now playing text, unless it is the
                    // no_track string, followed by the uri of a remote item; without a loaded
                    // track, the playlist's current item through describeTrack; and finally the
                    // theme name.
                    String trackDescription = "";
                    final AudioService service = audioService;
                    if (service != null && service.hasTrack()) {
                        final String title = service.getNowPlayingText();
                        if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                            trackDescription = getString(R.string.listening_to, title);
                        }
                        final AudioItem currentItem = service.getCurrentItem();
                        if (currentItem != null && currentItem.isRemote()) {
                            if (trackDescription.length() > 0) {
                                trackDescription += " ";
                            }
                            trackDescription += currentItem.uri;
                        }
                    } else {
                        if (playlist != null && playlist.getCurrentIndex() != -1) {
                            trackDescription = describeTrack(playlist.getCurrentItem());
                        }
                    }

                    if (trackDescription.length() == 0) {
                        trackDescription = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                    }

                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                    startActivity(sendIntent);
                    handled = true;
                    break;
                }
            // Shuffle items apply their mode but leave handled false, so the base class also
            // receives them.
            case R.id.shuffle_mode_off:
                setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
            {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position and playback state are written each time the activity leaves the foreground.
        saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each row group of heading, line and text is shown only for non-empty text and hidden
        // otherwise, so stream info leaves out artist, album and year, and file info leaves out
        // the stream status.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows track_has_no_title.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // restore the scroll position once the dialog is laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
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
            // Chooses the fetch for the pending item: a live stream reads stream info when
            // hasChangedHtml allows it and otherwise shows empty info at once; an asset reads tags
            // from its file descriptor; anything else is read remotely. Each path ends by showing
            // DIALOG_TRACK_INFO.
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (hasChangedHtml(item.uri)) {
                        this.pendingTrackInfoItem = item;
                        final StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        final StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = item;
                final TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String artist, final String album, final String year) {
                        // Called from the task, so state is cleared at once and the dialog work is
                        // posted to the main thread.
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    // A non-empty tag title wins; otherwise the playlist title is
                                    // used.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    final AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    trackInfoTask = assetTask;
                    try {
                        final String uri = item.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are relative to the playlist folder when one is set, so uri
                        // "a.mp3" in folder "radio" opens "radio/a.mp3".
                        final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setStreamTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                final RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, as after a lost state, the progress dialog is simply removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                // An empty grantResults, as when the request is interrupted, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared whatever the result.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: an EXPANDED status re-runs the
        // expansion, and SAVED reloads the file with a one-day max age.
        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus playlistStatus = Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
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
        // Marks that the instance is being kept across a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is saved so onCreate can resume the fetch; the scroll offset is read
        // from the dialog only while it is showing.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View theScrollView = trackInfoView.findViewById(R.id.scrollview);

            if (theScrollView != null) {
                trackInfoScrollY = theScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        final Intent serviceIntent;

        // One bind per start with the START action and player type 3; bindRequested blocks a
        // second bind before onServiceConnected runs.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            serviceIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered with the local broadcast manager once per start
        // and unregistered and nulled in onStop, so the null checks prevent duplicate
        // registration.
        if (audioReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter setRingtoneFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Draws the current state at once; until the service connects this does nothing.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Cached views are dropped so they are found again on the next start.
        trackTitleView = null;
        seekBar = null;

        // Stopping here also clears the deferred spinner flag, so a later menu does not start it
        // from a stale state.
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * this handles the result of saving a ringtone, notification, or alarm
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * this handles the result of loading, expanding and saving the playlist
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles results of work requested from the manager service: LOADED and EXPANDED
            // install the manager's playlist, NOT_LOADED triggers an expansion, SAVED is ignored,
            // and ERROR matters only for a failed expansion.
            final String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean startWhenPlaylistReady = true;

                // By precedence this reads audioService == null || (service playlist non-null &&
                // not matching ours): with no service the playlist is not pushed, a service with
                // no playlist gets it, and a service playing a different playlist keeps its own.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist)) {
                    startWhenPlaylistReady = false;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before this.playlist is replaced, so the shuffle mode in use carries over
                // to the new list, while repeat is always reset to OFF.
                Playlist.ShuffleMode shuffleMode = currentPlayOrder();

                Playlist playlist = Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.getPlaylist();

                if (playlist != null) {
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist = playlist;
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist.shuffleMode = shuffleMode;
                    // Merging first lets the service keep its position; the list is then redrawn
                    // and saved.
                    Shoutcastradio_1608865309_bcf8a3fde2.this.mergePlaylist(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist);
                    Shoutcastradio_1608865309_bcf8a3fde2.this.refreshList();
                    Shoutcastradio_1608865309_bcf8a3fde2.this.savePlaylist();
                    if (startWhenPlaylistReady) {
                        Shoutcastradio_1608865309_bcf8a3fde2.this.audioService.setPlaylist(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist);
                        Shoutcastradio_1608865309_bcf8a3fde2.this.audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // A paused track of this playlist restarts the blinking time display.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // this will always cause the playlist to expand.
                Shoutcastradio_1608865309_bcf8a3fde2.this.expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startWhenPlaylistReady = true;

                // Same rule as for LOADED. The expanded list is not saved here, because the expand
                // request itself asked the manager to save after expanding.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist)) {
                    startWhenPlaylistReady = false;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlayOrder();

                Playlist playlist = Shoutcastradio_1608865309_bcf8a3fde2_PlaylistManager.getPlaylist();

                if (playlist != null) {
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist = playlist;
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608865309_bcf8a3fde2.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608865309_bcf8a3fde2.this.mergePlaylist(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist);
                    Shoutcastradio_1608865309_bcf8a3fde2.this.refreshList();
                    if (startWhenPlaylistReady) {
                        Shoutcastradio_1608865309_bcf8a3fde2.this.audioService.setPlaylist(Shoutcastradio_1608865309_bcf8a3fde2.this.playlist);
                        Shoutcastradio_1608865309_bcf8a3fde2.this.audioService.playerType = 3;
                    }
                }

                // Runs even when the manager gave no playlist.
                stopRefreshSpinner();
            } else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865309_bcf8a3fde2.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant; only ERROR_EXPANDING acts, by
                // stopping the spinner.
                final String encodedStatus = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

                if (encodedStatus != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(encodedStatus);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receive end of track/prev/next/play/pause notices from service
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped unless the service plays this activity's playlist, so another
            // player's events never touch these controls.
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                final String encodedState = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                final int playerType = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

                // Preparing shows the new title, the pause button and a zeroed time; Stopped
                // zeroes progress and clears the title unless it already reads no_track; Playing
                // redraws from the service; Paused shows play and blinks the time.
                switch (AudioService.PlaybackState.valueOf(encodedState)) {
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
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updatePlaybackUi();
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
                // The list is redrawn after every state change so its rows reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The position defaults to 0 when the extra is missing.
                final int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                if (seekBar != null) {
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; non-empty text is blanked while the service is
                // stopped, unless the title already reads no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here; TRACK_CHANGED is received but ignored. A null message
                // leaves the title as it is.
                final String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files and the player
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1608865309_bcf8a3fde2 activity;

        /**
         * Runs off the main thread and returns whether any cache entry changed, which
         * onPostExecute uses to redraw. Work happens only with a playlist and a bound cache
         * service, and the loop checks isCancelled before each item.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            final Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    final boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // With another playlist playing, AudioItem.empty() is used as the current item
                    // and samePlaylist is false, so every PLAYING or STREAMING entry becomes
                    // STOPPED and none is marked as playing.
                    final AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int length = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < length && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String audioUri = item.uri;
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(audioUri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                            // The cached flag is dropped when caching is off or the file is gone.
                            // A DOWNLOADED item becomes cached if its file exists, and
                            // otherwise goes back to NONE.
                            if (cacheItem.cached) {
                                if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setComplete(audioUri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(audioUri, true);
                                } else {
                                    activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            final CacheItem.CacheState state = cacheItem.state;
                            // Auto download starts queued items that can be cached; otherwise a
                            // PLAYING or STREAMING mark on an item that is not the current one of
                            // our playing playlist becomes STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's entry follows the player: STREAMING or PLAYING while
                        // playing, PAUSED while paused, and left as is in any other state. This
                        // applies even to items the cache had no entry for.
                        if (samePlaylist && isCurrent) {
                            final CacheItem.CacheState playingState;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    playingState = CacheItem.CacheState.STREAMING;
                                } else {
                                    playingState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                playingState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setState(audioUri, playingState);
                            changed = true;
                        }
                    }
                } else {
                    // Without the audio service only the cached and DOWNLOADED rules apply.
                    final int length = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < length && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String audioUri = item.uri;
                        if (activity.audioCacheService.hasItem(audioUri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                            if (cacheItem.cached) {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    // A cached item whose file is still present needs no change.
                                    continue;
                                }
                                activity.audioCacheService.setComplete(audioUri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setComplete(audioUri, true);
                                } else {
                                    activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // Redraws only when the task finished without being cancelled, something changed, and
            // the list exists.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
