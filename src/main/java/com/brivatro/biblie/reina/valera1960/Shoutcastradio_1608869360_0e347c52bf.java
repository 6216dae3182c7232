/*
 * Shows a list of audio tracks, mostly live streams, and plays them through a bound AudioService,
 * mirroring the service's state in play/pause buttons, a blinking elapsed-time view, a title line
 * and the list rows. The playlist either comes through a playlist manager service, which loads a
 * saved JSON copy or expands one from resource arrays, or is built here straight from those
 * arrays; PlaylistManagerReceiver adopts each result and reconciles it with whatever playlist the
 * audio service already holds. Local broadcast receivers for the audio, ringtone and playlist
 * services are registered in onStart and unregistered in onStop, paired with the service bind and
 * unbind. A per-track context menu opens a track-info dialog filled by background tasks, shares a
 * description, or sets the track as a system sound once the settings and storage permissions are
 * granted. Shuffle and repeat modes persist in named shared preferences, and the list scroll
 * position in this activity's own preferences.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Serves as the OnClickListener of the play, pause and stop buttons and as both PlaylistAdapter
 * listener interfaces; refreshList passes this instance three times when it builds the adapter, so
 * row taps arrive in onTrackClick and row context menus in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1608869360_0e347c52bf extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean defaultFlag = true;
    /**
     * Static, so one helper serves every instance of this screen; shouldShowAds asks it whether
     * ads are enabled for the key none.
     */
    private static AdHelper helper = new AdHelper();
    private int backgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even while the title view is absent; it is saved as
     * StatusText, restored in onCreate, and compared with the no_track string to decide whether a
     * stop clears the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Null until cacheServiceConnection connects; the cache actions below check it and, when it is
     * null, start AudioCacheService with an explicit intent instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Background pass that reconciles cache entries with files on disk; onStop cancels it and
     * drops the reference.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * Content view of the track-info dialog, inflated once when dialog 2 is first created;
     * onPrepareDialog fills its children and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog body; captured in onSaveInstanceState only while
     * the dialog shows, reapplied in onPrepareDialog by a posted scrollTo, and reset to 0 each
     * time fresh info arrives.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track-info dialog; setTrackInfo or the tag listener fill them, and they
     * travel through the instance bundle so a recreated activity can redraw the dialog without
     * fetching again.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 shows; it is parcelled into the
     * bundle, so after recreation onCreate treats the fetch as still pending and onPrepareDialog
     * starts a new task for it.
     */
    AudioItem gettingTrackInfo;
    /**
     * Task currently fetching track info; cancelled with interruption by the progress dialog's
     * cancel listener and by onDestroy, and cleared once results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isTrackChanged against a live stream's uri; when the two are equal no stream
     * query runs and the dialog opens with StreamInfo.empty().
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist the manager service must expand; only then
     * is the playlist loaded, saved in onStop and refreshed in onRestart through that service
     * rather than built in place.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once playlist and service both exist; onServiceConnected and
     * refreshList consume it and set it back to false.
     */
    private boolean pendingPlay;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set when the refresh animation is requested before the options menu has supplied a refresh
     * item; onCreateOptionsMenu starts the animation then, and the flag is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; onCreate sets it from whether the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be visible; onPrepareDialog fills dialog 2 only
     * when it is set, and both the OK button and cancel clear it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoader serviceHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate resolves it through ThemeHelper; the share actions use its theme name as
     * fallback text.
     */
    int toolbarTheme = -1;
    /**
     * -1 means no sound request is waiting. setAsSound and requestWriteSettingsPermission store
     * the context-menu group and track here, and every path that ends the request, by grant,
     * denial or cancel, resets both to -1.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the previous toast
     * instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Control tint set by applyTheme; secondaryColor starts as a copy of it and takes the themed
     * default when a toolbar theme resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true between onServiceConnected and unbind or disconnect; bindRequested
     * covers the gap after bindService until the connection arrives, and onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gate the ringtone, notification, alarm and share entries of the track context menu and the
     * matching handlers in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareContextAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of pinning it to the
     * toolbar.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Blink phase: true means the next tick makes the elapsed time visible again.
     */
    private boolean textBlinkOn = false;
    /**
     * Built during activity construction on the main thread, so runnables posted to it run on the
     * UI thread and may touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it is played at
     * most once, when playlist and service are both ready, and then reset.
     */
    private int autoPlayTrack = -1;
    /**
     * Binding callback for AudioService: on connect it stores the service, redraws the controls,
     * reconciles the service's playlist with this screen's, and then honours a pending autoplay
     * request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the bound service to return a ServiceBinder whose serviceRef holds
            // the AudioService.
            Shoutcastradio_1608869360_0e347c52bf.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608869360_0e347c52bf.this.serviceBound = true;
            // refreshPlayback reads audioService, so the field must be stored first.
            Shoutcastradio_1608869360_0e347c52bf.this.refreshPlayback();
            // Reconnecting to a paused session of this playlist resumes the blinking time display
            // that marks the paused state.
            if (Shoutcastradio_1608869360_0e347c52bf.this.audioService != null && Shoutcastradio_1608869360_0e347c52bf.this.isPlayingThisPlaylist()
                    && Shoutcastradio_1608869360_0e347c52bf.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608869360_0e347c52bf.this.startBlinking();
            }
            if (Shoutcastradio_1608869360_0e347c52bf.this.playlist != null && Shoutcastradio_1608869360_0e347c52bf.this.audioService != null) {
                Playlist servicePlaylist = Shoutcastradio_1608869360_0e347c52bf.this.audioService.getPlaylist();
                // A non-empty service playlist that matches this one replaces the local copy, so
                // the screen works with the service's own current index and state. Example: the
                // service is on track 4 of the same list while the freshly built local copy says
                // track 0; after the swap the screen holds the list whose index is 4.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Shoutcastradio_1608869360_0e347c52bf.this.playlist.matches(servicePlaylist)) {
                        Shoutcastradio_1608869360_0e347c52bf.this.playlist = servicePlaylist;
                        Shoutcastradio_1608869360_0e347c52bf.this.audioService.playerType = 3;
                        Shoutcastradio_1608869360_0e347c52bf.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1608869360_0e347c52bf.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1608869360_0e347c52bf.this.audioService.setPlaylist(Shoutcastradio_1608869360_0e347c52bf.this.playlist);
                    Shoutcastradio_1608869360_0e347c52bf.this.audioService.playerType = 3;
                    Shoutcastradio_1608869360_0e347c52bf.this.audioService.setAutoPlay(false);
                }
                // An autoPlayTrack request wins over pendingPlay and plays only when the service
                // is stopped, or paused on a different playlist, so an active session is not cut
                // off. Both requests are consumed either way, and the return skips the pendingPlay
                // branch.
                if (Shoutcastradio_1608869360_0e347c52bf.this.autoPlayTrack >= 0) {
                    if (Shoutcastradio_1608869360_0e347c52bf.this.audioService.isStopped() || (Shoutcastradio_1608869360_0e347c52bf.this.audioService.isPaused() && !Shoutcastradio_1608869360_0e347c52bf.this.playlist.matches(Shoutcastradio_1608869360_0e347c52bf.this.audioService.getPlaylist()))) {
                        Shoutcastradio_1608869360_0e347c52bf.this.playTrack(Shoutcastradio_1608869360_0e347c52bf.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608869360_0e347c52bf.this.autoPlayTrack = -1;
                    Shoutcastradio_1608869360_0e347c52bf.this.pendingPlay = false;
                    return;
                }
                // Unlike refreshList, this path starts track 0 without checking the service state.
                if (Shoutcastradio_1608869360_0e347c52bf.this.pendingPlay) {
                    Shoutcastradio_1608869360_0e347c52bf.this.playTrack(0);
                    Shoutcastradio_1608869360_0e347c52bf.this.pendingPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag drops; audioService keeps its old reference until onDestroy clears it.
            Shoutcastradio_1608869360_0e347c52bf.this.serviceBound = false;
        }
    };
    /**
     * Binding callback for AudioCacheService: stores the service, marks it bound, then calls
     * select with the shared cache file name before mergeFile with this screen's own cache file
     * name.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Shoutcastradio_1608869360_0e347c52bf.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1608869360_0e347c52bf.this.cacheBound = true;
            Shoutcastradio_1608869360_0e347c52bf.this.audioCacheService.select("audio_cache.dat");
            Shoutcastradio_1608869360_0e347c52bf.this.audioCacheService.mergeFile("Shoutcastradio_1608869360_0e347c52bf_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1608869360_0e347c52bf.this.cacheBound = false;
            // serviceHolder is dropped together with the cache binding.
            Shoutcastradio_1608869360_0e347c52bf.this.serviceHolder = null;
        }
    };
    // Toggles the elapsed time view on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608869360_0e347c52bf.this.currentTimeView != null) {
                TextView view;
                int visibility;
                // Using INVISIBLE keeps the view's space, so the controls do not shift on each blink.
                if (Shoutcastradio_1608869360_0e347c52bf.this.textBlinkOn) {
                    view = Shoutcastradio_1608869360_0e347c52bf.this.currentTimeView;
                    visibility = View.VISIBLE;
                } else {
                    view = Shoutcastradio_1608869360_0e347c52bf.this.currentTimeView;
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                // Flipping the phase after each tick alternates visible and invisible;
                // stopBlinking forces the view back to VISIBLE so the time is not left hidden.
                Shoutcastradio_1608869360_0e347c52bf.this.textBlinkOn = !Shoutcastradio_1608869360_0e347c52bf.this.textBlinkOn;
            }
        }
    });
    /**
     * Polls the service once a second while it plays. Each run shows the current position and
     * reposts itself only if isPlaying is still true, so the loop ends on its own after a pause or
     * stop. A position of -1 is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608869360_0e347c52bf.this.audioService != null) {
                if (Shoutcastradio_1608869360_0e347c52bf.this.seekBar != null) {
                    int position = Shoutcastradio_1608869360_0e347c52bf.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1608869360_0e347c52bf.this.seekBar.setProgress(position);
                        Shoutcastradio_1608869360_0e347c52bf.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1608869360_0e347c52bf.this.seekBar.setProgress(position);
                        Shoutcastradio_1608869360_0e347c52bf.this.setCurrentTime("0:00");
                    }
                    if (Shoutcastradio_1608869360_0e347c52bf.this.audioService.isPlaying()) {
                        Shoutcastradio_1608869360_0e347c52bf.this.seekBar.postDelayed(Shoutcastradio_1608869360_0e347c52bf.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text updates, and the repost goes through the
                // time view instead.
                int position = Shoutcastradio_1608869360_0e347c52bf.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1608869360_0e347c52bf.this.setCurrentTime(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1608869360_0e347c52bf.this.setCurrentTime("0:00");
                }
                if (Shoutcastradio_1608869360_0e347c52bf.this.audioService.isPlaying()) {
                    Shoutcastradio_1608869360_0e347c52bf.this.currentTimeView.postDelayed(Shoutcastradio_1608869360_0e347c52bf.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Redraws title, time and buttons from the service, but only while the service holds this
     * screen's playlist; otherwise the controls are left untouched. The title is rewritten only
     * when trackTitleView is null, which playTrack and onStop force so that the next refresh reads
     * the now-playing text again. A playing service with a time view also starts the one-second
     * progressUpdater loop.
     */
    private void refreshPlayback() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Saves through the playlist manager service: the playlist goes into the manager's static
     * shared slot first, then the SAVE action is started with the JSON file name in its extra.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869360_0e347c52bf_playlist.json");
        Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.setSharedPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Builds the share text for an item: the title followed by artist, album and year in
     * parentheses, the present parts separated by commas. Examples: artist A, album B, year 1999
     * gives Song (A, B, 1999); album B only gives Song (B); year only gives Song (1999); none of
     * them leaves Song.
     */
    private String describeItem(AudioItem item) {
        String trackText = "";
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
                    String text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            text = text + year;
                        }
                    } else {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    title = text + ")";
                }
                // Remote items also carry their uri, appended after a space.
                trackText = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackText = item.uri;
                }
            }
        }
        // The result is always wrapped in the listening_to string, even when trackText is empty.
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing maxage as the limit in
     * milliseconds; onCreate and onRestart pass 86,400,000 ms, which is 24 hours. The receiver
     * handles PLAYLIST_LOADED by adopting the shared playlist and PLAYLIST_NOT_LOADED by calling
     * expandPlaylist.
     */
    private void loadPlaylist(long maxage) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869360_0e347c52bf_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
        startService(intent);
    }

    /**
     * Finishes a stream-info fetch. The task fields are cleared at once so a later cancel does
     * nothing, and the dialog switch is posted to the UI-thread handler: progress dialog 3 is
     * removed entirely, so the next fetch rebuilds it, before the info fields are filled and
     * dialog 2 is shown scrolled to the top.
     */
    void showInfoDialog(final AudioItem item, final StreamInfo info) {
        this.trackInfoTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1608869360_0e347c52bf.this.removeDialog(3);
                    Shoutcastradio_1608869360_0e347c52bf.this.setTrackInfo(item, info);
                    Shoutcastradio_1608869360_0e347c52bf.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608869360_0e347c52bf.this.showingTrackInfo = true;
                    Shoutcastradio_1608869360_0e347c52bf.this.showDialog(2);
                    Shoutcastradio_1608869360_0e347c52bf.this.isTrackChanged(item.uri);
                }
            });
        }
    }

    /**
     * The mode goes to both the local playlist and the service's playlist, since the two can be
     * different objects, then is stored under PLAYLIST_MODE by enum name with a synchronous
     * commit. A toast appears only for a non-empty prompt; the options-menu paths pass null and
     * stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String prompt) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Same pattern as setShuffleMode, but the service takes the mode through setRepeatMode instead
     * of a field on its playlist, and the preference key is REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String prompt) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Fills the dialog fields for a live stream. Example: item title Morning and stream song Live
     * set give Morning, a blank line, then Live set. The stream block lists status (online when
     * status is not 0), current and unique listeners, peak, maximum and bitrate, one per line.
     * Artist, album and year are cleared so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcastText;
        // StreamInfo.empty() is compared by identity; only info other than that value adds the
        // stream block.
        if (info != null && info != StreamInfo.empty()) {
            String property = System.getProperty("line.separator");
            this.trackTitle = info.getSongTitle().length() > 0 ? item.title + property + property + info.getSongTitle()
                    : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(property)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.peakListeners))).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.maxListeners))).append(property)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackTitle = item.title;
            shoutcastText = "";
        }
        this.trackShoutcast = shoutcastText;
        this.trackArtist = "";
        this.trackAlbum = "";
        this.trackYear = "";
        this.trackDescription = item.description;
    }

    /**
     * One listener handles both buttons and tells them apart by the which argument; dismissing
     * with back goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when the service is playing this
     * screen's playlist; example: the service plays another playlist, isPlaying is true, yet play
     * stays visible here. Both buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the key is non-empty and the file at the cache
     * service's path for that key exists.
     */
    private boolean isFileCached(String cacheKey) {
        return this.audioCacheService != null && cacheKey != null && cacheKey.length() > 0
                && new File(this.audioCacheService.getPath(cacheKey)).exists();
    }

    /**
     * A null uri counts as unchanged, so a stream without a uri opens the dialog with empty stream
     * info.
     */
    private boolean isTrackChanged(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * requestCode is a context menu group: 1 ringtone, 2 notification, 3 alarm. It is also used as
     * the permission request code. The pair is stored first, so onRequestPermissionsResult and
     * onActivityResult can finish the job after the system prompt.
     */
    private void setAsSound(int requestCode, int trackIndex) {
        // The pair is stored before any prompt so the permission callbacks know which sound and
        // track to set.
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionTrack = trackIndex;
        // A result other than 0 (PERMISSION_GRANTED) means storage writes are not yet allowed.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the system suggests a rationale, this screen explains first; yes then requests
            // the permission with the stored group as request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any answer other than yes drops the pending request.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869360_0e347c52bf.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionRequest);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionRequest = -1;
                                Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionTrack = -1;
                    }
                });
                return;
            }
            // Otherwise the system prompt opens directly and the answer arrives in
            // onRequestPermissionsResult under the same code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Permission already held: the menu group maps to a sound type, 1 to 1, 2 to 2 and 3 to 4,
        // the values soundTypeName accepts.
        switch (requestCode) {
            case 1:
                setSoundFromTrack(trackIndex, 1);
                break;
            case 2:
                setSoundFromTrack(trackIndex, 2);
                break;
            case 3:
                setSoundFromTrack(trackIndex, 4);
                break;
            default:
                break;
        }
        // The request is finished here, so the pending pair is cleared.
        this.pendingPermissionRequest = -1;
        this.pendingPermissionTrack = -1;
    }

    /**
     * Replaces the service's playlist with a newly loaded copy of the same list without losing its
     * place. If the service holds a different playlist (matches false), it returns before
     * setPlaylist, so the other list stays. If the service has no playlist at all, the new one is
     * handed over as is.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service already holds the very playlist object shown here, index
                // reconciliation is skipped.
                if (!serviceList.isIdentical(this.playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    // Finds where the service's current item sits in the new list. Example: the
                    // service's index is 5 but the item there is not the one playing, so the
                    // playing item is looked up in the new list, first as an item, then by uri; if
                    // found at 3, the new list's index becomes 3. An invalid index leaves the new
                    // list's own index unchanged.
                    int currentIndex = serviceList.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem serviceItem = this.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentIndex = newPlaylist.indexOf(serviceItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes over the service's playback state.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // Reached both after reconciliation and when the service had no playlist at all.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * A color of -1 means take the toolbar theme's color; otherwise the given color is used.
     * secondaryColor starts as primary and takes the theme's value when a toolbar theme exists.
     * The primary color then tints play, pause and stop and colors the title and time text; views
     * absent from the layout are skipped.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                this.primaryColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            this.primaryColor = color;
        }
        this.secondaryColor = this.primaryColor;
        int themeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeId), this.primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(this.primaryColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Explains why write-settings access is needed. Yes opens the system screen that manages that
     * access for this package with request code 50, and onActivityResult re-checks
     * canWriteSettings and resumes setAsSound with the stored pair; no or cancel drops the
     * request.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionTrack = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        Shoutcastradio_1608869360_0e347c52bf.this.startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionRequest = -1;
                Shoutcastradio_1608869360_0e347c52bf.this.pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * The view is looked up on first use and cached; a missing view makes the call a no-op.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Plays a track through the service. The local index moves first so the playlist handed over
     * already points at it. Nothing is sent unless the adapter has an item at that index and the
     * service is present. The PLAY intent carries the index; trackTitleView is cleared so
     * refreshPlayback reads the new title. If the service is not bound, the same intent also binds
     * it and the connection callback redraws; otherwise the controls redraw at once.
     */
    private void playTrack(int track) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(track);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(track) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", track);
            startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlayback();
        }
    }

    /**
     * Checks in order: mounted storage, a playlist, a valid index, a non-live item and, for
     * ringtones only, a phone; each failure shows its own toast. On success SetRingtoneService
     * receives the item, the playlist folder and the sound type.
     */
    private void setSoundFromTrack(int trackIndex, int soundType) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Sound type 1 is the ringtone; a device reporting no phone type cannot take
                    // one.
                    if (!isPhoneAvailable() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still reaches
     * the instance bundle.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Maps a sound type to its display name: 1 ringtone, 2 notification sound, 4 alarm sound. Any
     * other value throws IllegalArgumentException; setSoundFromTrack is only called with 1, 2 or
     * 4.
     */
    private String soundTypeName(int soundType) {
        int resId;
        if (soundType != 4) {
            switch (soundType) {
                case 1:
                    resId = R.string.ringtone;
                    break;
                case 2:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Stops the timer and forces the time visible; with no time view cached nothing happens.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the fixed text radio_event.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resources through the manager service. A template with path,
     * automatic expand mode, current shuffle mode, repeat off and this class as owner goes into
     * the shared slot, and the EXPAND intent carries the ids of the files, titles, descriptions
     * and types arrays and asks for a save afterwards. The refresh animation runs until the
     * receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status, or onStop.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608869360_0e347c52bf/radio_playlist_105";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.setSharedPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869360_0e347c52bf_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869360_0e347c52bf_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869360_0e347c52bf_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869360_0e347c52bf_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608869360_0e347c52bf_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Resets seek bar and time to zero; used when playback stops.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Shows the current playlist: the adapter is created on the first call and gets the new
     * playlist on later ones, then the saved scroll position returns. With a service present, an
     * autoPlayTrack request is honoured before pendingPlay; each plays only when the service is
     * stopped, or paused on a different playlist. Without a playlist or service both requests stay
     * pending for onServiceConnected.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608869360_0e347c52bf));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreScroll();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                // Reads as stopped, or paused and not on this playlist; && binds tighter than ||.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingPlay) {
                    return;
                }
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            this.pendingPlay = false;
        }
    }

    /**
     * Preferences file named after AudioActivity, holding shuffle and repeat mode; scroll position
     * uses this activity's own preferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode from the local playlist first, then the service, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode;
        if (this.playlist != null) {
            mode = this.playlist.shuffleMode;
        } else if (this.audioService != null) {
            mode = this.audioService.getShuffleMode();
        } else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Scrolls to the list index saved by saveScroll, 0 if none was saved.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible (-1), plus the playlist's
     * playback state name and current index.
     */
    private void saveScroll() {
        if (this.layoutManager == null) {
            return;
        }
        int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putInt("listIndex", listIndex);
        if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playbackState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * True when the service's playlist matches this screen's; most UI updates and playback
     * broadcasts are ignored otherwise.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime check for writing system settings, so access is assumed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE reports false, and
     * that hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean isPhoneAvailable() {
        boolean available = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager == null) {
            return available;
        }
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            available = false;
        }
        return available;
    }

    /**
     * Compares against the MEDIA_MOUNTED state string.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise remembers the request
     * for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
        this.startProgressWhenReady = (this.refreshItem == null);
    }

    /**
     * Collapses the action view and cancels any remembered request.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Negative indexes from the adapter are ignored.
     */
    @Override
    public final void onTrackClick(int track) {
        if (track < 0) {
            return;
        }
        playTrack(track);
        getEventName();
        getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
    }

    /**
     * A background of -1 keeps the current control background; the text color goes to applyTheme,
     * where -1 means use the theme color.
     */
    @Override
    protected final void applyColors(int background, int textColor) {
        if (background != -1) {
            this.backgroundColor = background;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.backgroundColor);
            }
        }
        applyTheme(textColor);
    }

    /**
     * Builds a row's context menu. Each entry's item id is the track index and its group id the
     * action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share; onContextItemSelected reads
     * both back. A null item still gets the sound and share entries but no info entry.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int track) {
        if (this.playlist != null && this.playlist.isValidIndex(track)) {
            AudioItem item = this.playlist.getItem(track);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, track, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, track, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, track, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, track, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareContextAllowed) {
                menu.add(4, track, 0, R.string.audio_context_menu_share);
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
        return getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads are shown only when the helper reports them enabled for the key none.
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Adds a content ad in the contentAdLayout container on top of what the base class loads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request 50 returns from the write-settings screen. If access is now granted and a request is
     * pending, setAsSound continues to the storage step; if not, the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingPermissionTrack != -1) {
                    setAsSound(this.pendingPermissionRequest, this.pendingPermissionTrack);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport and mode buttons. Play hands the playlist to the service and starts PLAY at its
     * current index, 0 without a playlist. Pause and stop send the matching actions. Nothing
     * happens for these three while the service is not connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
                    return;
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else {
                // When the service plays this playlist it moves to the previous track; otherwise
                // only the local index moves and the list redraws, without starting playback.
                if (id == R.id.prev) {
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                // Mirror of prev, using a manual advance on the local playlist.
                if (id == R.id.next) {
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                // Toggles between sequential and shuffle, with a toast for the new mode.
                if (id == R.id.indicator_shuffle) {
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                if (id == R.id.indicator_repeat) {
                    Playlist.RepeatMode repeatMode = (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles track context entries. The item id is the track index, -1 going to the base class;
     * the group selects the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Info: stores the item and opens progress dialog 3, whose prepare step starts the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    this.gettingTrackInfo = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Sound entries need write-settings access first; without it the settings prompt runs
            // and onActivityResult later calls setAsSound, which handles the storage permission.
            case 1:
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(1, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(1, itemId);
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(2, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(2, itemId);
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(3, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(3, itemId);
                }
                break;
            // Shares describeItem's text as plain text, falling back to listening_to with the
            // theme name when the text is empty.
            case 4:
                if (this.shareContextAllowed) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(itemId);
                        if (selected != null) {
                            String text = describeItem(selected);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.toolbarTheme)) : text;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download and then play. A PendingIntent to AudioService's PLAY action carries the
            // track index, player type, playlist id, manager prefix, the title when present, and a
            // nested PendingIntent that reloads the playlist. Each PendingIntent gets its own code
            // from RequestCodes.next(), since intents that differ only in extras would otherwise
            // map to the same PendingIntent. The bound cache service takes the request directly;
            // otherwise a DOWNLOAD intent carries it.
            case 11:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(itemId);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = selected.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608869360_0e347c52bf_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(selected.uri, false, true, service);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", service);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
                            break;
                        }
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download only, with autoplay off when sent as an intent.
            case 12:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(itemId);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                        this.audioCacheService.download(selected.uri);
                    }
                }
                break;
            // Cancel a download; needs the bound cache service and is skipped without one.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selected = this.playlist.getItem(itemId);
                    if (selected != null) {
                        this.audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            // Both groups play the chosen track.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
                break;
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Stops playback if the row is the current track, and resets its stored cache progress
            // to 0; the list redraws when either happened. Without a bound cache service only the
            // current-track case applies.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean removed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        removed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        removed = true;
                    }
                    if (removed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, through the bound service or a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(itemId);
                    if (selected != null) {
                        if (this.audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                            break;
                        }
                        this.audioCacheService.delete(selected.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the screen in a fixed order: controls, list, restored state, then the playlist. The
     * playlist path depends on the manager service: when it is idle, an expandable playlist is
     * loaded from its saved file and a plain one is built here from resource arrays; when it is
     * busy, its broadcast delivers the result, and a running expansion shows the refresh
     * animation.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed by onStart to register the receivers.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
        // The controls come from a ViewStub; if inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep their own id (music_controls), which
            // applyColors looks up.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // The recycler must exist in audio_main; refreshList, playTrack and the receivers use it
        // without a null check.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.toolbarTheme == -1) {
            this.toolbarTheme = ThemeHelper.getThemeId(this);
        }
        boolean restoringTrackInfo;
        // Restores state written by onSaveInstanceState; the keys, including LastBad7Html, must
        // match there.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.gettingTrackInfo = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A restored pending fetch also counts as track info in progress, which changes the
            // load age below.
            if (this.gettingTrackInfo != null) {
                restoringTrackInfo = true;
            }
            this.trackTitle = bundle.getString("TrackInfoTitle");
            this.trackAlbum = bundle.getString("TrackInfoAlbum");
            this.trackArtist = bundle.getString("TrackInfoArtist");
            this.trackYear = bundle.getString("TrackInfoYear");
            this.trackShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Restored status text goes straight back into the title view.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingPlay = false;
        if (!Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.isWorking(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869360_0e347c52bf_track_types,
                    R.array.Shoutcastradio_1608869360_0e347c52bf_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Normally a saved copy up to 24 hours old is accepted; while track info is shown
                // or restored, the age limit is 0.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist needs no service: it is built from the four resource
                // arrays and shown right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608869360_0e347c52bf/radio_playlist_105";
                Playlist.PlaylistExpander filled = expander.addTracks(this,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_files,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_titles,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_descriptions,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_types);
                filled.expandMode = Playlist.ExpandMode.AUTOMATIC;
                filled.shuffleMode = getPlaylistMode();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.ownerClassName = getClass().getName();
                this.playlist = filled.build();
                refreshList();
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation they came from the
            // bundle.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_types,
                        R.array.Shoutcastradio_1608869360_0e347c52bf_track_files);
            }
            if (Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // 3 is the music stream, so the hardware volume keys adjust playback volume on this
        // screen.
        setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 lets applyTheme take the toolbar theme's color.
        applyTheme(-1);
    }

    /**
     * Managed dialogs: 2 shows track info in a view inflated once, 3 is an indeterminate progress
     * dialog while info is fetched. Both stay cached until removeDialog, and onPrepareDialog fills
     * them each time they show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Shoutcastradio_1608869360_0e347c52bf.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608869360_0e347c52bf.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog cancels the task, clears the pending item and
                    // removes the dialog so a later fetch rebuilds it; nothing happens when no
                    // task runs.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            if (Shoutcastradio_1608869360_0e347c52bf.this.trackInfoTask != null) {
                                Shoutcastradio_1608869360_0e347c52bf.this.trackInfoTask.cancel(true);
                                Shoutcastradio_1608869360_0e347c52bf.this.trackInfoTask = null;
                                Shoutcastradio_1608869360_0e347c52bf.this.gettingTrackInfo = null;
                                Shoutcastradio_1608869360_0e347c52bf.this.removeDialog(3);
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
     * The share action is pinned to the toolbar with a share icon, or removed when disabled. The
     * refresh item is kept only when needRefreshAction is set, and a refresh requested before the
     * menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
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
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels a running info fetch, stops blinking and drops the service reference before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;
        this.blinkTimer.stop();
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Menu actions. Refresh stores the scroll position before re-expanding so the list returns
     * there afterwards. Repeat entries fall through to the base class without a playlist. Shuffle
     * entries change the mode but still report unhandled, so the base class sees them too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1608869360_0e347c52bf_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Share text comes from the service's now-playing text (ignored when it equals the
            // no_track string), plus the uri for a remote item; without a service track it comes
            // from the playlist's current item; an empty result falls back to listening_to with
            // the theme name.
            case R.id.share:
                {
                    String text = "";
                    if (this.audioService != null && this.audioService.hasTrack()) {
                        String nowPlaying = this.audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0
                                && !nowPlaying.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null && current.isRemote()) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + current.uri;
                        }
                    } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        text = describeItem(this.playlist.getCurrentItem());
                    }
                    String shareText = text.length() == 0
                            ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.toolbarTheme)) : text;
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", shareText);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Scroll position is saved each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScroll();
        this.retaining = false;
    }

    /**
     * Dialog 2 is filled from the stored track fields; each of the artist, album, year, stream and
     * description sections, heading and line included, is hidden when its text is empty. Dialog 3
     * starts the fetch for gettingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the track_has_no_title string.
                    titleView.setText(this.trackTitle != null && this.trackTitle.length() > 0 ? this.trackTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist != null && this.trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear != null && this.trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackDescription != null && this.trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, so it runs
                        // after this prepare step returns and the dialog is shown.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608869360_0e347c52bf.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
                return;
            }
        } else if (id == 3) {
            // Picks the fetch by item type: live streams query stream info, assets read tags from
            // the bundled file, and other items go to RemoteInfoTask. Each sets trackInfoTask so
            // cancel can reach it.
            final AudioItem selectedItem = this.gettingTrackInfo;
            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    // A stream whose uri equals lastBadHtml, or a null uri, skips the query and
                    // shows empty stream info.
                    if (isTrackChanged(selectedItem.uri)) {
                        this.gettingTrackInfo = selectedItem;
                        StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                Shoutcastradio_1608869360_0e347c52bf.this.showInfoDialog(selectedItem, streamInfo);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{selectedItem.uri});
                        return;
                    }
                    showInfoDialog(selectedItem, StreamInfo.empty());
                    return;
                }
                this.gettingTrackInfo = selectedItem;
                // Tag results: a missing title falls back to the item's title, the stream block is
                // emptied and the description comes from the item; then the progress dialog is
                // removed and the info dialog shown.
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String artist, String album, String year) {
                        Shoutcastradio_1608869360_0e347c52bf.this.trackInfoTask = null;
                        Shoutcastradio_1608869360_0e347c52bf.this.gettingTrackInfo = null;
                        Shoutcastradio_1608869360_0e347c52bf.this.removeDialog(3);
                        Shoutcastradio_1608869360_0e347c52bf.this.trackTitle = title != null && title.length() > 0 ? title : selectedItem.title;
                        Shoutcastradio_1608869360_0e347c52bf.this.trackArtist = artist;
                        Shoutcastradio_1608869360_0e347c52bf.this.trackAlbum = album;
                        Shoutcastradio_1608869360_0e347c52bf.this.trackYear = year;
                        Shoutcastradio_1608869360_0e347c52bf.this.trackShoutcast = "";
                        Shoutcastradio_1608869360_0e347c52bf.this.trackDescription = selectedItem.description;
                        Shoutcastradio_1608869360_0e347c52bf.this.trackInfoScrollY = 0;
                        Shoutcastradio_1608869360_0e347c52bf.this.showingTrackInfo = true;
                        Shoutcastradio_1608869360_0e347c52bf.this.showDialog(2);
                    }
                };
                if (selectedItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String uri = selectedItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Example: folder tracks and uri a.mp3 give tracks/a.mp3; an empty or null
                        // folder leaves the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.gettingTrackInfo = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1608869360_0e347c52bf.this.removeDialog(3);
                                    Shoutcastradio_1608869360_0e347c52bf.this.setTrackInfo(selectedItem, null);
                                    Shoutcastradio_1608869360_0e347c52bf.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1608869360_0e347c52bf.this.showingTrackInfo = true;
                                    Shoutcastradio_1608869360_0e347c52bf.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live streams nor assets are read through
                // RemoteInfoTask using their uri.
                RemoteInfoTask remoteTask = new RemoteInfoTask(tagListener);
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{selectedItem.uri});
                return;
            }
            // Without an item nothing is fetched; the progress dialog removal is posted so it runs
            // after the showDialog call that triggered this prepare.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608869360_0e347c52bf.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Result of the storage permission request, keyed by context group. Granted (0) sets the sound
     * for the stored track, with group 3 using sound type 4. The pending pair is cleared in every
     * case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSoundFromTrack(this.pendingPermissionTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSoundFromTrack(this.pendingPermissionTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setSoundFromTrack(this.pendingPermissionTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionTrack = -1;
    }

    /**
     * For expandable playlists, returning to the screen refreshes ads and re-syncs with the
     * manager: an EXPANDED status triggers a new expansion, a SAVED status reloads the saved file
     * with the 24-hour age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.getStatus(this);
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
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change restart in progress; onPause clears the mark.
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The info dialog's scroll offset is captured only while
     * the dialog shows; otherwise the previous value in the field is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.gettingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackTitle);
        bundle.putString("TrackInfoAlbum", this.trackAlbum);
        bundle.putString("TrackInfoArtist", this.trackArtist);
        bundle.putString("TrackInfoYear", this.trackYear);
        bundle.putString("TrackInfoShoutcast", this.trackShoutcast);
        bundle.putString("TrackInfoDescription", this.trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService and registers the three local receivers; each receiver is created only
     * when its field is null, and onStop unregisters and nulls them, so start and stop stay
     * paired. refreshPlayback then redraws from whatever service is already known.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        // BIND_AUTO_CREATE creates the service if needed.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START intent with player type 3 is used only for binding here.
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        refreshPlayback();
    }

    /**
     * Mirror of onStart: an expandable playlist is saved unless the manager is already saving, the
     * cache task is cancelled, the service unbound and the receivers unregistered. Cached title
     * and seek bar views are dropped so they are looked up again, and the refresh animation stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheUpdateTask != null) {
            this.cacheUpdateTask.cancel(true);
            this.cacheUpdateTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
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

    /**
     * Receives the manager's answers. LOADED and EXPANDED replace the playlist with the shared
     * one, applying repeat off and the current shuffle mode, and reconcile it with the service;
     * NOT_LOADED starts an expansion; ERROR stops the refresh animation on an expand failure.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loadedAction = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean attachToService = true;
            if (loadedAction) {
                // Decided against the old playlist, before replacement: the list is attached only
                // when a service exists and holds no playlist or a matching one.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loaded = Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.getSharedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Writes the reconciled list, with its modes, back through savePlaylist.
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayback();
                    // Resumes blinking when the loaded list belongs to a paused session.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            // Like LOADED but without saving, since the expand request from expandPlaylist already
            // carries SAVE_AFTER_EXPANDING.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loaded = Shoutcastradio_1608869360_0e347c52bf_PlaylistManager.getSharedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // Only the ERROR action reaches this block. The status extra must be a PlaylistStatus
            // name, since valueOf throws for anything else.
            if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869360_0e347c52bf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives playback broadcasts from the audio service and ignores them all unless the service
     * is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            // The STATE extra must name a PlaybackState; valueOf throws on a null or unknown
            // value. Preparing shows pause and zeroes progress, Stopped resets progress and clears
            // the title unless it already shows no_track, Playing redraws through refreshPlayback,
            // Paused shows play and starts blinking. The list redraws afterwards so rows show the
            // new state.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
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
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position updates move the seek bar when present and always the time text; a missing
            // extra reads as 0.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                setCurrentTime(TimeFormatter.format(position));
                return;
            }
            // Empty or missing text becomes the no_track string. While the service is stopped and
            // the title shows something other than no_track, incoming text is replaced by an empty
            // string, which keeps the stopped title blank.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // Only ERROR gets here; its message, when present, replaces the title.
            if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player state
    final class CacheUpdateTask extends AsyncTask {
        /**
         * Owning activity, read on the background thread for its playlist and both services; must
         * be set before execute.
         */
        Shoutcastradio_1608869360_0e347c52bf activity;

        /**
         * Walks every playlist item, stopping early if cancelled, and returns true when any cache
         * entry changed. With the audio service present it also marks the playing item as PLAYING,
         * STREAMING or PAUSED and moves other PLAYING or STREAMING entries to STOPPED; without it
         * only file checks run. Without a playlist or bound cache service it returns false.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean result = false;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.canDownload();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    // When the service plays another playlist the current item is
                    // AudioItem.empty(), and isSameAs compares each row against that.
                    AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    result = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = this.activity.playlist.getItem(i);
                        if (track != null) {
                            String itemUrl = track.uri;
                            boolean isCurrentItem = track.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(itemUrl)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(itemUrl);
                                // A cached entry whose file is gone, or whose storage cannot be
                                // used, is marked incomplete. Example: cached is true but the file
                                // at the cache path was deleted, so setComplete(false) runs and
                                // result becomes true.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && this.activity.isFileCached(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setComplete(itemUrl, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && this.activity.isFileCached(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(itemUrl, true);
                                    } else {
                                        this.activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading when auto-download is on and
                                // the track is cacheable and not a live stream; PLAYING or
                                // STREAMING entries that are not the current item of the current
                                // playlist become STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    this.activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // The current item gets STREAMING or PLAYING while playing, PAUSED
                            // while paused; a stopped service leaves it untouched through
                            // continue.
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(itemUrl, newState);
                                result = true;
                            }
                        }
                    }
                } else {
                    int count = this.activity.playlist.size();
                    result = false;
                    // Same file checks without a service: entries that already agree with the disk
                    // are skipped, and every other entry that reaches the end of the checks marks
                    // a change.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = this.activity.playlist.getItem(i);
                        if (track != null) {
                            String itemUrl = track.uri;
                            if (this.activity.audioCacheService.hasItem(itemUrl)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(itemUrl);
                                if (cacheItem.cached) {
                                    if (storageAvailable && this.activity.isFileCached(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setComplete(itemUrl, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && this.activity.isFileCached(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(itemUrl, true);
                                    } else {
                                        this.activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return result;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Redraws the list when the pass changed something and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
