/*
 * Runs a radio playlist screen: it lists the tracks, drives an audio playback service and an audio
 * cache service, and offers track info, sharing, sound settings and cache actions. The playlist is
 * built directly from resource arrays, or a playlist manager service loads, expands and saves it
 * and reports back through local broadcasts that PlaylistManagerReceiver handles. onStart binds
 * the playback service and registers the receivers, and onStop unbinds and unregisters them. Once
 * the service is connected and holds a matching playlist, the activity adopts the service's
 * instance so both share the current index and modes. Track info runs in two steps: a progress
 * dialog starts a background fetch, and its callback fills the trackInfo fields that
 * onPrepareDialog shows in a second dialog; those fields survive recreation through
 * onSaveInstanceState and onCreate.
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
import android.text.format.DateUtils;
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

public class Shoutcastradio_1608865151_12df5213eb extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean sFirstRun = true;

    /**
     * Static, so every instance of this activity shares one helper; shouldShowAds asks it whether
     * ads are enabled for this screen.
     */
    private static AndromoActivity.AdHelper adsHelper = new AndromoActivity.AdHelper();

    /**
     * Written only by applyColors when it receives a background color other than -1, and then
     * painted onto the music controls container.
     */
    private int controlsBackgroundColor;
    /**
     * Last text passed to setTrackTitle. It is saved under KEY_STATUS_TEXT, and the Stopped and
     * now-playing handlers compare it with the no_track string to decide whether to clear the
     * title.
     */
    private String trackTitle;

    /**
     * Taken from the binder in onServiceConnected and set to null in onDestroy; it can be null at
     * any time before connection, so every use checks it first.
     */
    private AudioService audioService;
    /**
     * Registered in onStart only while null and unregistered and nulled in onStop, so one receiver
     * is registered at most at a time.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private boolean cacheBound;
    /**
     * Set when cacheConnection connects. Each cache action in onContextItemSelected falls back to
     * starting AudioCacheService with an intent while this is null.
     */
    private AudioCacheService audioCacheService;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop so a background pass over the playlist does not outlive the
     * visible activity.
     */
    private CacheSyncTask cacheTask;

    /**
     * Inflated by onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills its rows, and
     * onSaveInstanceState reads its scroll offset.
     */
    View trackInfoView;
    /**
     * Scroll offset of the track info text. Each new info result resets it to 0; it is saved
     * across recreation and reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog renders the track info fields. A null or empty value hides that row's
     * heading, divider line and text; the title falls back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means the progress dialog is active. Fetch
     * callbacks check it so a cancelled request does not open the info dialog, and it is parcelled
     * so a recreated activity restarts the fetch.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Background fetch for the progress dialog; cancelled when that dialog is cancelled and in
     * onDestroy, and cleared once a result is shown.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewBadUrl. A live stream whose uri equals this value skips the stream query,
     * and showTrackInfo is called with StreamInfo.empty() instead. Saved and restored under the
     * "LastBad7Html" key.
     */
    volatile String lastBadUrl;

    /**
     * True when the resource track arrays allow expansion. It then decides whether onCreate loads
     * a saved playlist, onStop saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or playlist setup starts track 0 if the service is
     * idle. It is cleared once acted on.
     */
    private boolean needsAutoPlay;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and kept null when that item is
     * removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was requested before the menu existed; onCreateOptionsMenu
     * replays the request. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
     * when the playlist is set up in onCreate.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * The activity's playlist. onServiceConnected replaces it with the service's own instance when
     * the two match, so changes to the current index or modes are seen by both.
     */
    private Playlist playlist;
    private PlaylistLoader cacheRequest;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate fills it from ThemeHelper.getThemeId. Share actions use it to name the
     * station when no track text is available.
     */
    int stationIndex = -1;

    /**
     * Holds a sound-setting request across permission prompts; -1 in both means none is pending.
     * Types 1, 2 and 3 mean ringtone, notification and alarm, and the same numbers are used as
     * permission request codes.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused so that a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;

    /**
     * Tint for the controls, replaced by applyThemeColors. highlightColor starts from it and may
     * be overridden by the toolbar theme.
     */
    private int iconColor = -536870913;
    private int highlightColor = -536870913;

    /**
     * serviceBound is true between connection and onStop. bindRequested stops onStart from binding
     * again while a bind is already pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Option flags gating the context menu entries (ringtone, notification, alarm, share) and the
     * share action in the options menu.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;

    // true while the blinking time display is hidden
    private boolean blinkHidden = false;

    /**
     * Created with the activity, so posted runnables run on the thread that built it; dialog calls
     * from fetch callbacks go through it.
     */
    private final Handler handler = new Handler();

    private int initialRotation = -1;
    /**
     * Track index from EXTRA_AUTO_PLAY_TRACK, -1 when absent. It is consumed once by
     * onServiceConnected or setupPlaylistView, whichever has both the service and the playlist
     * first.
     */
    private int autoPlayTrack = -1;

    public final static String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Ids for the managed dialogs created in onCreateDialog and refreshed in onPrepareDialog on
     * every showDialog.
     */
    protected final static int DIALOG_TRACK_INFO = 2;
    protected final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen. It differs from codes 1 to 3, which
     * onRequestPermissionsResult treats as sound types.
     */
    protected final static int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Bundle keys for state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_STATUS_TEXT = "StatusText";

    final static String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    final static String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    final static String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    final static String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    final static String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    final static String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    final static String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    final static String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    final static String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Connection to AudioService. On connect it refreshes the controls, resumes blinking for a
     * paused track of this playlist, reconciles the playlists and then performs any pending auto
     * play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be a ServiceBinder. Its reference can yield null, which is
            // why the later steps check audioService again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            // A paused track of this playlist makes the time display blink, as in the Paused
            // broadcast handler.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service holding a non-empty playlist that matches ours keeps its own instance
                // and state. A service with no playlist or an empty one receives ours in the else
                // branch. A non-matching playlist in the service is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        // the service already plays this playlist, continue with its state
                        playlist = servicePlaylist;
                        // Every hand-off of a playlist to the service in this class sets this same
                        // player type and turns the service's auto play off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // The adapter is switched to the service's instance so the highlight
                        // follows the track the service is actually on.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // The requested track starts only if the service is stopped, or paused on a
                // different playlist. Example: autoPlayTrack 2 while the service is paused on this
                // same playlist leaves the paused track alone, but the request is still cleared.
                // Returning here also skips the needsAutoPlay step.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    needsAutoPlay = false;
                    return;
                }

                // Without a specific track, a pending auto play starts the first track.
                if (needsAutoPlay) {
                    playTrack(0);
                    needsAutoPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it selects the shared cache data file and then
     * merges this activity's own cache file into it; the merge is done after the select.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608865151_12df5213eb_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing cacheRequest here drops any pending load tied to the cache service that
            // went away.
            cacheBound = false;
            cacheRequest = null;
        }
    };

    // toggles the visibility of the current time display
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the time display between visible and invisible; stopBlinking makes
            // it visible again in case a tick left it hidden.
            if (timeCurrentView != null) {
                if (blinkHidden) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkHidden = !blinkHidden;
            }
        }
    });

    // updates the seek bar and time display once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Reschedules itself every 1000 ms only while the service reports playing, so a pause
            // or stop ends the loop. A position of -1 shows "0:00", and the next run is posted
            // through the seek bar when there is one, else through the time view.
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
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }

                // Path without a seek bar: only the time text is updated.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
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
     * Updates the controls only while the service is playing this playlist. The title is written
     * only when trackTitleView is null, which playTrack and onStop arrange so that the next
     * refresh rewrites it. A playing service restarts the one-second progress loop.
     */
    private void refreshPlaybackUi() {
        if (audioService == null) {
            return;
        }

        if (isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                // A position of -1 means the service has none yet, so the display shows "0:00";
                // otherwise TimeFormatter renders the position.
                String title = seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00";
                setTimeText(title);

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist in the background through the playlist manager service. The playlist
     * reaches the manager through a static reference, so setCurrentPlaylist must run before
     * startService. Completion comes back as a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        // save the playlist to be picked up later
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608865151_12df5213eb_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608865151_12df5213eb_playlist.json");

        // pass the current playlist reference in a static member
        Shoutcastradio_1608865151_12df5213eb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text from title, artist, album, year and, for remote items, the uri. Example:
     * title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; only album "B" gives
     * "Song (B)"; only year gives "Song (1999)". A remote item then appends a space and its uri,
     * and an item without a title falls back to its uri alone. The result is always wrapped in the
     * listening_to string, even when the built text is empty.
     */
    private String buildShareText(AudioItem item) {
        String shareText = "";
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

                shareText = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    shareText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds.
     * The outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which then triggers an
     * expansion.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608865151_12df5213eb_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608865151_12df5213eb_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Ends the fetch state first so a late callback or cancel cannot act on it. The dialog work is
     * then posted to the handler because the callers may not be on the UI thread. The progress
     * dialog is removed before the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadUrl(item.uri);
                }
            });
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be the
     * same object. The mode name is stored under PLAYLIST_MODE in the shared audio preferences,
     * with commit writing synchronously. The menu passes a null message, so no toast is shown
     * then.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same steps as setShuffleMode for the repeat mode. The service is told through setRepeatMode
     * rather than through its playlist field, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Live stream details are used only for real StreamInfo, not StreamInfo.empty(). A non-empty
     * song title is added below the item title after a blank line: "Station", two line separators,
     * then "Song". The status lines list online state, listeners, peak, maximum and bitrate,
     * separated the same way.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcastText;
        // The check is by reference against StreamInfo.empty(). showTrackInfo passes that instance
        // when the stream could not or should not be queried, and the status block is then left
        // empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = streamInfo.getSongTitle().length() > 0
                    ? item.title + separator + separator + streamInfo.getSongTitle()
                    : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(streamInfo.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Stream items have no tag rows, so artist, album and year are cleared and their rows hide
        // in onPrepareDialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The same click listener handles both buttons, so callers switch on `which` to tell yes from
     * no. The cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is shown: pause only while playing and the service is on this
     * playlist. The buttons are looked up lazily because the controls may be inflated after the
     * fields are first read.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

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
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the path is null or empty; otherwise the cache
     * service turns the name into a file path and the file is checked on disk.
     */
    private boolean cacheFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getPath(path)).exists();
    }

    /**
     * A null url counts as not new; otherwise any url different from lastBadUrl is new.
     */
    private boolean isNewBadUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    /**
     * Stores the request as pending, then needs the external storage permission. Without it, the
     * user either sees a rationale dialog first or the permission is requested at once, with the
     * type (1 to 3) as the request code so onRequestPermissionsResult can finish the job. With the
     * permission granted, the type maps to a RingtoneManager constant, for example 2 to
     * TYPE_NOTIFICATION, and the pending state is cleared.
     */
    private void setAsRingtone(int type, int track) {
        pendingRingtoneType = type;
        pendingTrackIndex = track;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Only a yes answer goes on to the permission request; no or cancel drop the
                // pending request.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608865151_12df5213eb.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRingtoneType);
                                        return;
                                    default:
                                        // cancel the pending action
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // cancel the pending action
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }

        switch (type) {
            case 1:
                applySoundSetting(track, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                applySoundSetting(track, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                applySoundSetting(track, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    // applies the service state to a newly loaded playlist and hands it to the service
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Reconciles against the service's playlist only when the service holds one;
                // otherwise the new playlist is handed over unchanged.
                Playlist.prepare();
                // If the service still holds the activity's current playlist object, no index
                // mapping is needed. Otherwise only a playlist that matches the new one is carried
                // over, and a non-matching one makes the method return without touching the
                // service.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise the current item is found in the new playlist by item and
                    // then by uri. Example: the service is at index 4, but its item sits at index
                    // 2 of the new list, so index 2 is used. An index not found stays -1 and is
                    // not applied.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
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
                // The new playlist takes over the service's playback state so the list highlight
                // agrees with what is playing.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Empty or null messages are ignored. The shared Toast is created on first use and then only
     * has its text replaced.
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
     * A color of -1 means read it from the toolbar theme; if that theme attribute is absent,
     * iconColor keeps its previous value. highlightColor is the theme's color when available, else
     * iconColor. Play, pause and stop are tinted with SRC_IN, and the title and time texts take
     * iconColor.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeId));
                iconColor = color;
            }
        } else {
            iconColor = color;
        }

        highlightColor = iconColor;
        int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            highlightColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeId), iconColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(iconColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(iconColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Keeps the request pending and asks the user to open the system write-settings screen for
     * this package. onActivityResult with REQUEST_WRITE_SETTINGS reruns setAsRingtone if the
     * permission was granted and the request is still pending.
     */
    private void requestWriteSettings(int type, int track) {
        pendingRingtoneType = type;
        pendingTrackIndex = track;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                // display system UI to request write settings permission
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);

                                break;
                            }

                            default: {
                                // cancel the pending action
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;

                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // cancel the pending action
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Looks up the time view lazily and ignores the call if the layout has none.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Sets the playlist's current index first so the service receives the playlist already
     * positioned. It acts only when the adapter has an item at that index and the service is
     * connected. The play intent carries the index, and trackTitleView is nulled so the next
     * refreshPlaybackUi rewrites the title. If not bound yet, it binds with the same intent and
     * onServiceConnected does the refresh.
     */
    private void playTrack(int index) {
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

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackUi();
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones only, that the device has phone service. Each
     * failure shows its own toast. On success SetRingtoneService receives the item, the playlist
     * folder and the type, and reports back by broadcast.
     */
    private void applySoundSetting(int track, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(track)) {
                    item = playlist.getItem(track);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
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

    private void setTrackTitle(String title) {
        trackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getSoundTypeName(int type) {
        int nameId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            nameId = R.string.alarm_sound;
        }
        return getString(nameId);
    }

    /**
     * Forces the time display visible after stopping, since the last tick may have hidden it.
     */
    private void stopBlinking() {
        if (blinkController != null && timeCurrentView != null) {
            blinkController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Sets the seek bar to 0 and the time to "0:00"; used when playback stops.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Builds "radio_event" from the lowercased type name.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A blank playlist
     * carrying the asset path, modes and owner class is passed first through the static reference,
     * then the EXPAND intent with the four array ids and SAVE_AFTER_EXPANDING. The refresh spinner
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608865151_12df5213eb_PlaylistManager.class);

        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608865151_12df5213eb/radio_playlist_73";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1608865151_12df5213eb_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608865151_12df5213eb_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608865151_12df5213eb_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608865151_12df5213eb_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608865151_12df5213eb_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608865151_12df5213eb_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll position. The auto-play rules match onServiceConnected: a track starts only
     * when the service is stopped, or paused on another playlist. `&&` binds tighter than `||`
     * here, so a playing service is never interrupted.
     */
    private void setupPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608865151_12df5213eb));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending auto play there is nothing more to do, and needsAutoPlay stays
                // as it is.
                if (!needsAutoPlay) {
                    return;
                }
                boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist) {
                    playTrack(0);
                }
            }
            needsAutoPlay = false;
        }
    }

    /**
     * One preferences file shared by the audio screens; it holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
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

    /**
     * Reads listIndex from this activity's own preferences, default 0, and scrolls the list there.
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
     * Stores the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's playback state and current track. restoreListPosition reads listIndex back after
     * the list is rebuilt.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * True only when the service is connected, a playlist exists and the service's playlist
     * matches it; the broadcast receiver and the prev/next buttons depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Below Android M, writing system settings is granted at install, so only M and later need the
     * runtime check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            // on anything less than Marshmallow it was granted during install
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE hides the
     * ringtone option and blocks setting a ringtone.
     */
    private boolean hasPhoneService() {
        // ringtones are only offered on devices with phone service
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu exists; otherwise the request is recorded so
     * onCreateOptionsMenu can start it later.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // the menu is not created yet, start once it is
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Collapses the refresh action if present and drops any deferred start.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Negative indexes from the adapter are ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);

        getEventName();
        getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);
    }

    /**
     * backgroundColor of -1 leaves the controls background unchanged; controlColor is passed to
     * applyThemeColors, where -1 also means take it from the theme.
     */
    @Override
    protected final void applyColors(final int backgroundColor, final int controlColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;

            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }

        applyThemeColors(controlColor);
    }

    /**
     * The menu item id carries the track index and the group id selects the action: 6 track info,
     * 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected relies on this encoding.
     * The track info entry is added only when the item exists, and the ringtone entry also
     * requires phone service.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu menu, final int index) {
        if (playlist == null) {
            return;
        }

        if (playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.title);

                int group = 6;
                menu.add(group, index, Menu.NONE, (R.string.audio_context_menu_track_info));
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // item ordering as it appears on the menu
            final int order = Menu.NONE;

            if (showRingtoneOption && hasPhoneService()) {
                int group = 1;
                menu.add(group, index, order, (R.string.audio_context_menu_ringtone));
            }

            if (showNotificationOption) {
                int group = 2;
                menu.add(group, index, order, (R.string.audio_context_menu_notification_sound));
            }

            if (showAlarmOption) {
                int group = 3;
                menu.add(group, index, order, (R.string.audio_context_menu_alarm_sound));
            }

            if (showShareOption) {
                int group = 4;
                menu.add(group, index, order, (R.string.audio_context_menu_share));
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() { return "Radio";}

    @Override
    protected final String getActivityTitle() { return getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);}

    /**
     * Ads depend on the shared static helper, queried with the "none" key.
     */
    @Override
    protected final boolean shouldShowAds() {return adsHelper.isEnabled(this, "none");}

    @Override
    protected final void setContentLayout() {setContentView(R.layout.audio_main);}

    /**
     * After the superclass loads its ads, a content ad is placed in the contentAdLayout container.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS: {
                // Returning from the system screen: the pending sound setting is retried only if
                // permission was granted and both pending values are still set; otherwise the
                // request is dropped.
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        setAsRingtone(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    // cancel the pending action
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }

                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and starts its current
     * index, or 0 without a playlist. Prev and next go through the service only while it plays
     * this playlist; otherwise they just move the selection and redraw the list. Shuffle toggles,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);

                getEventName();
                getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // move to the previous item, but don't play
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // update highlight location
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // move to the next item, but don't play
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // update highlight location
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            final Playlist.ShuffleMode mode = getPlaybackMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                // currently playback is sequential, turn shuffle on
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                // currently shuffling, turn sequential playback on
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Without a playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
            final Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //
        // NOTICE: item.getItemId() is the track index that was passed into
        //         onCreateTrackContextMenu() in menu.add(int group, int itemId, int order, int titleResId);
        //

        final int index = item.getItemId();

        // Items whose id is -1 carry no track index, so they are left to the superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        // The item id is the track index and the group id selects the action. Groups 1 to 4 and 6
        // come from onCreateTrackContextMenu; groups 11 to 19 are handled here as well. Unknown groups go
        // to the superclass and return its result.
        switch (item.getGroupId()) {
            // Groups 1 to 3 are the sound settings. The option flag must still be on; without
            // write-settings permission the request goes through the system screen first, and the
            // group number doubles as the sound type.
            case 1: {
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        setAsRingtone(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }

                break;
            }

            case 2: {
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setAsRingtone(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }

                break;
            }

            case 3: {
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setAsRingtone(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }

                break;
            }

            // The share text comes from buildShareText for the chosen track; a null item or
            // missing playlist shows an error toast instead of starting the chooser.
            case 4: {
                if (showShareOption) {
                    String shareText = "";
                    Intent intent = null;

                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(index);

                        if (audioItem != null) {
                            shareText = buildShareText(audioItem);

                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.stationIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
            }

            // The item is stored before showDialog because onPrepareDialog reads it to start the
            // background fetch.
            case 6: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        gettingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;
            }

            // Downloads a track and queues it to play afterwards. It applies only to downloadable
            // items that are not live streams. The play request is built as an AudioService intent
            // carrying the index, playlist id, manager prefix, title and a pending playlist load
            // intent, then wrapped in a PendingIntent that goes to the cache service with the
            // download.
            case 11: {
                // cache the track and play it once it is available
                if (playlist == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(index);
                if (audioItem == null) {
                    break;
                }

                if (!audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
                    // only for items that can be transferred completely, not live streams
                    break;
                }

                // Each PendingIntent gets its own code from RequestCodes.next(), so the play and
                // load pending intents do not collapse into one.
                final int requestCode = RequestCodes.next();

                final Playlist playlistRef = playlist;
                final String title = audioItem.title;
                final Intent bcast = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                        null, this, AudioService.class);
                bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                if (playlistRef != null) {
                    bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlistRef.id);
                }

                bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1608865151_12df5213eb_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                }

                final Intent load = Shoutcastradio_1608865151_12df5213eb_PlaylistManager.createLoadIntent(this,
                        "Shoutcastradio_1608865151_12df5213eb_playlist.json");
                bcast.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), load, 0));

                final PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, bcast, 0);

                if (autoPlayIntent != null) {
                    // A bound cache service takes the request directly; otherwise a DOWNLOAD
                    // intent with the uri, the autoplay flag and the pending play intent starts
                    // the service to do the same work.
                    if (audioCacheService != null) {
                        audioCacheService.requestDownload(audioItem.uri, false, true, autoPlayIntent);
                    } else {
                        // if the service is not bound, post an intent to create the service and
                        // download the item
                        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoPlayIntent);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }

                getEventName();
                getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);

                break;
            }

            // Plain download with no autoplay, under the same downloadable and non-live-stream
            // rule as group 11.
            case 12: {
                if (playlist == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(index);
                if (audioItem == null) {
                    break;
                }

                if (!audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
                    // only for items that can be transferred completely, not live streams
                    break;
                }

                if (audioCacheService != null) {
                    audioCacheService.download(audioItem.uri);
                } else {
                    // if the service is not bound, post an intent to create the service and
                    // cache the file
                    final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);

                    startService(intent);
                }
                break;
            }

            // Cancelling needs the bound cache service; without it the action does nothing.
            case 13: {
                if (playlist == null || audioCacheService == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            }

            // Groups 14 and 15 both start the chosen track.
            case 14:
            case 15: {
                playTrack(index);

                getEventName();
                getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);

                break;
            }

            // Pause and stop (groups 16 and 17) act only when the service plays this playlist and
            // the chosen index is its current track.
            case 16: {
                // pause only affects the current track
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            case 17: {
                // stop only affects the current track
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            // When the chosen track is playing here, playback stops and its cache progress resets
            // to 0. For any other track only the progress resets, which needs the cache service.
            // The list redraws only if something changed.
            case 18: {
                // reset playback and lower the cache priority
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }

                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }

            // Deletes the cached copy through the bound service, or through a DELETE intent that
            // starts the service when not bound.
            case 19: {
                // delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            // if the service is not bound, post an intent to create the service
                            final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }

                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Inflates the radio controls, wires the buttons and list, and restores saved state. It then
     * obtains the playlist in one of three ways: wait for a busy playlist manager's broadcast, ask
     * the manager to load the saved playlist when expansion is possible, or build the playlist at
     * once from the resource arrays. Colors are applied last so the freshly inflated controls are
     * tinted.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);

        // Inflates radio_controls into the stub; NO_ID keeps whatever id the inflated root
        // declares, and the stub is hidden if inflation returns nothing.
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            if (controls.inflate() == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // hook up the play / pause / stop buttons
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

        // The layout must contain the recycler; the view is used without a null check here and in
        // several handlers.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (stationIndex == -1) {
            stationIndex = ThemeHelper.getThemeId(this);
        }

        boolean restoringTrackInfo;
        // A saved gettingTrackInfoItem means the progress dialog was open, so it counts as
        // restoring track info; the recreated progress dialog's onPrepareDialog then restarts the
        // fetch.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadUrl = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (gettingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

            // The restored title is shown right away, before the service reconnects.
            trackTitle = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the starting intent asks for no particular track.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        needsAutoPlay = false;

        // if the playlist manager is busy, wait for its broadcast instead
        if (!Shoutcastradio_1608865151_12df5213eb_PlaylistManager.isBusy(this)) {
            // check if this player allows playlist expansion
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865151_12df5213eb_track_types, R.array.Shoutcastradio_1608865151_12df5213eb_track_files);
            // An expandable playlist is loaded from the saved file. The refresh action is offered,
            // and the result arrives through PlaylistManagerReceiver.
            if (playlistExpandable) {
                needRefreshAction = true;

                // The saved file may be up to a day old (DAY_IN_MILLIS). A maximum age of 0 is
                // passed while a track-info dialog is showing or being restored.
                long expiration = (!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);

                loadPlaylist(expiration);
            } else {
                // not expandable, just load the resource items as is
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // Builds the playlist synchronously from the four resource arrays. The adapter is
                // set up immediately, so no broadcast is involved.
                builder.path = "Shoutcastradio_1608865151_12df5213eb/radio_playlist_73";
                final Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Shoutcastradio_1608865151_12df5213eb_track_files,
                        R.array.Shoutcastradio_1608865151_12df5213eb_track_titles,
                        R.array.Shoutcastradio_1608865151_12df5213eb_track_descriptions,
                        R.array.Shoutcastradio_1608865151_12df5213eb_track_types);
                resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaybackMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                setupPlaylistView();
            }
        } else {
            // The manager is already working: on a fresh start the flags are computed here, since
            // no saved state supplies them, and a running expansion shows the spinner until its
            // broadcast arrives.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865151_12df5213eb_track_types, R.array.Shoutcastradio_1608865151_12df5213eb_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1608865151_12df5213eb_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // hardware volume controls adjust the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The starting rotation is recorded in initialRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog; onPrepareDialog fills
     * them on each showDialog. Both track-info dialogs clear their state when dismissed or
     * cancelled.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState look up its children later.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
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
                        .create()
                ;

                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // if this dialog is canceled, stop the background task
                // that's getting the metadata and remove this dialog
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                dialog = progressDialog;

                break;
            }

            default: {
                dialog = super.onCreateDialog(id);

                break;
            }
        }

        return dialog;
    }

    /**
     * Keeps the share item always visible as an action with its icon, or removes it. The refresh
     * item is kept only when needRefreshAction is set, and then a deferred spinner start is
     * replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
            // always show the share menu item as an action
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // remove the share menu item since it isn't used
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any running info fetch and stops the blink timer so neither touches the views of
        // a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfoItem = null;
        blinkController.stop();
        audioService = null;

        super.onDestroy();
    }

    /**
     * Items handled here return true. The shuffle items leave the result false, so the superclass
     * also sees them, and the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        boolean onOptionsItemSelected = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                onOptionsItemSelected = true;

                break;
            }

            // The scroll position is saved before expansion so restoreListPosition returns to the
            // same row when the rebuilt playlist arrives.
            case R.id.refresh: {
                // save the list position so it can be restored later
                saveListPosition();

                // refresh the list
                expandPlaylist();

                getEventName();
                getString(R.string.Shoutcastradio_1608865151_12df5213eb_activity_title);

                onOptionsItemSelected = true;
                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                onOptionsItemSelected = true;

                break;
            }

            case R.id.shuffle_mode_off: {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);

                break;
            }

            case R.id.shuffle_mode_on: {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);

                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);

                    onOptionsItemSelected = true;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);

                    onOptionsItemSelected = true;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);

                    onOptionsItemSelected = true;
                }

                break;
            }

            // Prefers the service's now-playing text, unless it is the no_track string, followed
            // by the uri of a remote current item. Without a track it uses the playlist's current
            // item, and finally the station name. Example: now playing "Song" from a remote uri U
            // gives the listening_to text for "Song", a space, then U.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, stationIndex));
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                onOptionsItemSelected = true;
                break;
            }
        }

        return onOptionsItemSelected || super.onOptionsItemSelected(item);
    }

    /**
     * The list position and playback state are saved on every pause so they survive the activity
     * being stopped or killed.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or starts the fetch for the progress
     * dialog. Dialog removal from here is posted to the handler so it runs after this prepare call
     * returns.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless the dialog is meant to show and its view exists.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
                tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);

            TextView artistTxt = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }

                if (artistTxt != null) {
                    artistTxt.setText(trackInfoArtist);
                    artistTxt.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }

                if (artistTxt != null) {
                    artistTxt.setVisibility(View.GONE);
                }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);

            TextView albumTxt = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }

                if (albumTxt != null) {
                    albumTxt.setText(trackInfoAlbum);
                    albumTxt.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }

                if (albumTxt != null) {
                    albumTxt.setVisibility(View.GONE);
                }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);

            TextView yearTxt = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }

                if (yearTxt != null) {
                    yearTxt.setText(trackInfoYear);
                    yearTxt.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }

                if (yearTxt != null) {
                    yearTxt.setVisibility(View.GONE);
                }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

            TextView shoutcastTxt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }

                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }

                if (shoutcastTxt != null) {
                    shoutcastTxt.setText(trackInfoShoutcast);
                    shoutcastTxt.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }

                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }

                if (shoutcastTxt != null) {
                    shoutcastTxt.setVisibility(View.GONE);
                }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);

            final TextView descriptionTxt = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }

                if (descriptionTxt != null) {
                    descriptionTxt.setText(trackInfoDescription);
                    descriptionTxt.setVisibility(View.VISIBLE);

                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the text has been laid out and the
                        // content height is known.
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

                if (descriptionTxt != null) {
                    descriptionTxt.setVisibility(View.GONE);
                }
            }

            return;
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = gettingTrackInfoItem;
            // With no item to fetch, for example after a cancelled request, the progress dialog is
            // taken down again.
            if (item == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }

                return;
            }

            // Live streams are queried for stream status unless the uri equals lastBadUrl, in
            // which case the dialog opens with empty stream info.
            if (item.type.isLiveStream()) {
                if (isNewBadUrl(item.uri)) {
                    gettingTrackInfoItem = item;

                    StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                        @Override
                        public void onStreamInfo(final StreamInfo streamInfo) {

                            // skip if the dialog was canceled
                            if (gettingTrackInfoItem != null) {
                                showTrackInfo(item, streamInfo);
                            }
                        }
                    };

                    StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] {item.uri});
                    return;
                }

                showTrackInfo(item, StreamInfo.empty());
                return;
            }

            gettingTrackInfoItem = item;

            InfoCallback callback = new InfoCallback() {
                @Override
                public void onTrackInfo(final TrackInfo result) {

                    // skip if the dialog was canceled
                    if (gettingTrackInfoItem != null) {
                        // Same check for file metadata. Tags missing from the result fall back to
                        // the item's own artist, album and year; a null result uses the item's
                        // values.
                        trackInfoTask = null;
                        gettingTrackInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);

                        trackInfoTitle = item.title;
                        trackInfoArtist = result != null && result.artist != null ? result.artist : item.artist;
                        trackInfoAlbum = result != null && result.album != null ? result.album : item.album;
                        trackInfoYear = result != null && result.year != null ? result.year : item.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                }
            };

            if (item.isAsset()) {
                AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                trackInfoTask = assetInfoTask;
                try {
                    String uri = item.uri;
                    String folder = playlist != null ? playlist.folder : null;
                    // Assets live under the playlist folder: folder "music" and uri "a.mp3" open
                    // "music/a.mp3"; a null or empty folder opens the uri alone.
                    String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;

                    assetInfoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                    return;
                } catch (IOException e) {
                    // If the asset cannot be opened, the fetch state is cleared and the dialog
                    // still opens, with the item's own fields and no stream block.
                    e.printStackTrace();

                    trackInfoTask = null;
                    gettingTrackInfoItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showTrackInfo(item, StreamInfo.empty());
                            }
                        });
                    }
                    return;
                }
            }

            // Items that are neither live streams nor assets are read from their uri by the remote
            // task, using the same callback.
            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[] {item.uri});
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound types set by setAsRingtone. When granted, the setting is
     * applied for the pending track, and the pending values are cleared afterwards for every
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundSetting(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundSetting(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundSetting(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
            }
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * After coming back, an expandable playlist is refreshed from the manager's status: EXPANDED
     * expands again, SAVED reloads the file if under a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608865151_12df5213eb_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, title and menu state that onCreate reads back. The info scroll offset is
     * taken from the live view only while the dialog is showing; otherwise no offset is written
     * and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadUrl);

        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(KEY_STATUS_TEXT, trackTitle);
    }

    /**
     * Binds the playback service once with a START intent. It then registers receivers for service
     * state, sound-setting results and playlist manager results, each only if not already
     * registered, and refreshes the controls from the service.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving it.
        if (playlistExpandable && !Shoutcastradio_1608865151_12df5213eb_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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

        // Cached views are dropped so the next lookups find them again and refreshPlaybackUi
        // rewrites the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED install the new playlist and sync it
     * with the service, NOT_LOADED starts an expansion from the resources, and an ERROR with
     * ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            boolean applyToService = true;

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The new playlist is not pushed to the service when there is no service, or when
                // the service holds a non-null playlist that does not match the activity's
                // previous one, so another playlist in use is left alone.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    applyToService = false;
                }

                // A loaded playlist always restarts with repeat OFF and keeps the shuffle mode
                // currently in effect.
                Playlist.RepeatMode outputRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode outputShuffleMode = getPlaybackMode();
                Playlist loadPlaylist = Shoutcastradio_1608865151_12df5213eb_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    // got a new playlist
                    playlist = loadPlaylist;
                    playlist.repeatMode = outputRepeatMode;
                    playlist.shuffleMode = outputShuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistView();
                    // The loaded playlist is saved again right after it is shown.
                    savePlaylist();

                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // nothing saved yet, expand the playlist from the resources
                expandPlaylist();
                return;
            }

            // Same steps as LOADED without the save. The spinner stops even when no playlist came
            // back.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    applyToService = false;
                }

                Playlist.RepeatMode outputRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode outputShuffleMode = getPlaybackMode();
                Playlist loadPlaylist = Shoutcastradio_1608865151_12df5213eb_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    playlist = loadPlaylist;
                    playlist.repeatMode = outputRepeatMode;
                    playlist.shuffleMode = outputShuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistView();

                    if (applyToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // cancel the refresh indicator
                stopRefreshProgress();
                return;
            }

            // Only the ERROR broadcast reaches the status check. The status name must be a
            // PlaylistStatus constant, and only ERROR_EXPANDING changes anything.
            if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865151_12df5213eb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            // ensure the refresh indicator isn't spinning forever
                            stopRefreshProgress();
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
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Updates the controls from playback broadcasts, but only while the service plays this
     * playlist. State changes set the buttons, blinking and time, and also redraw the list
     * highlight. Position, now-playing text and error broadcasts update the time and title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // ignore broadcasts while another playlist is playing
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button before audio starts and resets the time to
                    // "0:00".
                    case Preparing: {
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
                    }

                    // On stop, the title is cleared unless it already shows the no_track string.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    }

                    // refreshPlaybackUi restarts the one-second progress loop for the playing
                    // track.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        break;
                    }

                    // While paused, the pause button is replaced by play and the time blinks.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();

                        break;
                    }

                    default:
                        break;
                }

                // Every state change redraws the list so the current-track highlight matches the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // update highlight location
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar and the time follow the position from the broadcast, which defaults
                // to 0 when missing.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);

                    // update scrub bar and timer position
                    seekBar.setProgress(seekPosition);

                    String position = TimeFormatter.format(seekPosition);
                    setTimeText(position);
                } else {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    String position = TimeFormatter.format(seekPosition);
                    setTimeText(position);
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows the no_track string. While stopped, new text is cleared
                // instead, unless the title already shows no_track.
                String title = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        // clear the text while stopped unless it already shows no track
                        if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                setTrackTitle(title);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the track title.
                String message = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // brings the cache state of the playlist items in line with the cached files and the player
    final class CacheSyncTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Read by every step of the task; it must be set before execute.
         */
        Shoutcastradio_1608865151_12df5213eb activity;

        @Override
        protected Object doInBackground(Object[] objects) {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            // Work happens only when both the playlist and the cache service are available;
            // otherwise the result stays false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean useFiles = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();

                // With the playback service connected, cache flags are reconciled and playback
                // states are also updated. If this playlist is not playing, AudioItem.empty()
                // stands in for the current item, so no row is treated as the current track.
                if (activity.audioService != null) {
                    boolean isPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        final String uri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentItem);

                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem item = activity.audioCacheService.getItem(uri);

                            // A cached item whose file is gone, or with file use disabled, loses
                            // its complete flag. A DOWNLOADED item becomes complete if its file
                            // exists, and NONE otherwise.
                            if (item.cached) {
                                // drop the cached flag when the file is gone
                                if (!(useFiles && activity.cacheFileExists(item.fileName))) {
                                    activity.audioCacheService.setComplete(uri, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (useFiles && activity.cacheFileExists(item.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            final CacheItem.CacheState cacheState = item.state;

                            // restart queued downloads
                            if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isPlaying || !isCurrentTrack)) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current track's cache state follows the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. Any other service state
                        // skips the row.
                        if (isPlaying && isCurrentTrack) {
                            AudioCacheService service;
                            CacheItem.CacheState state;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    service = activity.audioCacheService;
                                    state = CacheItem.CacheState.STREAMING;
                                } else {
                                    service = activity.audioCacheService;
                                    state = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                service = activity.audioCacheService;
                                state = CacheItem.CacheState.PAUSED;
                            }
                            service.setState(uri, state);
                            changed = true;
                        }
                    }
                } else {
                    // Without the playback service, only the cached-file flags are reconciled, by
                    // the same rules as above.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;

                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem item = activity.audioCacheService.getItem(uri);
                            if (item.cached) {
                                if (useFiles && activity.cacheFileExists(item.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setComplete(uri, false);
                            } else {
                                if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (useFiles && activity.cacheFileExists(item.fileName)) {
                                    activity.audioCacheService.setComplete(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            Boolean changed = (Boolean) resultObj;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    // update highlight location
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
