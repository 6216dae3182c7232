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
 * The activity is its own click listener for the transport buttons, and also the track-click and
 * context-menu listener of the PlaylistAdapter that refreshPlaylistView creates, passing this
 * activity for three of its arguments.
 */
public class Shoutcastradio_1608869216_3db22ef2c1 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Static, so it is shared by every instance of this activity; shouldShowAds asks it whether
     * ads are enabled.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Set only when audioConnection connects and cleared in onDestroy; until then it is null, so
     * the code that uses it tests for null first.
     */
    private AudioService audioService;
    /**
     * Null until cacheConnection connects; the cache actions in onContextItemSelected then fall
     * back to starting AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private PlaylistLoader cacheInfo;
    /**
     * Each receiver is non-null only between onStart and onStop; the null checks in onStart keep a
     * receiver from being registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Set when a configuration-change instance is being retained and reset in onPause.
     */
    private boolean retainingConfig;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last value given to setStatusText, kept even when the title view is missing so
     * onSaveInstanceState can store it and the audio receiver can compare it with the no_track
     * string.
     */
    private String statusText;
    /**
     * Theme id from ThemeHelper, read once in onCreate while still -1; the share actions pass it
     * to ThemeHelper.getThemeName for their fallback text.
     */
    int currentIndex = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) waiting on a rationale dialog, the
     * write-settings screen or a permission result; -1 means nothing is pending. The same number
     * doubles as the permission request code.
     */
    private int pendingRequestType = -1;
    /**
     * Playlist position paired with pendingRequestType; the two are set together and reset to -1
     * together.
     */
    private int pendingTrackIndex = -1;

    /**
     * The playlist this screen shows; the service connection and the playlist receiver may replace
     * it with the service's or the manager's copy.
     */
    private Playlist playlist;

    /**
     * Read from PodcastPreferences each time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM; // the type of player we're using

    private Toast toast = null;

    /**
     * Created in onCreate; saveListPosition and restoreListPosition use it to persist the scroll
     * position across visits.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private int toolbarColor;

    /**
     * Overwritten by applyThemeColors from its argument or from the toolbar theme; it keeps this
     * initial value only when neither supplies a color.
     */
    private int primaryColor = -536870913; // foreground color
    /**
     * Computed by applyThemeColors from the toolbar theme, falling back to primaryColor.
     */
    private int accentColor = -536870913; // accent color
    /**
     * Found lazily by setStatusText; set to null in onStop and playTrack so the next lookup
     * happens again and updateUi rewrites the now-playing text.
     */
    private TextView trackTitleView;
    /**
     * Looked up in resetProgress and cleared in onStop; the progress code moves the bar only while
     * it is non-null.
     */
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * True from onServiceConnected until onServiceDisconnected or until onStop unbinds.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called so onStart does not bind again while a connection is still
     * pending; onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate both the context menu entries in onCreateTrackContextMenu and their
     * handling in onContextItemSelected, so both places read the same flag for each action.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    /**
     * showShareContextItem controls the per-track share entry, showShareOption the share action in
     * the options menu.
     */
    private boolean showShareContextItem = true;
    private boolean showShareOption = true;

    /**
     * Toggled on each blink tick; the value before toggling decides whether the time is shown on
     * that tick.
     */
    private boolean timeVisible = false;

    /**
     * Created on the thread that builds the activity, so posting to it moves dialog changes from
     * task callbacks onto that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Whether the track arrays need the playlist manager; it selects between building the playlist
     * directly in onCreate and the load, expand and save paths, and onStop and onRestart act only
     * when it is true.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; it is saved and restored across recreation.
     */
    private boolean needRefreshAction;
    /**
     * When true, the first track is played once both the playlist and the service are ready; it is
     * cleared after one attempt.
     */
    private boolean autoPlayFirst;
    /**
     * Track index from the launching intent's AutoPlayTrack extra; it is played once, by whichever
     * of onServiceConnected or refreshPlaylistView first runs with both playlist and service set,
     * then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Inflated in onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved and restored so a recreated dialog reopens at
     * the same place.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track-info dialog; setTrackInfo fills them and they are saved with the
     * instance state so a recreated dialog shows the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched for dialog 3; saved as a parcelable so the fetch can
     * start again after recreation, and cleared once results are shown or the fetch is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task, kept so that cancelling dialog 3 or destroying the activity can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI compared by isNewBadHtml: a live stream whose URI equals it skips the metadata request
     * and shows empty info. It is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True while the track-info dialog is meant to be visible; its OK and cancel handlers clear
     * it, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Refresh item found in onCreateOptionsMenu; null when the menu is not built yet or has no
     * refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was requested before the menu existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean startProgressWhenReady;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Connection for the audio service; onStart and playTrack bind with it and onStop unbinds it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Adopts the bound service, then reconciles playlists: if the service holds a matching
        // non-empty playlist, the activity switches to that copy so indexes and states agree with
        // what is playing; if the service has none or an empty one, it receives ours. Finally it
        // plays a track requested by the launching intent or, if asked, the first track.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // serviceRef.get() can yield null, which is why the following blocks test audioService
            // again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateUi();
            // A paused service on this playlist gets a blinking time, the same as the Paused
            // broadcast produces.
            if (audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or absent service playlist counts as the service knowing nothing, so
                // ours is installed; a non-empty one that does not match is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        // The service has an expanded copy of our saved playlist.
                        // Replace our playlist.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            // The adapter is pointed at the adopted object so the list and the
                            // activity share one playlist.
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service knows nothing about our current playlist. Load it.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A requested track is played only when the service is stopped or paused on
                // another playlist, so a track of this playlist that is already playing or paused
                // is not restarted; either way both auto-play requests are consumed.
                if (autoPlayTrack >= 0) {
                    // The user selected an item in the notification window. Play it.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    // Returning here skips autoPlayFirst, so an explicit track request wins over
                    // playing the first track.
                    return;
                }
                if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last value until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Fills cacheService and loads the saved cache index into it, first the shared data file
        // and then this activity's own file merged in on top of it.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            // Load cached items information into memory
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608869216_3db22ef2c1_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheInfo = null;
        }
    };

    // Runnable to blink the time
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        // Each tick flips the time label between visible and invisible; timeVisible starts false,
        // so the first tick hides it. BlinkTimer is started by startTimeBlink and stopped by
        // stopTimeBlink and onDestroy.
        @Override
        public final void run() {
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

    // Runnable to update the progress seek bar and time
    private TextView timeCurrentView;
    /**
     * Writes the service position to the seek bar and time label, then reposts itself one second
     * later while the service is playing, so the loop ends by itself after a pause or stop. A
     * position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Without a service there is nothing to read and no repost, which also ends the loop.
            if (audioService == null) return;
            int pos;
            if (seekBar != null) {
                pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    seekBar.setProgress(pos);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Check again in a second
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Check again in a second
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Refreshes the status line, time label and play/pause buttons from the service, but only when
     * the service is playing this screen's playlist; otherwise every control keeps its current
     * state.
     */
    private void updateUi() {
        if (audioService == null || ! isPlayingThisPlaylist()) {
            return;
        }
        if (audioService.hasTrack()) {
            // The title is rewritten only when the cached view was dropped by onStop or playTrack,
            // that is right after a track is started from here or when the screen comes back.
            if (trackTitleView == null) {
                setStatusText(audioService.getNowPlayingText());
            }
            int pos = audioService.getPosition();
            if (pos != -1) {
                setTimeText(TimeFormatter.format(pos));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                // Starts progressUpdater, which then keeps itself going each second while playback
                // lasts.
                if (timeCurrentView != null) {
                    // Check back after a full second
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayControls(audioService.isPlaying());
    }

    /**
     * Asks the playlist manager service to write the playlist to its JSON file. The playlist
     * itself travels through the manager's static setCurrentPlaylist, so that call must come
     * before startService; the file name is the only extra. The manager answers with
     * PLAYLIST_SAVED, which the receiver ignores.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.SAVE",
                null, Shoutcastradio_1608869216_3db22ef2c1.this, Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869216_3db22ef2c1_playlist.json");
        Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds share text for an item: the title, then album, genre and year inside parentheses
     * joined by commas, then the URI for a live stream; with no title the URI alone is used. For
     * title "Song", no album, genre "Jazz" and year "1999" the inner text is "Song (Jazz, 1999)".
     * The result is always wrapped in the listening_to string resource.
     */
    private String formatTrackText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String genre = item.genre;
                String year = item.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasGenre = (genre != null) && (genre.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Parentheses appear only if at least one detail is present, so a bare title gets
                // no empty "()".
                if (hasAlbum || hasGenre || hasYear) {
                    trackText = item.title + " (";
                    if (hasAlbum) {
                        trackText = trackText + album;
                        if (hasGenre) {
                            trackText = trackText + ", " + genre;
                        }
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasGenre) {
                        trackText = trackText + genre;
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasYear) {
                        trackText = trackText + year;
                    }
                    trackText = trackText + ")";
                } else {
                    trackText = item.title;
                }
                // item.type must be non-null here; a live stream titled "News" with URI u yields
                // "News u".
                if (item.type.isLiveStream()) {
                    if (trackText.length() > 0) {
                        trackText = trackText + " ";
                    }
                    trackText = trackText + item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                trackText = item.uri;
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, accepting a copy no older than
     * maxAgeMillis; onCreate passes 0 when track info is being restored. The outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.LOAD",
                null, Shoutcastradio_1608869216_3db22ef2c1.this, Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869216_3db22ef2c1_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called with the fetched metadata; it clears the task and pending item first so a later
     * onSaveInstanceState does not store a finished request, then posts the dialog swap to handler
     * so it runs on the activity's thread.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so onCreateDialog
                    // builds a fresh one next time, and the track-info dialog then takes its
                    // place.
                    removeDialog(3);
                    setTrackInfo(item, info);
                    // A newly shown item always opens at the top of its text.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // Fill the track info fields from the item and the Shoutcast stream info
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // StreamInfo.empty() is compared by reference, so only that exact instance counts as no
        // data. With song title "Song", the title becomes the item title, a blank line, then
        // "Song". The stream block lists status, current and unique listeners, peak, maximum and
        // bitrate, one per line.
        if ((info != null) && (info != StreamInfo.empty())) {
            final String NEWLINE = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + NEWLINE + NEWLINE + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            String status = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            String listeners = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + NEWLINE;
            String peak = getString(R.string.metadata_peak_listeners, info.peakListeners) + NEWLINE;
            String max = getString(R.string.metadata_max_listeners, info.maxListeners) + NEWLINE;
            String bitrate = getString(R.string.metadata_bitrate, info.bitrate);
            trackInfoShoutcast = status + NEWLINE + listeners + peak + max + bitrate;
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked in both branches, so onPrepareDialog hides those
        // three sections for every track.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, persists it under PLAYLIST_MODE, and toasts the text when one is given;
     * the options-menu paths pass null and so change the mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name; commit writes synchronously before returning.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    /**
     * Same pattern as setShuffleMode, but the service is told through setRepeatMode and the value
     * goes under REPEAT_MODE. Playlists arriving through PlaylistManagerReceiver are reset to OFF
     * regardless of this saved value.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the button id it receives;
     * dismissing the dialog with back goes to cancelListener instead.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener);
        AlertDialog dlg = dlgBuilder.create();
        dlg.show();
    }

    /**
     * show means playing: the pause button replaces the play button. It is forced false when the
     * service is playing some other playlist, so this screen then offers play.
     */
    private void updatePlayControls(boolean show) {
        show = show && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether a cached file path points to an existing file
    private boolean isCachedFileOnDisk(String path) {
        // Returns false without a bound cache service or with a null or empty path; otherwise
        // checks that the path resolved by the cache service names an existing file.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getPath(path)).exists();
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null URI counts as new.
     */
    private boolean isNewBadHtml(String badHtml) {
        return (badHtml != null) && !badHtml.equals(lastBadHtml);
    }

    /**
     * Second permission step for setting a sound: runtime write access to external storage. When
     * already granted it sets the sound at once; otherwise it requests the permission, first
     * showing a rationale dialog if the user denied it before. requestType is used as the
     * permission request code, so onRequestPermissionsResult can map the answer back to the sound
     * type.
     */
    private void setSoundWithPermission(int requestType, int trackIndex) {
        // Recorded before any dialog, because the answer arrives later in
        // onRequestPermissionsResult or the dialog handlers, which read these fields.
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The user has previously denied the request. Show them a dialog explaining why we need the permission.
                String promptText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the pending field as the request code; it still holds
                                // requestType unless the user cancelled in between.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869216_3db22ef2c1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Declining clears the pending request so a later result cannot
                                // act on a stale track.
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(promptText, listener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // Permission has already been granted
            switch (requestType) {
                // A type other than 1, 2 or 3 sets nothing but still clears the pending request
                // below.
                case 1:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Reuses one Toast so repeated toggles replace the visible text instead of queuing several
     * toasts; null or empty text shows nothing.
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
     * Looks the label up lazily and does nothing when the layout has none.
     */
    private void setTimeText(String value) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }

    /**
     * trackRowColor -1 means take the color from the toolbar theme; any other value is used
     * directly. Play, pause and stop icons are tinted with SRC_IN, which keeps each icon's shape
     * and replaces its color, and the title and time texts get the same color.
     */
    private void applyThemeColors(int trackRowColor) {
        int iColorIndx = 0;
        if (trackRowColor == -1) {
            iColorIndx = ThemeUtils.resolveThemeAttr(this,
                    R.attr.toolbar_theme);
            // A zero attribute lookup leaves primaryColor at its previous value.
            if (iColorIndx != 0) {
                trackRowColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, iColorIndx));
                primaryColor = trackRowColor;
            }
        } else {
            primaryColor = trackRowColor;
        }
        accentColor = primaryColor;
        iColorIndx = ThemeUtils.resolveThemeAttr(this,
                R.attr.toolbar_theme);
        if (iColorIndx != 0) {
            // accentColor falls back to primaryColor when the themed context supplies no color.
            accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, iColorIndx), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First permission step, used when system settings cannot yet be written: after a confirm
     * dialog it opens the system screen that lets this package modify settings, with request code
     * 50. onActivityResult checks code 50 and, if writing is now allowed, continues with
     * setSoundWithPermission for the pending track.
     */
    private void askWriteSettingsPermission(int requestType, final int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, 50);
                        break;
                    }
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
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        };
        String promptText = getString(R.string.write_settings_permission_request);
        showConfirmDialog(promptText, listener, cancelListener);
    }

    /**
     * Stores the value even when the view is missing, so it survives in the saved state and can be
     * written once the view is found.
     */
    private void setStatusText(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Makes trackIndex current, hands the playlist to the service and sends it a play intent for
     * that index. startService keeps the service running after the activity unbinds. If the
     * service is not bound yet, a bind is started with the same intent and the UI refresh waits
     * for onServiceConnected.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read from the adapter, so the RecyclerView must already have one; without an
        // item or a service nothing is played.
        AudioItem audioItem = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes the next updateUi write the now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                // The activity will update the UI when the service is connected.
                return;
            }
            // The activity can update its UI now.
            updateUi();
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, an item that is not a
     * live stream, and telephony for ringtones. Each failure shows a long toast; success hands the
     * item, its folder and the RingtoneManager type to SetRingtoneService, whose result broadcast
     * reaches SetRingtoneReceiver.
     */
    private void setTrackAsSound(int trackIndex, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // The selected item is a live stream.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (! hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // The user must have telephony to set the ringtone. This is probably a WiFi-only tablet.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Create a service intent to update the ringtone in the background.
                        Intent intent = new Intent(Shoutcastradio_1608869216_3db22ef2c1.this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not available. Not much we can do.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to label strings; any other type throws
     * IllegalArgumentException. Callers in this activity pass only those three constants.
     */
    private String soundTypeLabel(int type) {
        int labelResId; // the resource ID of the type label
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(labelResId);
    }

    /**
     * Stopping also forces the label visible so a blink cannot leave it hidden; without a known
     * time label nothing is stopped.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Zeroes the seek bar and shows 0:00; the Stopped broadcast uses it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    // Sync the audio service with a newly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Gives the service a freshly loaded playlist while keeping its current track. If the
        // service holds a playlist that is not identical to the activity's but matches the new
        // one, the current index is carried over: the service's index when it still points at the
        // playing item, otherwise the playing item's position in the new list, found by item and
        // then by URI. The playback state is copied too.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        // A playlist that matches neither is playing, so the service keeps it and
                        // the new list is not installed.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service index is 4 while the playing item now sits at 6 in the
                    // new list; areSame fails, indexOf returns 6 and 6 becomes current.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service has no playlist at all, so the new list is simply
            // installed.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Returns "radio_event", the lower-cased type word with a suffix.
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Preferences file opened by a fixed name, so it is shared with any code that opens the same
     * name; it holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Takes the shuffle mode from the activity's playlist, else from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to 0 when none was saved; uses the
     * activity-private preferences from getPreferences.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first completely visible row, or 0 when no row is completely visible, together
     * with the playlist's state name and current index; playbackState must be non-null whenever a
     * playlist exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * True only when both service and playlist exist and the service's playlist matches this one;
     * most UI updates and the audio receiver are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the fully mounted state counts; read-only or absent storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Override points for AndromoActivity

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Delegates to the shared adHelper with the argument "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Loads the content ad into the same container that onCreate fills.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * backgroundColor -1 leaves the controls' background alone; the foreground color is always
     * passed on, where -1 means use the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    /**
     * 50 is the code askWriteSettingsPermission starts the settings screen with. The sound request
     * continues only if one is still pending and writing is now allowed; a refusal clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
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
     * Handles the transport and mode buttons. Play, pause and stop go to the service as intents
     * and do nothing while it is not bound.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            // Play resends the whole playlist first, so pressing play here takes over from another
            // playlist; the index sent is the current one, or 0 without a playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);
                eventName();
                getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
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
            // When this playlist is playing, previous and next are left to the service; otherwise
            // only the local current index moves and the list is redrawn so the highlight follows.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if(playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
            final Playlist.ShuffleMode mode = getPlaylistMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
            // starts from OFF.
            Playlist.RepeatMode newMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF; // the current repeat mode
            switch (newMode) {
                case OFF: // Repeat is off. Set mode to repeat the current song.
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK: // Repeat current song. Set mode to repeat all songs.
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS: // Repeat all songs. Set mode to repeat off.
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row tap: negative positions are ignored and any other position plays at once.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        eventName();
        getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
    }

    // Add menu items and title to the context menu
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Item ids carry the playlist position and group ids the action: 6 info, 1 ringtone, 2
        // notification, 3 alarm, 4 share; onContextItemSelected decodes the same numbers. Nothing
        // is added for an invalid position.
        AudioItem item;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the item exists; the sound and share entries
                // depend on their flags alone.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also requires telephony, matching the check in setTrackAsSound.
            if (canSetRingtone && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareContextItem) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Context menu items encode their action in the group id and the playlist position in the item
     * id. onCreateTrackContextMenu and this method must agree on both.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            // No position specified
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // For each sound group, write-settings access is asked for first when missing, then
            // storage permission; the group number becomes the request type, so it must stay 1, 2
            // or 3.
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    } else {
                        askWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (canSetNotificationSound) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    } else {
                        askWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (canSetAlarmSound) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    } else {
                        askWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (showShareContextItem) {
                    String text = null;
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            text = formatTrackText(audioItem);
                            // The theme-name fallback applies only if the formatted text is empty.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, currentIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // onPrepareDialog for dialog 3 reads pendingTrackItem to start the
                        // metadata fetch, so it must be set before showDialog.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                // Groups 11 to 19 are cache and playback actions on a single row; any other group
                // goes to the superclass.
                switch (item.getGroupId()) {
                    case 11:
                        // Cache the track and play it once it has been downloaded
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            // Only downloadable items that are not live streams can be cached.
                            if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // PendingIntents whose intents differ only in extras and share a
                                // request code are the same token, so each PendingIntent here
                                // takes a fresh code from RequestCodes.next() to keep its own
                                // extras.
                                int requestCode = RequestCodes.next(); // the cache request code
                                Playlist pl = playlist; // playlist to cache
                                String title = audioItem.title; // display title while caching
                                // Fired after the download, this intent tells AudioService to play
                                // this position of the playlist with this id; the embedded load
                                // intent lets the service reload the playlist from its JSON file
                                // itself.
                                Intent autoplayIntent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                        null,
                                        Shoutcastradio_1608869216_3db22ef2c1.this,
                                        AudioService.class);
                                autoplayIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
                                autoplayIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                                if (pl != null) {
                                    autoplayIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", pl.id);
                                }
                                autoplayIntent.putExtra(
                                        "com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getActionPrefix());
                                if ((title != null) && ! title.isEmpty()) {
                                    autoplayIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                                }
                                // Tell the audio service how to load the playlist later
                                Intent playlistManagerIntent = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1608869216_3db22ef2c1_playlist.json");
                                PendingIntent playlistIntent = PendingIntent.getService(
                                        this,
                                        RequestCodes.next(),
                                        playlistManagerIntent,
                                        0);
                                autoplayIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
                                PendingIntent autoplayPendingIntent = PendingIntent.getService(
                                        this,
                                        requestCode,
                                        autoplayIntent,
                                        0);
                                if (autoplayPendingIntent != null) {
                                    // When the cache service is bound the request goes straight to
                                    // it; otherwise the service is started with the same URI,
                                    // autoplay flag and PendingIntent as extras.
                                    if (cacheService != null) {
                                        cacheService.requestDownload(audioItem.uri, false, true, autoplayPendingIntent);
                                    } else {
                                        // The cache service has not been started yet
                                        Intent cacheIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
                                        startService(cacheIntent);
                                    }
                                    eventName();
                                    getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        // Download without auto-play, by direct call when bound or by starting the
                        // service otherwise.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (cacheService == null) {
                                    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    cacheService.download(audioItem.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        // This delete needs the bound cache service; without it group 13 does
                        // nothing, while group 19 falls back to an intent.
                        if ((playlist != null) && (cacheService != null)) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        // Groups 14 and 15 both just play the row.
                        playTrack(position);
                        eventName();
                        getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
                        break;
                    case 16:
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service is playing.
                        if ((audioService != null) && (playlist != null) &&
                                playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // Pausing the playlist item that is playing
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                        break;
                    case 17:
                        if ((audioService != null) && (playlist != null) &&
                                playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // Stopping the playlist item that is playing
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                        break;
                    case 18:
                        if ((audioService != null) && (playlist != null)) {
                            boolean notifyDataSetChanged = false; // whether to signal adapter to redraw view
                            // Resets a row's download: the current track is stopped first, then
                            // the cache progress is zeroed; the list is redrawn only when
                            // something changed, which needs the cache service unless playback was
                            // stopped.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                // Stopping playlist (if playing) before resuming download
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stopPlayback();
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                }
                                notifyDataSetChanged = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                notifyDataSetChanged = true;
                            }
                            if (notifyDataSetChanged) {
                                // Tell the adapter to redraw the view in the correct color
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (cacheService == null) {
                                    // Without the bound cache service, the delete is sent as a
                                    // DELETE intent.
                                    Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                } else {
                                    cacheService.delete(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        return true;
    }

    /**
     * Builds the screen in order: controls, list, restored state, then the playlist. When the
     * playlist manager is idle, an expandable playlist is loaded from its saved file while a fixed
     * one is built straight from the track arrays; when the manager is busy, its result comes
     * later through the receiver registered in onStart, and only the refresh spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
        // The stub is turned into the radio controls; NO_ID keeps the inflated layout's own id,
        // and the control ids inside it, such as play, pause and stop, are looked up just after.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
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
        // Tells the RecyclerView that content changes do not change its own size, so it need not
        // remeasure itself for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // currentIndex is -1 on a new instance, so the theme id is read once here.
        if (currentIndex == -1) {
            currentIndex = ThemeHelper.getThemeId(this);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // The keys read here must match those written by onSaveInstanceState.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending item means a metadata fetch was running, which also counts as
            // restoring track info.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setStatusText writes the restored text into the title view at once.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is acted on later, once both the playlist and the service exist.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        if (!Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.isActive(this)) {
            // Whether the track arrays need expansion decides which path builds the playlist.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869216_3db22ef2c1_track_types,
                    R.array.Shoutcastradio_1608869216_3db22ef2c1_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload a saved playlist up to a day old, unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A fixed playlist is assembled synchronously from the four parallel resource
                // arrays, so the list can be shown at once without the manager.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.path = "Shoutcastradio_1608869216_3db22ef2c1/radio_playlist_100";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_files,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_titles,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_descriptions,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_types);
                resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                // getPlaylistMode sees no playlist yet here, so it asks the service or defaults to
                // SEQUENTIAL.
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start computes the flags; a recreated activity keeps the restored ones.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_types,
                        R.array.Shoutcastradio_1608869216_3db22ef2c1_track_files);
            }
            if (Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyThemeColors to take the foreground color from the theme.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 shows track info and 3 is an indeterminate progress shown while metadata
     * is fetched. The OK and cancel handlers of dialog 2 both clear showingTrackInfo so it is not
     * restored later.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and removes the dialog
                // so a later request rebuilds it; with no task running the cancel does nothing
                // more.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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

    // Build the options menu, using the given MenuInflater
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is forced into the action bar or removed; the refresh item is kept only
        // when needRefreshAction is set, and a spinner requested before the menu existed is
        // started now.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareOption) {
            final MenuItem shareItem = menu.findItem(R.id.share);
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels the metadata fetch and stops the blinker so neither keeps working for a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        timeBlinker.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Repeat items need a playlist and report the item as handled; shuffle items always apply but
     * leave returnStatus false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode = null;
        Playlist.RepeatMode repeatMode = null;
        String value = null;
        boolean returnStatus = false;

        Intent intent;
        int i = item.getItemId(); // the menu item ID
        if (i == R.id.repeat_mode_off) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, value);
                returnStatus = true;
            }
        } else if (i == R.id.repeat_mode_single) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, value);
                returnStatus = true;
            }
        } else if (i == R.id.repeat_mode_all) {
            if (playlist != null) {
                repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, value);
                returnStatus = true;
            }
        } else if (i == R.id.shuffle_mode_off) {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, value);
        } else if (i == R.id.shuffle_mode_on) {
            shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, value);
        } else if (i == R.id.share) {
            // The share text prefers the service's now-playing text, unless it is the no_track
            // placeholder, plus the stream URI for live streams; otherwise it formats the
            // playlist's current item, and finally it falls back to the theme name.
            String name; // the current track name
            String description; // the current track URI
            String text = ""; // the share text
            if ((audioService != null) && audioService.hasTrack()) {
                name = audioService.getNowPlayingText();
                if ((name != null) &&
                        (name.length() > 0) &&
                        !name.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, name);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if ((audioItem != null) && audioItem.type.isLiveStream()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    description = audioItem.uri;
                    text = text + description;
                }
            } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                text = formatTrackText(playlist.getCurrentItem());
            }
            if (text.length() == 0) {
                text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, currentIndex));
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(sendIntent);
            returnStatus = true;
        } else if (i == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            returnStatus = true;
        } else if (i == R.id.refresh) {
            // The list position is saved before the refresh so restoreListPosition can return to
            // it when the expanded playlist is shown.
            saveListPosition();
            expandPlaylist();
            eventName();
            getString(R.string.Shoutcastradio_1608869216_3db22ef2c1_activity_title);
            returnStatus = true;
        } else if (i == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null,
                        Shoutcastradio_1608869216_3db22ef2c1.this, audioService.getClass());
                startService(intent);
            }
            returnStatus = true;
        }
        return returnStatus || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause, so it is stored even if the activity never reaches
     * onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally empty.
    }

    /**
     * For dialog 2 each optional section's heading, divider and text are shown only when the
     * matching field has text. For dialog 3 the metadata fetch starts here, so preparing the
     * dialog again with a pending item starts a new request.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fill in custom fields
                if (showingTrackInfo && (trackInfoView != null)) {
                    // Add title to dialog layout
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        String title;
                        // A missing or empty title shows the track_has_no_title string instead.
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(title);
                    }
                    // Add artist to dialog layout
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    // Add album to dialog layout
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    // Add year to dialog layout
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    // Add Shoutcast to dialog layout
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    // Add description to dialog layout
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Without the delay, setting the scroll position has no effect.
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // Live streams ask the stream server for metadata, assets are read through a file
                // descriptor, and any other item is fetched remotely; each path stores its task in
                // trackInfoTask for cancelling.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A URI equal to lastBadHtml is not requested again and shows empty info
                        // at once.
                        if (isNewBadHtml(item.uri)) {
                            // Request metadata from Shoutcast
                            pendingTrackItem = item;
                            StreamInfoTask streamTask = new StreamInfoTask(new Shoutcastradio_1608869216_3db22ef2c1$15(this, item));
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            // The request has already been done and the page contains bad HTML.
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        Shoutcastradio_1608869216_3db22ef2c1$16 callback = new Shoutcastradio_1608869216_3db22ef2c1$16(this, item);
                        if (item.isAsset()) {
                            // Local asset
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                // The asset path is the playlist folder plus the URI; for folder
                                // "radio" and URI "a.mp3" it opens "radio/a.mp3", and with no
                                // folder the URI alone.
                                String resourceName = item.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                if ((audioFolder != null) && !"".equals(audioFolder)) {
                                    resourceName = audioFolder + '/' + resourceName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(resourceName);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            setTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Downloadable track
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed again.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound types passed by setSoundWithPermission; only a grant sets
     * the sound, for the pending track. The pending values are cleared for every code, including
     * those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    // Reload the playlist, if it is outdated
    @Override
    protected void onRestart() {
        // Runs only for expandable playlists: an EXPANDED status re-runs the expansion and skips
        // the load below.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Reload the playlist if the saved copy is more than a day old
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

    /**
     * Marks that a configuration change is retaining state; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back; the dialog's scroll offset is taken live from its
     * scroll view only while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Connect to the AudioService and register the broadcast receivers
    @Override
    public void onStart() {
        // Binds to AudioService and registers the three local receivers. LocalBroadcastManager
        // delivers only broadcasts sent inside this process. updateUi at the end does nothing
        // until the connection has set audioService.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if it is not running yet.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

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
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver,
                        filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(
                        playlistReceiver, filter);
            }
        }
        updateUi();
    }

    // Save the playlist, unbind the service and unregister the receivers
    @Override
    public void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding it,
        // cancels the cache sync, unbinds and unregisters, and drops cached views so they are
        // looked up again.
        super.onStop();

        if (playlistExpandable && (! Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding happens only after a completed bind; a bind still pending stays requested.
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

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Receives the ringtone service's success and error broadcasts; both branches leave the screen
     * unchanged.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // No feedback is shown for either result.
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Applies the playlist manager's results. Loaded and expanded playlists replace the
     * activity's, get repeat OFF and the current shuffle mode, are synced into the service and
     * shown; a failed load falls back to expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed against the old playlist before it is replaced: the service adopts the
                // new list only if it had none or was playing this screen's list.
                boolean play = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The loaded playlist is written back through savePlaylist before playback
                    // state is refreshed.
                    savePlaylist();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateUi();
                    if ((audioService != null) && isPlayingThisPlaylist() &&
                            (audioService.getState() ==
                                    AudioService.PlaybackState.Paused)) {
                        startTimeBlink();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load except that savePlaylist is not called, since
                // expandPlaylist asked the manager to save after expanding, and the refresh
                // spinner stops at the end.
                boolean play = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Ignore
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws on a name that is not a PlaylistStatus; only ERROR_EXPANDING
                    // acts, by stopping the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusValue);
                    switch (playlistStatus) {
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

    /**
     * Creates the adapter on first use and later only swaps in the new playlist, then restores the
     * scroll position and, once the service exists, plays a track requested by the launching
     * intent or the first track if asked. Both requests are consumed after one attempt.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1608869216_3db22ef2c1));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                // The user selected an item in the notification window. Play it.
                boolean tracksMatch = playlist.matches(audioService.getPlaylist());
                // Playback starts only when the service is stopped or paused on another list, so
                // an already playing or paused track of this list is kept.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !tracksMatch)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                // Play the first item.
                boolean tracksMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !tracksMatch)) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Asks the playlist manager to expand the track arrays into a full playlist. The template
     * playlist with path, modes and owner class goes through setCurrentPlaylist and the array
     * resource ids go as extras; SAVE_AFTER_EXPANDING makes the manager write the result to the
     * JSON file. The spinner started here stops on PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869216_3db22ef2c1.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608869216_3db22ef2c1/radio_playlist_100";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1608869216_3db22ef2c1_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869216_3db22ef2c1_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869216_3db22ef2c1_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869216_3db22ef2c1_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869216_3db22ef2c1_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869216_3db22ef2c1_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    // Reconciles the playlist items with the audio cache
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be set before execute; doInBackground reads the playlist and both services through
         * it.
         */
        Shoutcastradio_1608869216_3db22ef2c1 activity;

        /**
         * Walks every playlist row and aligns its cache entry with the files on disk and the
         * service. A row marked cached loses that mark unless file checks are enabled and the file
         * exists; a DOWNLOADED row becomes complete if its file exists, else NONE. Returns true
         * when any entry changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean dataSetChanged = false; // whether to signal adapter to redraw view
            if ((currentPlaylist != null) && (activity.cacheService != null)) {
                boolean verifyFiles = CacheSettings.isCacheEnabled(); // whether to check cached files on disk
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled(); // whether queued tracks are downloaded

                // With the service bound, rows left in PLAYING or STREAMING that are no longer
                // current become STOPPED, queued rows are downloaded when auto-download is on, and
                // the current row takes the service's streaming, playing or paused state.
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When another playlist is playing, rows are compared against
                    // AudioItem.empty() instead of the playing item.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size(); // number of playlist items
                    dataSetChanged = false;
                    // The loop checks isCancelled on each row, so the cancel in onStop ends it
                    // early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (!(verifyFiles && activity.isCachedFileOnDisk(cacheItem.fileName))) {
                                        activity.cacheService.setComplete(uri, false);
                                        dataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (verifyFiles && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        activity.cacheService.setComplete(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (autoDownload && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.download(audioItem.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING) ||
                                        (cacheState == CacheItem.CacheState.STREAMING)) &&
                                        (!playingThisPlaylist || !isCurrent)) {
                                    // The item is no longer the one playing. Reset its status.
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }
                            if (playingThisPlaylist && isCurrent) {
                                // Reconcile the playlist item's status to match the audio service's.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // Current but neither playing nor paused: the row's state
                                        // is left as is and not counted as a change.
                                        continue;
                                    }
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                dataSetChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run.
                    int size = activity.playlist.size(); // number of playlist items
                    dataSetChanged = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (verifyFiles && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        // A cached row whose file is verified needs no change and
                                        // is not counted.
                                        continue;
                                    }
                                    activity.cacheService.setComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (verifyFiles && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        activity.cacheService.setComplete(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                dataSetChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return dataSetChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws only if the task was not cancelled and reported a change.
            Boolean dataSetChanged = (Boolean) result; // whether to signal adapter to redraw view
            if (! isCancelled() && dataSetChanged && (activity.recyclerView != null)) {
                // Tell the adapter to redraw the view in the correct color
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mirrors AudioService broadcasts into the controls; every broadcast is ignored while the
     * service plays another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (! isPlayingThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action))
            {
                String playbackState;
                playbackState = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped clears the status text unless it already shows the no_track
                        // string.
                        resetProgress();
                        // Display play button
                        updatePlayControls(false);
                        stopTimeBlink();
                        if ((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    case Playing:
                        // Playing calls updateUi, which restarts the once-a-second progress loop.
                        updateUi();
                        updatePlayControls(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        // Display play button
                        updatePlayControls(false);
                        // Blink the time
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so the row states follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when missing.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text is replaced by no_track; while the service is stopped, any other text
                // is blanked unless the status already shows no_track.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if ((audioService != null) &&
                        (audioService.getState() ==
                                AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setStatusText(nowPlayingText);

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE"); // the error message
                // An error without a message leaves the status unchanged.
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * onReceive is empty, so every broadcast it gets is dropped.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /*
     * Start refresh animation on app menu refresh action button
     */
    private void startRefreshAnimation()
    {
        // Expands the refresh item's action view when the menu exists; otherwise only records the
        // request for onCreateOptionsMenu to start later.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /*
     * Stop refresh animation on app menu refresh action button
     */
    private void stopRefreshAnimation()
    {
        // Collapses the action view if present and always cancels any deferred start.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }
}
