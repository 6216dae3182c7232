/*
 * Shows a radio playlist as a list and drives its playback through a bound AudioService, while a
 * separate playlist manager service loads, expands and saves the list in the background and
 * answers with local broadcasts. onStart binds the service and registers receivers for playback,
 * ringtone and playlist broadcasts. The connection callback and the playlist receiver keep
 * this.playlist and the service's playlist in step and start any pending autoplay. Playback
 * broadcasts then update the title, time text, seek bar, play/pause buttons and paused blinking.
 * Per-track context actions cover track info dialogs, sound settings behind permission prompts,
 * sharing and cache downloads.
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

import com.brivatro.biblie.reina.valera1960.AudioService.PlaybackState;
import com.brivatro.biblie.reina.valera1960.CacheItem.CacheState;
import com.brivatro.biblie.reina.valera1960.Playlist.AdvanceReason;
import com.brivatro.biblie.reina.valera1960.Playlist.PlaylistExpander;
import com.brivatro.biblie.reina.valera1960.Playlist.ExpandMode;
import com.brivatro.biblie.reina.valera1960.Playlist.RepeatMode;
import com.brivatro.biblie.reina.valera1960.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the track click and context menu listener that setupTrackList hands to
 * PlaylistAdapter, and as the click listener of the play, pause and stop buttons.
 */
public class Shoutcastradio_1608867453_084f944c28 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean adsEnabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
     * whether ads are enabled under the key "none".
     */
    private static AdHelper adHelper = new AdHelper();

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * under "StatusText" and compared against R.string.no_track to decide whether a stop should
     * blank the title.
     */
    private String statusText;
    /**
     * Written only by audioConnection once the bind completes and cleared in onDestroy, so it is
     * null before binding and every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService audioCacheService;
    private  SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained in onCreate; the three receivers are registered with it in onStart and removed in
     * onStop, so they only hear broadcasts sent inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop; onPostExecute also checks isCancelled before touching the
     * list.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; onSaveInstanceState
     * reads its scroll view to remember where the description was scrolled to.
     */
    private View trackInfoView;
    /**
     * This offset and the strings below hold the content of the track info dialog; they are saved
     * and restored across recreation so the dialog can be rebuilt with the same text and scroll
     * position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind progress dialog 3. It is saved as a Parcelable, and
     * a restored non-null value makes onCreate treat the info dialog as still wanted. Cleared when
     * the fetch finishes, fails or is cancelled.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running info fetch, whichever of the stream, asset or remote tasks was started; it is
     * cancelled with interruption when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so every thread reads its latest write. differsFromLastBad compares a stream uri
     * against it, and a match makes the info dialog skip the network fetch; it survives recreation
     * under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays can be expanded by the playlist manager; it decides
     * between loading and building the list in onCreate, and gates the save in onStop and the
     * reload in onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * Looked up in onCreate; playTrack, the playback receiver and the previous/next buttons call
     * getAdapter on it without a null check, so the layout has to provide R.id.recycler.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, or null before the menu is built or when refresh has been removed;
     * its action view is expanded while the list is being expanded.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers an expand request that arrived while refreshMenuItem was null; onCreateOptionsMenu
     * replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; set in onCreate when the list is expandable and
     * carried across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog should be on screen; cleared by its OK button or by cancelling,
     * and restored after recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoader infoLoader;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView titleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate asks ThemeHelper; the resolved theme's name is the fallback text when
     * there is nothing else to share.
     */
    int themeId = -1;
    private int backgroundColor;
    /**
     * Together with pendingTrackIndex, holds a sound action (1 ringtone, 2 notification, 3 alarm)
     * across the permission dialogs and the system settings screen; -1 in either means nothing is
     * pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType preferredPlayer = PlayerType.STREAM;
    /**
     * Created once by showToast and reused, so each later message replaces the text of the same
     * Toast object.
     */
    private Toast toast = null;
    /**
     * Both start at the same fixed value and are overwritten by applyToolbarTheme when it finds a
     * color; toolbarColor then tints the playback controls.
     */
    private int toolbarColor = -536870913;
    private int accentColor = -536870913;
    private boolean cacheBound;
    /**
     * audioBound turns true in the connection callback, while bindRequested turns true as soon as
     * bindService is called, so onStart does not bind again while a bind is still pending. onStop
     * clears both after unbinding.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the track context menu: an action is added in onCreateTrackContextMenu
     * and acted on in onContextItemSelected only when its switch is true; the ringtone entry also
     * needs a phone.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareTrackEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is kept as an always-shown action or
     * removed from the menu.
     */
    private boolean shareVisible = true;
    private boolean timeVisible = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the activity; background callbacks use it to get their dialog work onto the UI thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is
     * consumed once, by setupTrackList or the service connection, whichever has both a playlist
     * and a bound service first.
     */
    private int autoPlayTrack = -1;
    /**
     * On connect, stores the service, refreshes the controls, then reconciles playlists and runs a
     * pending autoplay. That second part needs both a playlist and the service; when the playlist
     * arrives later, the playlist receiver does the same work through applyPlaylistToService and
     * setupTrackList.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            Shoutcastradio_1608867453_084f944c28.this.audioService = (AudioService)binder.serviceRef.get();
            Shoutcastradio_1608867453_084f944c28.this.audioBound = true;
            // Runs before the playlist checks below, so the controls first reflect whatever the
            // service is already playing from this list.
            Shoutcastradio_1608867453_084f944c28.this.refreshPlayback();
            if (Shoutcastradio_1608867453_084f944c28.this.audioService != null && Shoutcastradio_1608867453_084f944c28.this.isPlayingPlaylist()) {
                AudioService.PlaybackState state = Shoutcastradio_1608867453_084f944c28.this.audioService.getState();
                // A paused state found at bind time starts the same blinking of the time text that
                // a Paused broadcast would.
                if (state == PlaybackState.Paused && Shoutcastradio_1608867453_084f944c28.this.blinkTimer != null) {
                    Shoutcastradio_1608867453_084f944c28.this.blinkTimer.start();
                }
            }

            if (Shoutcastradio_1608867453_084f944c28.this.playlist != null && Shoutcastradio_1608867453_084f944c28.this.audioService != null) {
                Playlist p = Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist();
                // A service with no or an empty playlist takes this one without autoplay. A
                // service holding a matching list keeps it, and this activity and its adapter
                // adopt the service's instance so the current index and state shown are the ones
                // playing. A non-matching list in the service is left alone.
                if (p == null || p.size() == 0) {
                    Shoutcastradio_1608867453_084f944c28.this.audioService.setPlaylist(Shoutcastradio_1608867453_084f944c28.this.playlist);
                    Shoutcastradio_1608867453_084f944c28.this.audioService.playerType = 3;
                    Shoutcastradio_1608867453_084f944c28.this.audioService.setAutoPlay(false);
                } else if (Shoutcastradio_1608867453_084f944c28.this.playlist.matches(p)) {
                    Shoutcastradio_1608867453_084f944c28.this.playlist = p;
                    Shoutcastradio_1608867453_084f944c28.this.audioService.playerType = 3;
                    Shoutcastradio_1608867453_084f944c28.this.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608867453_084f944c28.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }

                // An intent-requested track plays only when the service is stopped, or paused on
                // another list; either way the request is consumed here so it cannot fire a second
                // time.
                if (Shoutcastradio_1608867453_084f944c28.this.autoPlayTrack >= 0) {
                    if (Shoutcastradio_1608867453_084f944c28.this.audioService.isStopped() || (Shoutcastradio_1608867453_084f944c28.this.audioService.isPaused() && !Shoutcastradio_1608867453_084f944c28.this.playlist.matches(Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist()))) {
                        Shoutcastradio_1608867453_084f944c28.this.playTrack(Shoutcastradio_1608867453_084f944c28.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608867453_084f944c28.this.autoPlayTrack = -1;
                    Shoutcastradio_1608867453_084f944c28.this.autoPlayPending = false;
                } else if (Shoutcastradio_1608867453_084f944c28.this.autoPlayPending) {
                    Shoutcastradio_1608867453_084f944c28.this.playTrack(0);
                    Shoutcastradio_1608867453_084f944c28.this.autoPlayPending = false;
                }
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; audioService keeps its last reference until onDestroy clears
            // it.
            Shoutcastradio_1608867453_084f944c28.this.audioBound = false;
        }
    };
    /**
     * On connect, selects the shared cache data file and then merges this screen's own cache file
     * into it, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            Shoutcastradio_1608867453_084f944c28.this.audioCacheService = (AudioCacheService)binder.serviceRef.get();
            Shoutcastradio_1608867453_084f944c28.this.cacheBound = true;
            Shoutcastradio_1608867453_084f944c28.this.audioCacheService.select("audio_cache.dat");
            Shoutcastradio_1608867453_084f944c28.this.audioCacheService.mergeFile("Shoutcastradio_1608867453_084f944c28_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Shoutcastradio_1608867453_084f944c28.this.cacheBound = false;
            Shoutcastradio_1608867453_084f944c28.this.infoLoader = null;
        }
    };
    /**
     * Each tick flips the time text between VISIBLE and INVISIBLE while paused;
     * timeVisible starts false, so the first tick hides the text, the second shows it, and so on.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608867453_084f944c28.this.timeText != null) {
                if (Shoutcastradio_1608867453_084f944c28.this.timeVisible) {
                    Shoutcastradio_1608867453_084f944c28.this.timeText.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1608867453_084f944c28.this.timeText.setVisibility(View.INVISIBLE);
                }

                Shoutcastradio_1608867453_084f944c28.this.timeVisible = !Shoutcastradio_1608867453_084f944c28.this.timeVisible;
            }

        }
    });
    /**
     * Writes the service position to the seek bar and time text, then reposts itself one second
     * later while the service reports playing, so the loop ends by itself on pause or stop. A
     * position of -1 shows 0:00. The repost goes through the seek bar when it is cached, otherwise
     * through the time text view.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1608867453_084f944c28.this.audioService != null) {
                if (Shoutcastradio_1608867453_084f944c28.this.seekBar != null) {
                    int p = Shoutcastradio_1608867453_084f944c28.this.audioService.getPosition();
                    if (p != -1) {
                        Shoutcastradio_1608867453_084f944c28.this.seekBar.setProgress(p);
                        Shoutcastradio_1608867453_084f944c28.this.setTimeText(TimeFormatter.format(p));
                    } else {
                        Shoutcastradio_1608867453_084f944c28.this.seekBar.setProgress(p);
                        Shoutcastradio_1608867453_084f944c28.this.setTimeText("0:00");
                    }

                    if (Shoutcastradio_1608867453_084f944c28.this.audioService.isPlaying()) {
                        Shoutcastradio_1608867453_084f944c28.this.seekBar.postDelayed(Shoutcastradio_1608867453_084f944c28.this.progressUpdater, 1000L);
                    }
                } else {
                    int p = Shoutcastradio_1608867453_084f944c28.this.audioService.getPosition();
                    if (p != -1) {
                        Shoutcastradio_1608867453_084f944c28.this.setTimeText(TimeFormatter.format(p));
                    } else {
                        Shoutcastradio_1608867453_084f944c28.this.setTimeText("0:00");
                    }

                    if (Shoutcastradio_1608867453_084f944c28.this.audioService.isPlaying()) {
                        Shoutcastradio_1608867453_084f944c28.this.timeText.postDelayed(Shoutcastradio_1608867453_084f944c28.this.progressUpdater, 1000L);
                    }
                }
            }

        }
    };

    /**
     * Syncs the title, time and buttons with the service, but only while it plays this screen's
     * playlist. The title is rewritten only when titleText is null, as after onStop or playTrack
     * cleared it; while playing, the one-second progressUpdater loop is started.
     */
    private void refreshPlayback() {
        if (this.audioService != null && this.isPlayingPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.titleText == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int p = this.audioService.getPosition();
                this.setTimeText(p != -1 ? TimeFormatter.format(p) : "0:00");
                if (this.audioService.isPlaying() && this.timeText != null) {
                    this.timeText.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist itself is handed over through
     * the manager's static current playlist, which is set before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608867453_084f944c28_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608867453_084f944c28_playlist.json");
        Shoutcastradio_1608867453_084f944c28_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Builds the share text for a track: the title, then whichever of artist, album and year exist
     * in parentheses separated by commas, and for live streams a space and the uri. Title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". With no title the uri alone is
     * used, or an empty string when that is empty too. The result is wrapped in
     * R.string.listening_to.
     */
    private String buildTrackTitle(AudioItem item) {
        String metadata = "";
        if (item != null) {
            metadata = item.title;
            if (metadata != null && metadata.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String fullTitle;
                if (hasArtist || hasAlbum || hasYear) {
                    fullTitle = metadata + " (";
                    if (hasArtist) {
                        fullTitle = fullTitle + artist;
                        if (hasAlbum) {
                            fullTitle = fullTitle + ", " + album;
                        }

                        if (hasYear) {
                            fullTitle = fullTitle + ", " + year;
                        }
                    } else if (hasAlbum) {
                        fullTitle = fullTitle + album;
                        if (hasYear) {
                            fullTitle = fullTitle + ", " + year;
                        }
                    } else if (hasYear) {
                        fullTitle = fullTitle + year;
                    }

                    fullTitle = fullTitle + ")";
                } else {
                    fullTitle = metadata;
                }

                metadata = fullTitle;
                // Live streams append their uri after a space; an empty title never reaches this
                // branch, since the else below already falls back to the uri alone.
                if (item.type.isLiveStream()) {
                    if (fullTitle.length() > 0) {
                        fullTitle = fullTitle + " ";
                    }

                    metadata = fullTitle + item.uri;
                }
            } else {
                metadata = item.uri;
                if (metadata != null && metadata.length() > 0) {
                    metadata = item.uri;
                } else {
                    metadata = "";
                }
            }
        }

        String title = this.getString(R.string.listening_to, metadata);
        return title;
    }

    /**
     * Asks the playlist manager to load the saved JSON list, passing maxAge as the maximum age in
     * milliseconds. PlaylistManagerReceiver handles the LOADED and NOT_LOADED answers, the latter
     * by expanding the list from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608867453_084f944c28_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608867453_084f944c28_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Swaps progress dialog 3 for info dialog 2, posted to handler so the dialog work runs on the
     * UI thread whatever thread the callback came from. The title gains the current song after two
     * line breaks, and the Shoutcast section lists status, current and unique listeners, peak,
     * maximum and bitrate, one per line. Artist, album and year are blanked, which hides those
     * sections.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // Clearing the task fields before posting marks the fetch as finished for the rest of the
        // screen.
        this.trackInfoTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Shoutcastradio_1608867453_084f944c28.this.removeDialog(3);
                    String description;
                    // Compared by reference, so only the exact instance returned by
                    // StreamInfo.empty() counts as no data; a null info is treated the same way.
                    if (info != null && info != StreamInfo.empty()) {
                        String eol = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            Shoutcastradio_1608867453_084f944c28.this.trackInfoTitle = item.title + eol + eol + info.getSongTitle();
                        } else {
                            Shoutcastradio_1608867453_084f944c28.this.trackInfoTitle = item.title;
                        }

                        // A status of zero reads as offline, any other value as online.
                        String statusText = Shoutcastradio_1608867453_084f944c28.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String currentListenersText = Shoutcastradio_1608867453_084f944c28.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        String peakListenersText = Shoutcastradio_1608867453_084f944c28.this.getString(R.string.metadata_peak_listeners, info.peakListeners);
                        String maxListenersText = Shoutcastradio_1608867453_084f944c28.this.getString(R.string.metadata_max_listeners, info.maxListeners);
                        description = Shoutcastradio_1608867453_084f944c28.this.getString(R.string.metadata_bitrate, info.bitrate);
                        description = statusText + eol + currentListenersText + eol + peakListenersText + eol + maxListenersText + eol + description;
                    } else {
                        Shoutcastradio_1608867453_084f944c28.this.trackInfoTitle = item.title;
                        description = "";
                    }

                    Shoutcastradio_1608867453_084f944c28.this.trackInfoShoutcast = description;
                    Shoutcastradio_1608867453_084f944c28.this.trackInfoArtist = "";
                    Shoutcastradio_1608867453_084f944c28.this.trackInfoAlbum = "";
                    Shoutcastradio_1608867453_084f944c28.this.trackInfoYear = "";
                    Shoutcastradio_1608867453_084f944c28.this.trackInfoDescription = item.description;
                    // The scroll offset resets so a freshly fetched dialog starts at the top,
                    // unlike one restored after recreation.
                    Shoutcastradio_1608867453_084f944c28.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608867453_084f944c28.this.showingTrackInfo = true;
                    Shoutcastradio_1608867453_084f944c28.this.showDialog(2);
                    Shoutcastradio_1608867453_084f944c28.this.differsFromLastBad(item.uri);
                }
            });
        }

    }

    /**
     * statusText is updated even when the view is missing, so the text survives into saved state;
     * the view is looked up on first use and cached until onStop or playTrack clear it.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleText == null) {
            this.titleText = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.titleText != null) {
            this.titleText.setText(title);
        }

    }

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    // Hands a freshly loaded playlist to the audio service, keeping the current track if it is the same list.
    private void applyPlaylistToService(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            // A service without any playlist just receives the new one below.
            Playlist ap = this.audioService.getPlaylist();
            if (ap != null) {
                Playlist.prepare();
                // Callers have already set this.playlist to the argument, so this asks whether the
                // service holds that same list; if so, no index transfer is needed.
                if (!ap.isIdentical(this.playlist)) {
                    // A different list in the service keeps playing and the new one is not handed
                    // over at all.
                    if (!ap.matches(playlist)) {
                        return;
                    }

                    // Starts from the service playlist's current index; when that no longer points
                    // at the service's current item, the item is searched in the new list by
                    // value, then by uri. -1 means not found and leaves the new list's index
                    // untouched.
                    int index = ap.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(ap.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The new list takes over the service's playback state, which saveListPosition
                // later stores as "playerState".
                playlist.playbackState = this.audioService.getState();
            }

            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Receives the playlist manager's broadcasts: a loaded or expanded list replaces this.playlist
     * and is handed to the service, a missing saved list triggers expansion from resources, and an
     * expansion error stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it asks whether the service had no
                // list or the old one; only in that case is the service switched to the new list
                // below.
                boolean switchService = Shoutcastradio_1608867453_084f944c28.this.audioService != null && (Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist() == null || Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist().matches(Shoutcastradio_1608867453_084f944c28.this.playlist));
                // Repeat is reset to OFF while shuffle carries over from the previous list or the
                // service.
                RepeatMode repeatMode = Shoutcastradio_1608867453_084f944c28.getPlaylistRepeatMode();
                ShuffleMode shuffleMode = Shoutcastradio_1608867453_084f944c28.this.getPlaylistMode();
                Playlist p = Shoutcastradio_1608867453_084f944c28_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    Shoutcastradio_1608867453_084f944c28.this.playlist = p;
                    Shoutcastradio_1608867453_084f944c28.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608867453_084f944c28.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608867453_084f944c28.this.applyPlaylistToService(Shoutcastradio_1608867453_084f944c28.this.playlist);
                    Shoutcastradio_1608867453_084f944c28.this.setupTrackList();
                    Shoutcastradio_1608867453_084f944c28.this.savePlaylist();
                    if (switchService) {
                        Shoutcastradio_1608867453_084f944c28.this.audioService.setPlaylist(Shoutcastradio_1608867453_084f944c28.this.playlist);
                        Shoutcastradio_1608867453_084f944c28.this.audioService.playerType = 3;
                    }

                    // As in the service connection, the controls are refreshed and a paused
                    // service restarts the blinking time text.
                    Shoutcastradio_1608867453_084f944c28.this.refreshPlayback();
                    if (Shoutcastradio_1608867453_084f944c28.this.audioService != null && Shoutcastradio_1608867453_084f944c28.this.isPlayingPlaylist()) {
                        AudioService.PlaybackState state = Shoutcastradio_1608867453_084f944c28.this.audioService.getState();
                        if (state == PlaybackState.Paused && Shoutcastradio_1608867453_084f944c28.this.blinkTimer != null) {
                            Shoutcastradio_1608867453_084f944c28.this.blinkTimer.start();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be used, so the list is rebuilt from the resource arrays by
                // expandPlaylist.
                Shoutcastradio_1608867453_084f944c28.this.expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same replacement as for a loaded list, but without a save here: expandPlaylist
                // already asks the manager to save after expanding.
                boolean switchService = Shoutcastradio_1608867453_084f944c28.this.audioService != null && (Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist() == null || Shoutcastradio_1608867453_084f944c28.this.audioService.getPlaylist().matches(Shoutcastradio_1608867453_084f944c28.this.playlist));
                RepeatMode repeatMode = Shoutcastradio_1608867453_084f944c28.getPlaylistRepeatMode();
                ShuffleMode shuffleMode = Shoutcastradio_1608867453_084f944c28.this.getPlaylistMode();
                Playlist p = Shoutcastradio_1608867453_084f944c28_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    Shoutcastradio_1608867453_084f944c28.this.playlist = p;
                    Shoutcastradio_1608867453_084f944c28.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608867453_084f944c28.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608867453_084f944c28.this.applyPlaylistToService(Shoutcastradio_1608867453_084f944c28.this.playlist);
                    Shoutcastradio_1608867453_084f944c28.this.setupTrackList();
                    if (switchService) {
                        Shoutcastradio_1608867453_084f944c28.this.audioService.setPlaylist(Shoutcastradio_1608867453_084f944c28.this.playlist);
                        Shoutcastradio_1608867453_084f944c28.this.audioService.playerType = 3;
                    }
                }

                // The refresh progress stops whether or not a list came back.
                Shoutcastradio_1608867453_084f944c28.this.collapseRefreshAction();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING has an effect, stopping the
                    // refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1608867453_084f944c28.this.collapseRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Background pass that reconciles each playlist entry's cache record with the files on disk
     * and with what the audio service is doing, returning whether any record changed so
     * onPostExecute can redraw the list. The activity field has to be set before execute, as
     * doInBackground reads it without a check.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608867453_084f944c28 activity;

        CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            boolean updateNeeded = false;
            Playlist playlist = this.activity.playlist;
            if (playlist != null && this.activity.audioCacheService != null) {
                // Cache files only count as present while caching is enabled, so with caching
                // disabled the file checks below reset every downloaded or complete record.
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                AudioService audioService = this.activity.audioService;
                if (audioService != null) {
                    // When the service plays another list, currentItem is an empty item, so no
                    // entry counts as the current track.
                    boolean matches = this.activity.playlist.matches(audioService.getPlaylist());
                    AudioItem currentItem = matches ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();

                    // The cancel check runs before each entry, so onStop's cancel ends the pass
                    // between items.
                    for(int i = 0; i < count && !this.isCancelled(); ++i) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String cacheId = item.uri;
                            boolean currentTrack = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(cacheId)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(cacheId);
                                boolean file_exists;
                                // A record in DOWNLOADED state but not marked complete is promoted
                                // to complete when its file exists, or reset to NONE when it does
                                // not.
                                if (!cacheItem.cached) {
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        if (cachingEnabled && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String fullPath = this.activity.audioCacheService.getPath(cacheItem.fileName);
                                            File f = new File(fullPath);
                                            file_exists = f.exists();
                                        } else {
                                            file_exists = false;
                                        }

                                        if (file_exists) {
                                            this.activity.audioCacheService.setComplete(cacheId, true);
                                        } else {
                                            this.activity.audioCacheService.setState(cacheId, CacheState.NONE);
                                        }

                                        updateNeeded = true;
                                    }
                                } else {
                                    // A complete record whose file is gone is marked incomplete
                                    // again.
                                    if (cachingEnabled && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = this.activity.audioCacheService.getPath(cacheItem.fileName);
                                        File f = new File(fullPath);
                                        file_exists = f.exists();
                                    } else {
                                        file_exists = false;
                                    }

                                    if (!file_exists) {
                                        this.activity.audioCacheService.setComplete(cacheId, false);
                                        updateNeeded = true;
                                    }
                                }

                                CacheState cs = cacheItem.state;
                                // With auto download on, queued entries start downloading unless
                                // they are live streams or not cacheable; otherwise an entry left
                                // in PLAYING or STREAMING that is not the service's current track
                                // is set back to STOPPED.
                                if (autoDownload && cs == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cs == CacheState.PLAYING || cs == CacheState.STREAMING) && (!matches || !currentTrack)) {
                                    this.activity.audioCacheService.setState(cacheId, CacheState.STOPPED);
                                    updateNeeded = true;
                                }
                            }

                            // The current track's record mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves the
                            // record as it is.
                            if (matches && currentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(cacheId, CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setState(cacheId, CacheState.PLAYING);
                                    }

                                    updateNeeded = true;
                                } else if (audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(cacheId, CacheState.PAUSED);
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service only the file checks run; play states and queued
                    // downloads are left as they are.
                    int count = playlist.size();

                    for(int i = 0; i < count && !this.isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String cacheId = item.uri;
                            if (this.activity.audioCacheService.hasItem(cacheId)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(cacheId);
                                boolean file_exists;
                                if (!cacheItem.cached) {
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        if (cachingEnabled && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String fullPath = this.activity.audioCacheService.getPath(cacheItem.fileName);
                                            File f = new File(fullPath);
                                            file_exists = f.exists();
                                        } else {
                                            file_exists = false;
                                        }

                                        if (file_exists) {
                                            this.activity.audioCacheService.setComplete(cacheId, true);
                                        } else {
                                            this.activity.audioCacheService.setState(cacheId, CacheState.NONE);
                                        }

                                        updateNeeded = true;
                                    }
                                } else {
                                    if (cachingEnabled && this.activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = this.activity.audioCacheService.getPath(cacheItem.fileName);
                                        File f = new File(fullPath);
                                        file_exists = f.exists();
                                    } else {
                                        file_exists = false;
                                    }

                                    if (!file_exists) {
                                        this.activity.audioCacheService.setComplete(cacheId, false);
                                        updateNeeded = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null && this.activity.audioCacheService == null) {
                ;
            }

            return updateNeeded;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground; the list is redrawn only when
            // something changed and the task was not cancelled meanwhile.
            boolean update = (Boolean)result;
            if (!this.isCancelled() && update && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * A BroadcastReceiver to receive changes in playback status
     * from the AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are ignored unless the service is playing this screen's playlist, so
            // playback started from another list does not change these controls.
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown state name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button at once and resets time and seek bar to
                    // zero before any audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;
                    // Stopped resets the controls; the title is blanked unless it already shows
                    // the no track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing restarts the progress loop through refreshPlayback and stops
                    // blinking with the time text left visible.
                    case Playing:
                        refreshPlayback();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused keeps the last time on screen and starts the blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws all rows of the list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent.
                int position;
                if (seekBar != null) {
                    position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no track string; with the service stopped, a title that
                // is not already that string becomes empty, matching what the Stopped state does.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }

                setTrackTitle(text);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                final String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }

        }
    }

    /**
     * Looks the view up on first use and caches it; when the layout has no such view the call does
     * nothing.
     */
    private void setTimeText(String time) {
        if (this.timeText == null) {
            this.timeText = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.timeText != null) {
            this.timeText.setText(time);
        }

    }

    /**
     * Pause shows only when playing is true and the service holds this screen's playlist; play and
     * pause switch between VISIBLE and GONE, so exactly one of them shows when both exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index the playlist's current track and, when the adapter has an item there and the
     * service is bound, hands the playlist to the service and sends a play intent with
     * TRACK_INDEX. titleText is set to null so the next refreshPlayback rewrites the title from
     * the service's now playing text.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        // getAdapter is called without a check, so recyclerView has to exist; without an adapter
        // item at index only the current index moves.
        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(index);
        }

        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.titleText = null;
            if (!this.audioBound) {
                this.bindRequested = true;
                // With BIND_AUTO_CREATE the connection callback will then refresh the
                // controls, so refreshPlayback is only called directly when already bound.
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlayback();
            }
        }
    }

    /**
     * Checks in order for mounted external storage, a playlist, a valid position and a non-live
     * track, showing a toast at the first failure. On success SetRingtoneService receives the
     * item, the playlist folder and the type.
     */
    private void setTrackAsSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Notification and alarm types are accepted on any device; only a ringtone is
                    // refused where isPhone is false.
                    if (this.isPhone() || ringtoneType != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                        return;
                    }

                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps sound types 1, 2 and 4 to their display names and throws IllegalArgumentException for 3
     * or any other value, so callers convert the alarm request code 3 to type 4 before calling.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundTypeName;
        switch (ringtoneType) {
            case 1:
                soundTypeName = this.getString(R.string.ringtone);
                break;
            case 4:
                soundTypeName = this.getString(R.string.alarm_sound);
                break;
            case 2:
                soundTypeName = this.getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return soundTypeName;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Builds an empty playlist shell with this screen's path, automatic expand mode, the current
     * shuffle mode, repeat off and this class as owner, publishes it as the manager's current
     * playlist, and sends the four resource array ids with SAVE_AFTER_EXPANDING so the manager
     * expands and then saves it. The refresh action shows progress until the EXPANDED or ERROR
     * broadcast collapses it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608867453_084f944c28_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608867453_084f944c28/radio_playlist_97";
        builder.expandMode = ExpandMode.AUTOMATIC;
        builder.shuffleMode = this.getPlaylistMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Playlist p = builder.build();
        // Set before startService because the EXPAND intent carries only resource ids and the file
        // name.
        Shoutcastradio_1608867453_084f944c28_PlaylistManager.setCurrentPlaylist(p);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608867453_084f944c28_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608867453_084f944c28_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608867453_084f944c28_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608867453_084f944c28_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608867453_084f944c28_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.expandRefreshAction();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the scroll position. With a playlist and a bound service it also runs a pending autoplay;
     * without a service the request waits for the connection callback.
     */
    private void setupTrackList() {
        if (this.recyclerView == null) {
            return;
        }

        PlaylistAdapter adapter;
        if (this.recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608867453_084f944c28);
            this.recyclerView.setAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean matchesPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on a different list,
                // so a list already playing is not restarted.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matchesPlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }

                // The intent track is consumed even when the service state kept it from starting.
                this.autoPlayTrack = -1;
            } else {
                // Nothing else to do when no autoplay is pending; the pending flag is only cleared
                // further down.
                if (!this.autoPlayPending) {
                    return;
                }

                boolean matchesPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matchesPlaylist) {
                    this.playTrack(0);
                }
            }

            this.autoPlayPending = false;
        }
    }

    /**
     * Private preferences file under a fixed name, where the repeat and shuffle choices are
     * written.
     */
    private SharedPreferences getAppPreferences() {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Always OFF, so every loaded or expanded playlist starts with repeat off.
     */
    private static RepeatMode getPlaylistRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    private ShuffleMode getPlaylistMode() {
        ShuffleMode mode;
        if (this.playlist != null) {
            mode = this.playlist.shuffleMode;
        } else if (this.audioService != null) {
            mode = this.audioService.getShuffleMode();
        } else {
            mode = ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Scrolls to the index saved by saveListPosition in this activity's own preferences,
     * defaulting to the top row 0.
     */
    private void restoreListPosition() {
        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, plus the playlist's
     * playback state and current index; commit writes synchronously, so the values are on disk
     * when this returns.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }

            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it; refreshPlayback, the playback receiver, the pause button and previous/next use it to
     * decide whether the service is driving this list.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Below Android 6.0 writing system settings needs no runtime grant, so the check passes there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Gates both offering and performing the ringtone action, so tablets without telephony only
     * get notification and alarm sounds.
     */
    private boolean isPhone() {
        TelephonyManager telephony = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager counts as a phone; PHONE_TYPE_NONE means no telephony.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares with "mounted", the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * in progressVisible for onCreateOptionsMenu to apply later.
     */
    private void expandRefreshAction() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.progressVisible = false;
        } else {
            this.progressVisible = true;
        }

    }

    /**
     * Collapses the action view if present and in every case drops any recorded request.
     */
    private void collapseRefreshAction() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressVisible = false;
    }

    /**
     * Negative positions from the adapter are ignored; any other position starts playback of that
     * row.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }

        this.playTrack(position);
        getEventName();
        this.getString(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
    }

    /**
     * Group 6 skips the switch and starts the track info flow at the end. Groups 1 to 3 need their
     * feature switch, then the write settings grant, then the storage permission, before
     * setTrackAsSound runs; 4 shares, 11 to 13 download and play, download or cancel, 14 to 17
     * play, pause or stop, 18 resets saved progress and 19 deletes the cached copy.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the track position and the group id carries the action; groups
        // match those added in onCreateTrackContextMenu.
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                Intent intent = null;
                boolean logEvent = false;
                switch (groupId) {
                    case 1:
                        if (this.ringtoneEnabled) {
                            if (this.canWriteSettings()) {
                                this.setSoundWithPermission(1, position);
                            } else {
                                this.requestWriteSettingsPermission(1, position);
                            }
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            if (this.canWriteSettings()) {
                                this.setSoundWithPermission(2, position);
                            } else {
                                this.requestWriteSettingsPermission(2, position);
                            }
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            if (this.canWriteSettings()) {
                                this.setSoundWithPermission(3, position);
                            } else {
                                this.requestWriteSettingsPermission(3, position);
                            }
                        }
                        break;
                    case 4:
                        if (this.shareTrackEnabled) {
                            if (this.playlist != null) {
                                AudioItem track = this.playlist.getItem(position);
                                if (track != null) {
                                    String title = this.buildTrackTitle(track);
                                    if (title.length() == 0) {
                                        title = this.getString(R.string.listening_to, new Object[]{ThemeHelper.getThemeName(this, this.themeId)});
                                    }

                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", title);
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
                    // Download and then play: the play intent carries the index, player type,
                    // playlist id, manager prefix, title and a pending load intent, and goes to
                    // the cache service wrapped in a PendingIntent as the autoplay intent. Each
                    // PendingIntent gets a fresh code from RequestCodes.next, so it is not merged
                    // with an earlier one that has the same code.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem track = this.playlist.getItem(position);
                            if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                Playlist current = this.playlist;
                                String title = track.title;
                                Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                                if (current != null) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", current.id);
                                }

                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608867453_084f944c28_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                                }

                                Intent loadIntent = Shoutcastradio_1608867453_084f944c28_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608867453_084f944c28_playlist.json");
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (pendingPlay != null) {
                                    // A bound cache service is called directly; otherwise the same
                                    // request goes out as a DOWNLOAD intent, which also starts the
                                    // service.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.requestDownload(track.uri, false, true, pendingPlay);
                                    } else {
                                        Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingPlay);
                                        this.startService(downloadIntent);
                                    }

                                    logEvent = true;
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            AudioItem track = this.playlist.getItem(position);
                            // Only cacheable tracks that are not live streams are downloaded.
                            if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                } else {
                                    this.audioCacheService.download(track.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem track = this.playlist.getItem(position);
                            if (track != null) {
                                this.audioCacheService.cancelDownload(track.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        this.playTrack(position);
                        logEvent = true;
                        break;
                    case 16:
                        // Pause and stop act only on the track the service is playing from this
                        // screen's list.
                        if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean refreshed = false;
                            // Playback of the current track is stopped before its saved progress
                            // is set to 0; for other tracks only the progress is reset, and only a
                            // bound cache service can do that.
                            if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                                }

                                refreshed = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                                refreshed = true;
                            }

                            if (refreshed) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (this.playlist != null) {
                            AudioItem track = this.playlist.getItem(position);
                            if (track != null) {
                                if (this.audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                                    this.startService(deleteIntent);
                                } else {
                                    this.audioCacheService.delete(track.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }

                if (logEvent) {
                    getEventName();
                    this.getString(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
                }
            } else if (this.playlist != null) {
                AudioItem track = this.playlist.getItem(position);
                if (track != null) {
                    this.gettingTrackInfo = track;
                    this.showDialog(3);
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Records the action as pending, then needs the storage permission. If missing, the rationale
     * dialog or the system request runs, with requestCode reused as the permission request code so
     * onRequestPermissionsResult can map it back. If granted, the action runs at once, code 3
     * becoming alarm type 4, and the pending fields are cleared.
     */
    private void setSoundWithPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any button other than the positive one, or cancelling, drops the
                            // pending action.
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                                Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608867453_084f944c28.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode);
                                break;
                            default:
                                Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                                Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                        Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    this.setTrackAsSound(position, 1);
                    break;
                case 2:
                    this.setTrackAsSound(position, 2);
                    break;
                case 3:
                    this.setTrackAsSound(position, 4);
            }

            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }

    }

    /**
     * Records the pending action and, after a yes, opens the system write settings screen for this
     * package with request code 50, which onActivityResult picks up; no, another button or
     * cancelling drops the pending action.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = position;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                        Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        Shoutcastradio_1608867453_084f944c28.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                        Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Shoutcastradio_1608867453_084f944c28.this.pendingRequestCode = -1;
                Shoutcastradio_1608867453_084f944c28.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; cancelling goes
     * to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dlg = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create();
        dlg.show();
    }

    /**
     * Ignores null or empty messages; the Toast is created once and only its text is replaced on
     * later calls.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * A displayThemeColor of -1 keeps the current background; any other value is stored and
     * painted on the music controls.
     */
    @Override
    protected final void applyColors(int displayThemeColor, int toolbarThemeColor) {
        if (displayThemeColor != -1) {
            this.backgroundColor = displayThemeColor;
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.backgroundColor);
            }
        }

        this.applyToolbarTheme(toolbarThemeColor);
    }

    /**
     * toolbarThemeColor -1 means take the color from the toolbar_theme attribute, leaving
     * toolbarColor unchanged when the attribute is unset. accentColor starts equal to toolbarColor
     * and is replaced by the themed context's color, with toolbarColor as the default.
     * toolbarColor then tints play, pause and stop and colors the title and time text.
     */
    private void applyToolbarTheme(int toolbarThemeColor) {
        if (toolbarThemeColor == -1) {
            int resid = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (resid != 0) {
                toolbarThemeColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, resid));
                this.toolbarColor = toolbarThemeColor;
            }
        } else {
            this.toolbarColor = toolbarThemeColor;
        }

        this.accentColor = this.toolbarColor;
        int resid = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (resid != 0) {
            this.accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, resid), this.toolbarColor);
        }

        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }

        textView = (TextView)this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }

        imageView = (ImageView)this.findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Each item's id is the row position and its group the action, which onContextItemSelected
     * reads back. Nothing is added for an invalid position; track info needs a non-null track, and
     * ringtone also needs a phone.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem track = this.playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.isPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareTrackEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Class names come from the activity_000_classes array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
    }

    /**
     * Ads are shown when the shared AdHelper reports them enabled for "none".
     */
    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base ads, then the content ad into contentAdLayout, the same call onCreate makes.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write settings screen opened by requestWriteSettingsPermission. If
     * the grant now exists, the pending sound action resumes through setSoundWithPermission, which
     * still checks the storage permission; otherwise it is dropped. Every code is also passed to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.setSoundWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and plays its current index, or 0 without a
     * playlist; pause and stop go to the service. Previous and next use the service when it plays
     * this list, otherwise they only move this list's index and redraw. Shuffle toggles, and
     * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF without a
     * playlist.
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
                    int track = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", track);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    getEventName();
                    this.getString(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                switch (this.playlist != null ? this.playlist.repeatMode : RepeatMode.OFF) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }
        }

    }

    /**
     * Applies the mode to the service and this playlist, stores its name as "REPEAT_MODE" in the
     * app preferences, and toasts text when non-empty; the menu passes null to stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences pref = this.getAppPreferences();
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (text != null && text.length() > 0) {
            this.showToast(text);
        }

    }

    /**
     * Sets the mode on this playlist and on the service's playlist, which may be a different
     * object, stores it as "PLAYLIST_MODE" and toasts non-empty text.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String text) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        Playlist ap = null;
        if (this.audioService != null) {
            ap = this.audioService.getPlaylist();
        }

        if (ap != null) {
            ap.shuffleMode = shuffleMode;
        }

        SharedPreferences pref = this.getAppPreferences();
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }

        if (text != null && text.length() > 0) {
            this.showToast(text);
        }

    }

    /**
     * Builds the controls, restores saved dialog and refresh state, reads the autoplay extra and
     * obtains the playlist: loaded from the saved file when expandable, built directly from the
     * resource arrays otherwise, or left to the broadcast of a load or expansion already in
     * progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean autoShowTrackInfo = false;
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
        // The music controls stub is filled with the radio layout; if inflation gives no view the
        // stub is set to GONE.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps its own id.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The list uses a fixed size and a vertical linear layout; from here on recyclerView is
        // treated as present.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }

        // The keys read here are the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            autoShowTrackInfo = this.showingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A fetch interrupted by recreation counts as a wish to show the info dialog.
            this.gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.gettingTrackInfo != null) {
                autoShowTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the launching intent has no "AutoPlayTrack" extra.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // When the manager is idle, an expandable list is loaded with a maximum age of 86,400,000
        // ms, that is 24 hours, or 0 when the info dialog is being restored; a non-expandable list
        // is built at once from the four resource arrays.
        if (!Shoutcastradio_1608867453_084f944c28_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608867453_084f944c28_track_types, R.array.Shoutcastradio_1608867453_084f944c28_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !autoShowTrackInfo ? 86400000L : 0);
            } else {
                PlaylistExpander builder = new PlaylistExpander(this);
                builder.path = "Shoutcastradio_1608867453_084f944c28/radio_playlist_97";
                builder = builder.addTracks(this, R.array.Shoutcastradio_1608867453_084f944c28_track_files, R.array.Shoutcastradio_1608867453_084f944c28_track_titles, R.array.Shoutcastradio_1608867453_084f944c28_track_descriptions, R.array.Shoutcastradio_1608867453_084f944c28_track_types);
                builder.expandMode = ExpandMode.AUTOMATIC;
                builder.shuffleMode = this.getPlaylistMode();
                builder.repeatMode = RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();
                this.playlist = builder.build();
                this.setupTrackList();
            }
        } else {
            // The manager is already busy, so the list will arrive by broadcast; the expandable
            // flags are recomputed only on a fresh start because saved state already holds them,
            // and a running expansion shows refresh progress.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608867453_084f944c28_track_types, R.array.Shoutcastradio_1608867453_084f944c28_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Shoutcastradio_1608867453_084f944c28_PlaylistManager.isExpanding(this)) {
                this.expandRefreshAction();
            }
        }

        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 makes the toolbar color come from the theme.
        this.applyToolbarTheme(-1);
    }

    /**
     * Dialog 2 is the track info view; both its OK button and cancelling clear showingTrackInfo.
     * Dialog 3 is the indeterminate fetch progress; cancelling it cancels the task and removes the
     * dialog, so the next showDialog(3) builds a fresh one. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1608867453_084f944c28.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Shoutcastradio_1608867453_084f944c28.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1608867453_084f944c28.this.trackInfoTask != null) {
                            Shoutcastradio_1608867453_084f944c28.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608867453_084f944c28.this.trackInfoTask = null;
                            Shoutcastradio_1608867453_084f944c28.this.gettingTrackInfo = null;
                            Shoutcastradio_1608867453_084f944c28.this.removeDialog(3);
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

    /**
     * Share and refresh are kept or removed by shareVisible and needRefreshAction. Keeping refresh
     * stores the item so expandRefreshAction can use it and replays a request recorded in
     * progressVisible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When visible, share is always shown as an action with its
        // icon.
        if (this.shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressVisible) {
                this.expandRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch, stops the blink timer and drops the service reference before the
     * base teardown.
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
     * goto_current_track only shows the no current track toast. Refresh saves the scroll position,
     * then re-expands the list from resources. Repeat items act only with a playlist; shuffle
     * items leave handled false, so super also receives them. Share prefers the service's now
     * playing text, adding the uri for live streams, then the playlist's current track, then the
     * theme name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                getEventName();
                this.getString(R.string.Shoutcastradio_1608867453_084f944c28_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            default:
                break;
            case R.id.share:
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        String nowText = this.getString(R.string.no_track);
                        // The no track placeholder is never shared as a title.
                        if (!title.equals(nowText)) {
                            shareText = this.getString(R.string.listening_to, title);
                        }
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.type.isLiveStream()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }

                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = this.playlist.getCurrentItem();
                    shareText = this.buildTrackTitle(currentItem);
                }

                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, new Object[]{ThemeHelper.getThemeName(this, this.themeId)});
                }

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }

                handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and current track are stored on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Runs on each showDialog. For dialog 2 it fills title, artist, album, year, Shoutcast and
     * description, hiding the heading, rule and text of each empty section. For dialog 3 it starts
     * the matching fetch: stream info for live streams, tag reading for asset files, remote info
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                String text;
                TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text = this.trackInfoTitle;
                    } else {
                        text = this.getString(R.string.track_has_no_title);
                    }

                    tv.setText(text);
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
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

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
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

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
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

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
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

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608867453_084f944c28.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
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
        } else if (id == 3) {
            final AudioItem item = this.gettingTrackInfo;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A uri equal to lastBadHtml, or a null uri, skips the network fetch and shows
                    // the dialog with empty stream info.
                    if (this.differsFromLastBad(item.uri)) {
                        this.gettingTrackInfo = item;
                        StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                Shoutcastradio_1608867453_084f944c28.this.showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        this.showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    this.gettingTrackInfo = item;
                    // For files the callback fills the info fields from the file's tags and swaps
                    // the progress dialog for the info dialog.
                    InfoCallback cb = new InfoCallback() {
                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            if (Shoutcastradio_1608867453_084f944c28.this.handler != null) {
                                Shoutcastradio_1608867453_084f944c28.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shoutcastradio_1608867453_084f944c28.this.gettingTrackInfo = null;
                                        Shoutcastradio_1608867453_084f944c28.this.removeDialog(3);
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoTitle = item.title;
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoArtist = info != null ? info.artist : "";
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoAlbum = info != null ? info.album : "";
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoYear = info != null ? info.year : "";
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoShoutcast = "";
                                        Shoutcastradio_1608867453_084f944c28.this.trackInfoDescription = item.description;
                                        Shoutcastradio_1608867453_084f944c28.this.showingTrackInfo = true;
                                        Shoutcastradio_1608867453_084f944c28.this.showDialog(2);
                                    }
                                });
                            }

                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(cb);
                        this.trackInfoTask = task;

                        try {
                            String uri = item.uri;
                            // Asset paths are prefixed with the playlist folder: folder "radio"
                            // and uri "a.mp3" open "radio/a.mp3"; a null or empty folder leaves
                            // the uri as is.
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            if (folder == null || "".equals(folder)) {
                                folder = "";
                            }

                            if (folder.length() > 0) {
                                uri = folder + "/" + uri;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.gettingTrackInfo = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shoutcastradio_1608867453_084f944c28.this.removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(cb);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shoutcastradio_1608867453_084f944c28.this.removeDialog(3);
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
     * Request codes 1 to 3 come from setSoundWithPermission. A first grant result of 0,
     * PackageManager.PERMISSION_GRANTED, sets the pending track, with code 3 mapped to alarm type
     * 4. The pending fields are cleared for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    int ringtoneType;
                    switch (requestCode) {
                        case 1:
                            ringtoneType = 1;
                            break;
                        case 2:
                            ringtoneType = 2;
                            break;
                        case 3:
                        default:
                            ringtoneType = 4;
                    }

                    this.setTrackAsSound(this.pendingTrackIndex, ringtoneType);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * When the list is expandable and the activity comes back into view, ads refresh and the list
     * is rebuilt after an EXPANDED status, or reloaded up to 24 hours old after a SAVED status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608867453_084f944c28_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info dialog content and refresh flags under the keys onCreate reads. The scroll
     * offset is re-read and saved only while the info dialog is showing; a running fetch is saved
     * as its Parcelable item.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        View scrollView;
        if (this.showingTrackInfo && this.trackInfoView != null && (scrollView = this.trackInfoView.findViewById(R.id.scrollview)) != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressVisible);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Reads the preferred player type, binds the audio service with a START intent unless already
     * bound or requested, registers each receiver if it is not yet registered, and refreshes the
     * controls from any service already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.preferredPlayer = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!this.audioBound && !this.bindRequested) {
            this.bindRequested = true;
            intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE makes binding create the service if it is not running.
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608867453_084f944c28.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.refreshPlayback();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache task, unbinds and unregisters what onStart set up, and drops the cached title view and
     * seek bar so they are looked up again. Collapsing the refresh action here also clears any
     * recorded request.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1608867453_084f944c28_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        if (this.audioBound) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.bindRequested = false;
        }

        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.titleText = null;
        this.seekBar = null;
        this.collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * False for a null url, so a null uri is treated like the last bad one and skips the fetch.
     */
    private boolean differsFromLastBad(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

}
