/*
 * Drives a playlist screen for radio streams and audio tracks: it lists tracks in a RecyclerView,
 * binds to AudioService for playback, and keeps the play, pause, stop, seek and time controls in
 * step with that service. In onCreate the list is either built straight from four string-array
 * resources or requested from the PlaylistManager service. That service's LOADED and EXPANDED
 * broadcasts later install the list through setPlaylistChoice and refreshPlaylistAdapter. onStart
 * binds the audio service and registers three local receivers, and onStop saves an expandable
 * list, unbinds and unregisters them, so service broadcasts reach the UI only between those calls.
 * Track context menus open track-info dialogs filled by background tasks, share text, drive
 * AudioCacheService, or set a track as a system sound. pendingRequestType and pendingTrackIndex
 * carry that last request across the write-settings and storage-permission round trips.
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

public class Shoutcastradio_1608865385_776c6013d8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean sFirstRun = true;
    /**
     * Set when audioConnection connects and cleared in onDestroy. Binding is asynchronous, so
     * nearly every playback path checks it for null before use.
     */
    private AudioService audioService;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop. onStart
     * and playTrackAt test it to decide whether a bindService call is still needed.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever bindService is issued. It is cleared only in onStop, and there only when
     * serviceBound is true, so together with serviceBound it keeps onStart from binding a second
     * time.
     */
    private boolean bindPending = false;
    private boolean cacheServiceBound;
    /**
     * Each receiver field is non-null while registered with localBroadcastManager. onStart creates
     * and registers one only when the field is null, and onStop unregisters it and nulls it, so
     * repeated onStart calls do not register a second copy.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set by cacheConnection. The cache actions fall back to sending DOWNLOAD or DELETE intents to
     * AudioCacheService while this is null.
     */
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Feature switches fixed in the constructor. Each one gates both the adding of its
     * context-menu item and the handling of that item once chosen, so a disabled feature is
     * ignored even if its group id arrives.
     */
    private boolean allowRingtone;
    private boolean allowNotificationSound;
    private boolean allowAlarmSound;
    private boolean allowShareTrack;
    private boolean allowShareMenu;
    /**
     * Stays -1 until onCreate asks ThemeHelper for the theme. Its name then fills the fallback
     * share text when no track can be described.
     */
    int themeId;
    /**
     * Created with the activity, so it posts to the main looper. The info callbacks use it to move
     * dialog work onto the UI thread.
     */
    private final Handler handler;
    /**
     * Inflated each time dialog 2 is created. onPrepareDialog fills its children, and
     * onSaveInstanceState reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * The track-info fields below are the dialog's content. They live in fields and in the
     * saved-state bundle so that dialog 2 can be rebuilt with the same text and scroll position
     * after a configuration change.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is non-null from the context-menu choice until the
     * fetch finishes, fails or is cancelled. It is saved in the instance state so a recreated
     * screen knows a fetch was underway.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch task. It is kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isTrackChanged compares this with a stream URL. When the two are equal, the stream info
     * fetch is skipped and the dialog shows empty info. It is saved and restored with the instance
     * state.
     */
    volatile String lastErrorHtml;
    /**
     * Last text passed to setTrackTitle. It is saved in the instance state and restored to the
     * title view in onCreate. The Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with
     * the no_track string.
     */
    private String statusText;
    /**
     * These two fields hold the sound request waiting on a permission round trip: type 1 is
     * ringtone, 2 notification, 3 alarm, plus the playlist row. A value of -1 in both means
     * nothing is pending. The refusal, cancel and result paths reset both to -1.
     */
    private int pendingRequestType;
    private int pendingTrackIndex;
    private int initialRotation;
    /**
     * Row index taken from the launching intent's AutoPlayTrack extra, or -1 for none. It is
     * consumed, and reset to -1, by whichever of onServiceConnected or refreshPlaylistAdapter
     * first has both a playlist and a service.
     */
    private int autoPlayTrack;
    /**
     * Request to start row 0 once both a playlist and a service exist. onCreate sets it false, and
     * both consumers clear it after acting.
     */
    private boolean autoPlayPending;
    private static AndromoActivity.AdHelper adHelper;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu. It is null before the menu is created or when the menu
     * has no refresh item. startRefreshProgress expands its action view as the busy indicator.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that arrived before the menu existed.
     * onCreateOptionsMenu replays it, and the value is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean retainingInstance;
    /**
     * Decides whether the options menu keeps its refresh item. onCreate sets it true whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable on the track arrays. It decides whether the list goes
     * through PlaylistManager (load, expand, save, and a re-check in onRestart) or is built
     * directly in onCreate.
     */
    private boolean playlistExpandable;
    private CacheSyncTask cacheTask;
    /**
     * List shown by this screen. It can differ from the service's list when another screen is
     * playing; isPlayingCurrentPlaylist compares the two with matches.
     */
    private Playlist playlist;
    private PlaylistLoader cacheSession;
    private PlayerType playbackType;
    /**
     * The control views below are looked up on first use and cached. onStop clears trackTitleView
     * and seekBar so they are looked up again after a restart.
     */
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    private Toast statusToast;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private int primaryColor;
    private int accentColor;
    private int controlsBackgroundColor;
    /**
     * Visibility that the blink runnable applies to the time view on its next tick; it is flipped
     * after each tick.
     */
    private boolean blinkVisible;

    /**
     * Once AudioService connects, this reconciles the screen's list with the service's. When the
     * service already holds a matching non-empty list, the screen adopts the service's object.
     * When the service holds nothing, the screen's list is handed to it. Any auto-play request
     * that was waiting for the connection is then started.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The service object is read from the binder's serviceRef. The steps below check it
            // for null before use.
            Shoutcastradio_1608865385_776c6013d8.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            Shoutcastradio_1608865385_776c6013d8.this.serviceBound = true;
            // Brings the title, elapsed time and play/pause buttons up to date with whatever the
            // service was already doing before this screen bound.
            Shoutcastradio_1608865385_776c6013d8.this.syncPlayerState();
            // If the service is already paused on this list, the elapsed time starts blinking
            // here, the same as on a Paused state broadcast.
            if(Shoutcastradio_1608865385_776c6013d8.this.audioService != null && Shoutcastradio_1608865385_776c6013d8.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608865385_776c6013d8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1608865385_776c6013d8.this.startBlinking();
            }
            if(Shoutcastradio_1608865385_776c6013d8.this.playlist != null && Shoutcastradio_1608865385_776c6013d8.this.audioService != null) {
                final Playlist servicePlaylist = Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist();
                // A non-empty service list that does not match is left alone: the screen keeps its
                // own list, and another screen's playback is not replaced.
                if(servicePlaylist != null && servicePlaylist.size() != 0) {
                    if(Shoutcastradio_1608865385_776c6013d8.this.playlist.matches(servicePlaylist)) {
                        // After this assignment the screen, the adapter and the service all refer
                        // to one Playlist object, so the current-track position seen by the rows
                        // is the service's.
                        Shoutcastradio_1608865385_776c6013d8.this.playlist = servicePlaylist;
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.playerType = 3;
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608865385_776c6013d8.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // An empty or absent service list is replaced by this screen's list, so the
                    // play controls act on it.
                    Shoutcastradio_1608865385_776c6013d8.this.audioService.setPlaylist(Shoutcastradio_1608865385_776c6013d8.this.playlist);
                    Shoutcastradio_1608865385_776c6013d8.this.audioService.playerType = 3;
                    Shoutcastradio_1608865385_776c6013d8.this.audioService.setAutoPlay(false);
                }
                if(Shoutcastradio_1608865385_776c6013d8.this.autoPlayTrack >= 0) {
                    // The auto-play row starts only when the service is stopped, or paused on a
                    // different list. Example: the service is paused on this list and
                    // autoPlayTrack is 2, so playTrackAt is not called, but autoPlayTrack is still
                    // reset to -1 below.
                    if(Shoutcastradio_1608865385_776c6013d8.this.audioService.isStopped() || (Shoutcastradio_1608865385_776c6013d8.this.audioService.isPaused() && !Shoutcastradio_1608865385_776c6013d8.this.playlist.matches(Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist()))) {
                        Shoutcastradio_1608865385_776c6013d8.this.playTrackAt(Shoutcastradio_1608865385_776c6013d8.this.autoPlayTrack);
                    }
                    Shoutcastradio_1608865385_776c6013d8.this.autoPlayTrack = -1;
                    Shoutcastradio_1608865385_776c6013d8.this.autoPlayPending = false;
                    return;
                }
                // Unlike the autoPlayTrack branch above, autoPlayPending starts row 0 without
                // checking whether the service is stopped or paused.
                if(Shoutcastradio_1608865385_776c6013d8.this.autoPlayPending) {
                    Shoutcastradio_1608865385_776c6013d8.this.playTrackAt(0);
                    Shoutcastradio_1608865385_776c6013d8.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared here; the audioService field itself is cleared in
            // onDestroy.
            Shoutcastradio_1608865385_776c6013d8.this.serviceBound = false;
        }
    };

    /**
     * When the cache service connects, select is called with the shared cache file name and
     * mergeFile with this screen's own cache file. On disconnect, the cache session reference is
     * dropped.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            Shoutcastradio_1608865385_776c6013d8.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            Shoutcastradio_1608865385_776c6013d8.this.cacheServiceBound = true;
            Shoutcastradio_1608865385_776c6013d8.this.audioCacheService.select("audio_cache.dat");
            Shoutcastradio_1608865385_776c6013d8.this.audioCacheService.mergeFile("Shoutcastradio_1608865385_776c6013d8_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            Shoutcastradio_1608865385_776c6013d8.this.cacheServiceBound = false;
            Shoutcastradio_1608865385_776c6013d8.this.cacheSession = null;
        }
    };

    // Toggles the elapsed time view on every tick while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Nothing happens until the time view has been found. The visibility is applied before
            // the flag is flipped, so with blinkVisible false the first tick hides the view and
            // the next one shows it again.
            if(Shoutcastradio_1608865385_776c6013d8.this.timeCurrentView != null) {
                if(Shoutcastradio_1608865385_776c6013d8.this.blinkVisible) {
                    Shoutcastradio_1608865385_776c6013d8.this.timeCurrentView.setVisibility(View.VISIBLE);
                }
                else {
                    Shoutcastradio_1608865385_776c6013d8.this.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1608865385_776c6013d8.this.blinkVisible = !Shoutcastradio_1608865385_776c6013d8.this.blinkVisible;
            }
        }
    });

    /**
     * Sets the sentinels the rest of the class tests: -1 for theme, pending request, pending row,
     * rotation and auto-play row, and null for all track-info state. Ringtone, notification and
     * alarm actions start disabled and both share actions enabled. primaryColor and accentColor
     * start at the same fixed value until applyThemeColor runs.
     */
    public Shoutcastradio_1608865385_776c6013d8() {
        super();
        this.themeId = -1;
        this.handler = new Handler();
        this.trackInfoTitle = null;
        this.trackInfoAlbum = null;
        this.trackInfoArtist = null;
        this.trackInfoYear = null;
        this.trackInfoShoutcast = null;
        this.trackInfoDescription = null;
        this.trackInfoItem = null;
        this.trackInfoTask = null;
        this.lastErrorHtml = null;
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
        this.playbackType = PlayerType.STREAM;
        this.statusToast = null;
        this.primaryColor = -536870913;
        this.accentColor = -536870913;
        this.serviceBound = false;
        this.bindPending = false;
        this.allowRingtone = false;
        this.allowNotificationSound = false;
        this.allowAlarmSound = false;
        this.allowShareTrack = true;
        this.allowShareMenu = true;
        this.blinkVisible = false;
        this.initialRotation = -1;
        this.autoPlayTrack = -1;
    }

    static {
        Shoutcastradio_1608865385_776c6013d8.adHelper = new AndromoActivity.AdHelper();
    }

    @Override
    protected final void applyColors(int primary, int accent) {
        if(primary != -1) {
            this.controlsBackgroundColor = primary;
            final LinearLayout musicControlsSpacer = (LinearLayout)this.findViewById(R.id.music_controls);
            if(musicControlsSpacer != null) {
                musicControlsSpacer.setBackgroundColor(this.controlsBackgroundColor);
            }
        }
        this.applyThemeColor(accent);
    }

    private void applyThemeColor(final int primaryColor) {
        // With -1, primaryColor comes from the toolbar theme when the attribute resolves, and
        // otherwise keeps its previous value. Any other argument is used directly.
        if(primaryColor == -1) {
            final int themeID = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if(themeID != 0) {
                final Context themeResID = ThemeUtils.getThemedContext(this, themeID);
                this.primaryColor = ThemeUtils.getColor(themeResID);
            }
        }
        else {
            this.primaryColor = primaryColor;
        }
        // accentColor starts equal to primaryColor and is replaced by the toolbar theme's colour
        // when that resolves, with primaryColor as the default inside getColorOrDefault.
        this.accentColor = this.primaryColor;
        final int attrID = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if(attrID != 0) {
            final Context resID = ThemeUtils.getThemedContext(this, attrID);
            this.accentColor = ThemeUtils.getColorOrDefault(resID, this.primaryColor);
        }
        // Each control is looked up and tinted only if present, since the controls come from a
        // ViewStub whose inflation may not have produced them.
        final ImageView playIcon = (ImageView)this.findViewById(R.id.play);
        if(playIcon != null) {
            playIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
        if(pauseIcon != null) {
            pauseIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitleText = (TextView)this.findViewById(R.id.track_title);
        if(trackTitleText != null) {
            trackTitleText.setTextColor(this.primaryColor);
        }
        final TextView timeCurrentText = (TextView)this.findViewById(R.id.time_current);
        if(timeCurrentText != null) {
            timeCurrentText.setTextColor(this.primaryColor);
        }
        final ImageView stopIcon = (ImageView)this.findViewById(R.id.stop);
        if(stopIcon != null) {
            stopIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The view is looked up on first use and cached; if it is missing, the call does nothing.
     */
    private void setTimeText(final String text) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    /**
     * Produces "radio_event" by lower-casing the fixed type string and appending the suffix.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return Shoutcastradio_1608865385_776c6013d8.adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * The list itself is passed through the static setCurrentPlaylist, not in the intent, which
     * carries only the file name. It is therefore set before startService sends the SAVE action.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865385_776c6013d8_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865385_776c6013d8_playlist.json");
        Shoutcastradio_1608865385_776c6013d8_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Builds share text of the form "title (artist, album, year)", leaving out empty parts
     * together with their commas. Live streams get the URI appended, and the result is wrapped in
     * the listening_to string. Example: title "News", artist "Host", empty album, year "Y", a live
     * stream at u gives "News (Host, Y) u". A missing or empty title falls back to the bare URI,
     * and a null item to an empty description.
     */
    private String describeTrack(final AudioItem item) {
        String trackDescription = "";
        if(item != null) {
            final String itemTitle = item.title;
            if(itemTitle == null || itemTitle.length() <= 0) {
                final String url = item.uri;
                if(url != null && url.length() > 0) {
                    trackDescription = item.uri;
                }
            }
            else {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                String infoString = itemTitle;
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty; otherwise the title stands alone.
                if(haveArtist || haveAlbum || haveYear) {
                    infoString += " (";
                    if(haveArtist) {
                        infoString += artist;
                        if(haveAlbum) {
                            infoString = infoString + ", " + album;
                        }
                        if(haveYear) {
                            infoString = infoString + ", " + year;
                        }
                    }
                    else if(haveAlbum) {
                        infoString += album;
                        if(haveYear) {
                            infoString = infoString + ", " + year;
                        }
                    }
                    else if(haveYear) {
                        infoString += year;
                    }
                    infoString += ")";
                }
                // The URI is appended after a single space only on the titled path; an untitled
                // item already shows the URI itself.
                if(item.type.isLiveStream()) {
                    if(infoString.length() > 0) {
                        infoString += " ";
                    }
                    infoString += item.uri;
                }
                trackDescription = infoString;
            }
        }
        return this.getString(R.string.listening_to, trackDescription);
    }

    /**
     * Asks PlaylistManager to load this screen's saved JSON list, passing the oldest acceptable
     * age in milliseconds. The LOADED and NOT_LOADED broadcasts are handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxPlaylistAge) {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865385_776c6013d8_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865385_776c6013d8_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        this.startService(intent);
    }

    /**
     * Clears the task fields at once, then posts the dialog work to the handler, so it runs on the
     * UI thread whichever thread delivered the metadata.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo metadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    final Shoutcastradio_1608865385_776c6013d8 activity = Shoutcastradio_1608865385_776c6013d8.this;
                    activity.removeDialog(3);
                    String shoutcastText;
                    // StreamInfo.empty() is compared by reference, so only that shared instance
                    // takes the plain branch. Example: a song title "S" gives trackInfoTitle equal
                    // to the item title, two line separators, then "S".
                    if(metadata != null && metadata != StreamInfo.empty()) {
                        final String crLfDelim = System.getProperty("line.separator");
                        activity.trackInfoTitle = ((metadata.getSongTitle().length() > 0) ? (item.title + crLfDelim + crLfDelim + metadata.getSongTitle()) : item.title);
                        // A status of 0 reads as offline and anything else as online. Listeners,
                        // peak, maximum and bitrate each get their own line, and the last line has
                        // no trailing separator.
                        shoutcastText = activity.getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + crLfDelim;
                        shoutcastText = shoutcastText + activity.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + crLfDelim;
                        shoutcastText = shoutcastText + activity.getString(R.string.metadata_peak_listeners, metadata.peakListeners) + crLfDelim;
                        shoutcastText = shoutcastText + activity.getString(R.string.metadata_max_listeners, metadata.maxListeners) + crLfDelim;
                        shoutcastText = shoutcastText + activity.getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    else {
                        activity.trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    activity.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for streams.
                    activity.trackInfoArtist = "";
                    activity.trackInfoAlbum = "";
                    activity.trackInfoYear = "";
                    activity.trackInfoDescription = item.description;
                    activity.trackInfoScrollY = 0;
                    activity.showingTrackInfo = true;
                    // Dialog 2 is shown only after every field is set, because onPrepareDialog
                    // reads them when the dialog is shown.
                    activity.showDialog(2);
                    activity.isTrackChanged(item.uri);
                }
            });
        }
    }

    /**
     * Shuffle and repeat modes are stored here under PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPlaybackPrefs() {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the screen's list, then the service's, and falls back to SEQUENTIAL when neither
     * exists. New lists are built with this value, so a rebuilt or reloaded list keeps the current
     * shuffle choice.
     */
    private Playlist.ShuffleMode resolvePlaylistMode() {
        Playlist.ShuffleMode shuffleMode;
        if(this.playlist != null) {
            shuffleMode = this.playlist.shuffleMode;
        }
        else if(this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
        }
        else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Reads the row index that saveListState stored in this activity's private preferences, or 0
     * when nothing was stored, and scrolls the list there.
     */
    private void restoreListScroll() {
        final SharedPreferences p = this.getPreferences(Context.MODE_PRIVATE);
        if(p != null) {
            final int listPos = p.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listPos);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the list's
     * playback state and current index when a list exists. It runs from onPause and before a
     * refresh, so the position survives leaving the screen and reloading the list.
     */
    private void saveListState() {
        if(this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences p = this.getPreferences(Context.MODE_PRIVATE);
            if(p != null) {
                final SharedPreferences.Editor e = p.edit();
                if(e != null) {
                    e.putInt("listIndex", index);
                    if(this.playlist != null) {
                        e.putString("playerState", this.playlist.playbackState.name());
                        e.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    e.commit();
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                if(this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                    this.requestSoundPermission(this.pendingRequestType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands a freshly loaded or expanded list to the service while keeping the service's current
     * track. Callers assign newPlaylist to this.playlist first, so isIdentical asks whether the
     * service already holds that very object; in that case the index step is skipped. If the
     * service's list is a different object and does not match the new one, the method returns and
     * leaves the service alone.
     */
    private void setPlaylistChoice(final Playlist newPlaylist) {
        if(this.audioService != null) {
            if(newPlaylist != null) {
                final Playlist currentPlaylist = this.audioService.getPlaylist();
                if(currentPlaylist != null) {
                    Playlist.prepare();
                    if(!currentPlaylist.isIdentical(this.playlist)) {
                        if(!currentPlaylist.matches(newPlaylist)) {
                            return;
                        }
                        int index = currentPlaylist.getCurrentIndex();
                        // The stored index is trusted only while it still points at the item the
                        // service is actually playing. Otherwise the item is looked up in the new
                        // list, first by identity and then by URL. -1 means not found, and
                        // isValidIndex then leaves the new list's index untouched.
                        if(index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                            final AudioItem currentItem = this.audioService.getCurrentItem();
                            if(currentItem != null) {
                                index = newPlaylist.indexOf(currentItem);
                                if(index == -1) {
                                    final String trackURL = currentItem.uri;
                                    index = newPlaylist.indexOfUri(trackURL);
                                }
                            }
                            else {
                                index = -1;
                            }
                        }
                        // Example: the service plays the item at index 4 of its old list, and the
                        // new list holds that item at index 6, so the new list's current index
                        // becomes 6.
                        if(newPlaylist.isValidIndex(index)) {
                            newPlaylist.setCurrentIndex(index);
                        }
                    }
                    // The new list takes the service's playback state even when the
                    // identical-object case skipped the index step.
                    newPlaylist.playbackState = this.audioService.getState();
                }
                this.audioService.setPlaylist(newPlaylist);
                this.audioService.playerType = 3;
            }
        }
    }

    /**
     * Yes and no both go to the same listener, which tells them apart by the button constant. Back
     * or an outside tap goes to onCancel instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClick, final DialogInterface.OnCancelListener onCancel) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, onClick).setNegativeButton(android.R.string.no, onClick).setOnCancelListener(onCancel).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.allowShareMenu) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if(shareMenuItem != null) {
                // Share always sits in the toolbar.
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // startRefreshProgress clears startProgressWhenReady once it finds the item, so this
            // replay happens only once per request.
            if(this.startProgressWhenReady) {
                this.startRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Pause shows only while the service plays this activity's playlist; while it plays another
     * list, this screen offers play. The hidden button is GONE and takes no space.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean isReallyPlaying = (isPlaying && this.isPlayingCurrentPlaylist());
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if(isReallyPlaying) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            if(isReallyPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for a null URL or one equal to lastErrorHtml; in those cases dialog 3 skips
     * the stream fetch and shows empty info.
     */
    private boolean isTrackChanged(final String trackURL) {
        return null != trackURL && !trackURL.equals(this.lastErrorHtml);
    }

    /**
     * Records the request first. With storage permission already granted it acts at once, mapping
     * request type 1, 2 or 3 to sound type 1, 2 or 4, and clears the pending fields. Without the
     * permission it either explains first, when the platform says a rationale is due, or asks
     * directly. The request type doubles as the permission request code, which
     * onRequestPermissionsResult switches on.
     */
    private void requestSoundPermission(final int permissionRequestId, final int trackIndex) {
        this.pendingRequestType = permissionRequestId;
        this.pendingTrackIndex = trackIndex;
        boolean granted = false;
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            granted = true;
        }
        if(!granted) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, final int choice) {
                        // choice is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE;
                        // any other value is treated as a refusal.
                        switch(choice) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The stored pendingRequestType is used as the request code, so
                                // the answer reaches the matching case in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608865385_776c6013d8.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                                Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                                Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface d) {
                        Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                        Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionRequestId);
            }
        }
        else {
            // Type 3 (alarm) becomes sound type 4, the value getSoundTypeLabel maps to
            // alarm_sound. Any other type only clears the pending fields.
            switch(permissionRequestId) {
                default: {
                    break;
                }
                case 1: {
                    this.setTrackAsSound(trackIndex, 1);
                    break;
                }
                case 2: {
                    this.setTrackAsSound(trackIndex, 2);
                    break;
                }
                case 3: {
                    this.setTrackAsSound(trackIndex, 4);
                    break;
                }
            }
            this.pendingRequestType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the user before opening the system write-settings screen. The result comes back through
     * onActivityResult with code 50, which resumes with the stored type and row.
     */
    private void requestWriteSettingsPermission(final int permissionRequestId, final int trackIndex) {
        this.pendingRequestType = permissionRequestId;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                switch(whichButton) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI opens the settings page for this app alone rather than
                        // the whole list of apps.
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        Shoutcastradio_1608865385_776c6013d8.this.startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                        Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
                        break;
                    }
                    default: {
                        Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                        Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface d) {
                Shoutcastradio_1608865385_776c6013d8.this.pendingRequestType = -1;
                Shoutcastradio_1608865385_776c6013d8.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Below API 23 (M) apps hold this setting without asking, so the result is true; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean bCanWriteSettings = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bCanWriteSettings = Settings.System.canWrite(this);
        }
        return bCanWriteSettings;
    }

    /**
     * True when no TelephonyManager is available or the phone type is anything but PHONE_TYPE_NONE.
     * The ringtone option is offered, and honoured in setTrackAsSound, only when this is
     * true.
     */
    private boolean isNonPhoneDevice() {
        // "phone" is the Context.TELEPHONY_SERVICE name.
        final TelephonyManager manager = (TelephonyManager)this.getSystemService("phone");
        return null == manager || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the "mounted" state (Environment.MEDIA_MOUNTED) counts; read-only or absent media make
     * setTrackAsSound refuse.
     */
    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return "mounted".equals(state);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch(id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 2: {
                final LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // OK and cancel both clear showingTrackInfo, so onPrepareDialog and
                        // onSaveInstanceState treat the dialog as closed.
                        Shoutcastradio_1608865385_776c6013d8.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        Shoutcastradio_1608865385_776c6013d8.this.showingTrackInfo = false;
                    }
                });
                dialog = dialogBuilder.create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and forgets the item,
                        // and removeDialog drops the managed dialog so the next showDialog(3)
                        // creates it fresh.
                        if(Shoutcastradio_1608865385_776c6013d8.this.trackInfoTask != null) {
                            Shoutcastradio_1608865385_776c6013d8.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608865385_776c6013d8.this.trackInfoTask = null;
                            Shoutcastradio_1608865385_776c6013d8.this.trackInfoItem = null;
                            Shoutcastradio_1608865385_776c6013d8.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    final String s = (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : this.getString(R.string.track_has_no_title);
                    titleText.setText(s);
                }
                final View artistTitle = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistHr = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Every section follows the same rule: non-empty text shows its heading, rule and
                // text, while empty or null text sets all three to GONE so no blank gap remains.
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistTitle != null) {
                        artistTitle.setVisibility(View.VISIBLE);
                    }
                    if(artistHr != null) {
                        artistHr.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(artistTitle != null) {
                        artistTitle.setVisibility(View.GONE);
                    }
                    if(artistHr != null) {
                        artistHr.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumTitle = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumHr = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumTitle != null) {
                        albumTitle.setVisibility(View.VISIBLE);
                    }
                    if(albumHr != null) {
                        albumHr.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(albumTitle != null) {
                        albumTitle.setVisibility(View.GONE);
                    }
                    if(albumHr != null) {
                        albumHr.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearTitle = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearHr = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearTitle != null) {
                        yearTitle.setVisibility(View.VISIBLE);
                    }
                    if(yearHr != null) {
                        yearHr.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(yearTitle != null) {
                        yearTitle.setVisibility(View.GONE);
                    }
                    if(yearHr != null) {
                        yearHr.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View streamTitle = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View streamHr = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(streamTitle != null) {
                        streamTitle.setVisibility(View.VISIBLE);
                    }
                    if(streamHr != null) {
                        streamHr.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(streamTitle != null) {
                        streamTitle.setVisibility(View.GONE);
                    }
                    if(streamHr != null) {
                        streamHr.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionTitle = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionHr = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.VISIBLE);
                    }
                    if(descriptionHr != null) {
                        descriptionHr.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, which runs
                        // after the new text has been laid out.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608865385_776c6013d8.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
                else {
                    if(descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.GONE);
                    }
                    if(descriptionHr != null) {
                        descriptionHr.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
        else if(id == 3) {
            // The item is copied into a final local so the callbacks below still refer to it after
            // trackInfoItem is cleared.
            final AudioItem afItem = this.trackInfoItem;
            if(afItem != null) {
                if(afItem.type.isLiveStream()) {
                    if(this.isTrackChanged(afItem.uri)) {
                        this.trackInfoItem = afItem;
                        final StreamInfoTask.Listener streamHandler = new StreamInfoTask.Listener() {
                            @Override
                            public final void onStreamInfo(final StreamInfo metadata) {
                                Shoutcastradio_1608865385_776c6013d8.this.showTrackInfo(afItem, metadata);
                            }
                        };
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(streamHandler);
                        this.trackInfoTask = streamInfoTask;
                        // Stream info is fetched for the stream URL, and its listener goes through
                        // showTrackInfo, which clears the task fields and posts the dialog work.
                        streamInfoTask.execute(new String[] { afItem.uri });
                        return;
                    }
                    // For a URL equal to lastErrorHtml the dialog opens with empty stream info and
                    // no fetch is started.
                    this.showTrackInfo(afItem, StreamInfo.empty());
                    return;
                }
                this.trackInfoItem = afItem;
                // This handler is shared by the asset and remote tasks. It clears the task fields
                // and removes the progress dialog, then fills artist, album and year from the
                // metadata, or empty strings when the metadata is null. The stream section is left
                // empty.
                final InfoCallback remoteHandler = new InfoCallback() {
                    @Override
                    public final void onTrackInfo(final TrackInfo metadata) {
                        final Shoutcastradio_1608865385_776c6013d8 activity = Shoutcastradio_1608865385_776c6013d8.this;
                        activity.trackInfoTask = null;
                        activity.trackInfoItem = null;
                        activity.removeDialog(3);
                        activity.trackInfoTitle = afItem.title;
                        activity.trackInfoArtist = metadata != null ? metadata.artist : "";
                        activity.trackInfoAlbum = metadata != null ? metadata.album : "";
                        activity.trackInfoYear = metadata != null ? metadata.year : "";
                        activity.trackInfoShoutcast = "";
                        activity.trackInfoDescription = afItem.description;
                        activity.trackInfoScrollY = 0;
                        activity.showingTrackInfo = true;
                        activity.showDialog(2);
                    }
                };
                if(afItem.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(remoteHandler);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        final String fileName = afItem.uri;
                        // Asset paths are relative to the playlist folder when one is set. Without
                        // a loaded playlist the path is used as it is.
                        final String folder = (this.playlist != null) ? this.playlist.folder : null;
                        String filePath;
                        if(folder != null && !"".equals(folder)) {
                            filePath = folder + "/" + fileName;
                        }
                        else {
                            filePath = fileName;
                        }
                        // openFd throws an IOException for a missing or compressed asset, which
                        // leads to the catch below.
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(filePath) });
                        return;
                    }
                    catch(IOException e) {
                        // On failure the task fields are cleared, and the progress dialog is
                        // removed through the handler, followed by an error toast.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if(this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1608865385_776c6013d8.this.removeDialog(3);
                                    Toast.makeText(Shoutcastradio_1608865385_776c6013d8.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(remoteHandler);
                this.trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[] { afItem.uri });
                return;
            }
            // With no item to fetch, the progress dialog is removed and an error toast shown
            // instead of leaving the spinner up.
            if(this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1608865385_776c6013d8.this.removeDialog(3);
                        Toast.makeText(Shoutcastradio_1608865385_776c6013d8.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public final void onCreateTrackContextMenu(final ContextMenu menu, final int position) {
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(this.allowRingtone && this.isNonPhoneDevice()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if(this.allowNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(this.allowAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(this.allowShareTrack) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int trackIndex = item.getItemId();
        if(trackIndex != -1) {
            final int id = item.getGroupId();
            switch(id) {
                default: {
                    return super.onContextItemSelected(item);
                }
                case 6: {
                    if(this.playlist != null) {
                        final AudioItem afItem = this.playlist.getItem(trackIndex);
                        if(afItem != null) {
                            this.trackInfoItem = afItem;
                            // showDialog(3) leads to onPrepareDialog, which starts the fetch for
                            // trackInfoItem, so the field must be set before the call.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 1: {
                    if(this.allowRingtone) {
                        // For ringtone, notification and alarm, write-settings access is checked
                        // first. With it, the storage-permission step runs; without it, the user
                        // is sent to system settings and the flow resumes in onActivityResult.
                        if(this.canWriteSettings()) {
                            this.requestSoundPermission(1, trackIndex);
                        }
                        else {
                            this.requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                }
                case 3: {
                    if(this.allowAlarmSound) {
                        if(this.canWriteSettings()) {
                            this.requestSoundPermission(3, trackIndex);
                        }
                        else {
                            this.requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                }
                case 2: {
                    if(this.allowNotificationSound) {
                        if(this.canWriteSettings()) {
                            this.requestSoundPermission(2, trackIndex);
                        }
                        else {
                            this.requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                }
                case 4: {
                    if(this.allowShareTrack) {
                        // A missing item or missing playlist gives an error toast and no share
                        // intent; otherwise the row's description is sent as plain text.
                        Intent shareIntent = null;
                        if(this.playlist != null) {
                            final AudioItem afItem = this.playlist.getItem(trackIndex);
                            if(afItem != null) {
                                String shareText = this.describeTrack(afItem);
                                if(shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 14:
                case 15: {
                    this.playTrackAt(trackIndex);
                    getEventName();
                    this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
                    break;
                }
                case 16: {
                    // Pause and stop act only on the service's current list. A request for a row
                    // of another list, or one that isValidIndex rejects, is ignored.
                    if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(trackIndex)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        final Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                }
                case 17: {
                    if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(trackIndex)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                }
                // Playback is stopped only when this list is the service's and the row is valid.
                // The cached progress is reset to 0 whenever the cache service is connected.
                // Example: a row of a list the service is not playing, with the cache connected,
                // only has its progress reset, and then the rows redraw.
                case 18: {
                    if(this.audioService != null && this.playlist != null) {
                        boolean serviceUpdate = false;
                        final boolean inPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                        if(inPlaylist && this.playlist.isValidIndex(trackIndex)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.audioService.stopPlayback();
                            if(this.audioCacheService != null) {
                                final String audioURL = this.playlist.getUri(trackIndex);
                                this.audioCacheService.setProgress(audioURL, 0);
                            }
                            serviceUpdate = true;
                        }
                        else if(this.audioCacheService != null) {
                            final String audioURL = this.playlist.getUri(trackIndex);
                            this.audioCacheService.setProgress(audioURL, 0);
                            serviceUpdate = true;
                        }
                        if(serviceUpdate) {
                            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Download-then-play for cacheable, non-stream items. It builds a PLAY intent for
                // the service with the row, player type, playlist id, manager prefix, title and a
                // pending LOAD intent for the playlist file. That intent is wrapped in a
                // PendingIntent and handed to the cache service, or to a DOWNLOAD intent, to be
                // fired after the download.
                case 11: {
                    if(this.playlist != null) {
                        final AudioItem afItem = this.playlist.getItem(trackIndex);
                        if(afItem != null && afItem.isCacheable() && !afItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(), because PendingIntents that differ only in
                            // extras would otherwise be treated as the same one.
                            final int nextRequestCode = RequestCodes.next();
                            final Playlist playlist = this.playlist;
                            final String title = afItem.title;
                            final Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if(playlist != null) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
                            }
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865385_776c6013d8_PlaylistManager.getActionPrefix());
                            if(title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                            }
                            final Intent loadIntent = Shoutcastradio_1608865385_776c6013d8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865385_776c6013d8_playlist.json");
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            final PendingIntent playAction = PendingIntent.getService(this, nextRequestCode, playIntent, 0);
                            if(playAction != null) {
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.requestDownload(afItem.uri, false, true, playAction);
                                }
                                else {
                                    final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", afItem.uri);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", playAction);
                                    this.startService(downloadIntent);
                                }
                                getEventName();
                                this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
                                break;
                            }
                            // Reached only when PendingIntent.getService returned null, so no
                            // download was requested.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                // Download only: a direct call when the cache service is connected, otherwise a
                // DOWNLOAD intent with AUTOPLAY false. Live streams and non-cacheable items are
                // skipped.
                case 12: {
                    if(this.playlist != null) {
                        final AudioItem afItem = this.playlist.getItem(trackIndex);
                        if(afItem != null && afItem.isCacheable() && !afItem.type.isLiveStream()) {
                            Intent downloadIntent;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(afItem.uri);
                                downloadIntent = null;
                            }
                            else {
                                downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", afItem.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            }
                            if(downloadIntent != null) {
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the connected cache service; without it, the choice is
                    // ignored.
                    if(this.playlist != null && this.audioCacheService != null) {
                        final AudioItem afItem = this.playlist.getItem(trackIndex);
                        if(afItem != null) {
                            this.audioCacheService.cancelDownload(afItem.uri);
                        }
                    }
                    break;
                }
                case 19: {
                    if(this.playlist != null) {
                        final AudioItem afItem = this.playlist.getItem(trackIndex);
                        if(afItem != null) {
                            Intent downloadIntent;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.delete(afItem.uri);
                                downloadIntent = null;
                            }
                            else {
                                downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", afItem.uri);
                            }
                            if(downloadIntent != null) {
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(final View view) {
        if(view != null) {
            final int viewId = view.getId();
            switch(viewId) {
                case R.id.next: {
                    if(this.isPlayingCurrentPlaylist()) {
                        final Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        this.startService(nextIntent);
                        break;
                    }
                    if(this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                }
                case R.id.pause: {
                    // Pause and stop are sent whenever a service is present, whichever list it is
                    // playing.
                    if(this.audioService != null) {
                        final Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                }
                case R.id.prev: {
                    if(this.isPlayingCurrentPlaylist()) {
                        final Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        this.startService(prevIntent);
                        break;
                    }
                    if(this.playlist != null) {
                        this.playlist.previous();
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                }
                case R.id.play: {
                    if(this.audioService != null) {
                        // setPlaylist comes before the PLAY intent so the service starts from this
                        // screen's list at its current index, or at index 0 without a list.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        final Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        int trackIndex = 0;
                        if(this.playlist != null) {
                            trackIndex = this.playlist.getCurrentIndex();
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        this.startService(playIntent);
                        getEventName();
                        this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
                    }
                    break;
                }
                case R.id.stop: {
                    if(this.audioService != null) {
                        final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    // Without a list the cycle starts from OFF, so the first tap asks for
                    // ONE_TRACK.
                    final Playlist.RepeatMode mode = (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch(mode) {
                        case OFF: {
                            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    final Playlist.ShuffleMode mode = this.resolvePlaylistMode();
                    if(mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                        break;
                    }
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The text is recorded in statusText even when the view is missing, so it can still be saved
     * and restored.
     */
    private void setTrackTitle(final String title) {
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing until the time view exists. Otherwise it stops the timer and leaves the time
     * visible, whatever phase the blink was in.
     */
    private void stopBlinking() {
        if(this.blinker != null && this.timeCurrentView != null) {
            this.blinker.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if(this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * Puts the seek bar back to 0 and the time text to "0:00"; used when the service reports
     * Stopped.
     */
    private void resetSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * False without a cache service or with a null or empty name; otherwise it checks for the file
     * at the path the cache service maps the name to.
     */
    private boolean cachedFileExists(final String filePath) {
        return this.audioCacheService != null && filePath != null && filePath.length() > 0 && new File(this.audioCacheService.getPath(filePath)).exists();
    }

    /**
     * One Toast is reused, so quick mode changes replace the message instead of queueing several
     * toasts.
     */
    private void showToast(final String message) {
        if(message != null && message.length() > 0) {
            if(this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * Sets the mode on the screen's list and on the service's list, which may be the same object,
     * and stores its name under PLAYLIST_MODE. The options-menu path passes a null message, so no
     * toast is shown there.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String msg) {
        if(this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        Playlist objAudioFiles = null;
        if(this.audioService != null) {
            objAudioFiles = this.audioService.getPlaylist();
        }
        if(objAudioFiles != null) {
            objAudioFiles.shuffleMode = mode;
        }
        final SharedPreferences prefs = this.getPlaybackPrefs();
        if(prefs != null) {
            final SharedPreferences.Editor e = prefs.edit();
            if(e != null) {
                e.putString("PLAYLIST_MODE", mode.name());
                e.commit();
            }
        }
        if(msg != null && msg.length() > 0) {
            this.showToast(msg);
        }
    }

    /**
     * Unlike shuffle, repeat is given to the service through setRepeatMode rather than written
     * into the service's list.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String msg) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if(this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        final SharedPreferences prefs = this.getPlaybackPrefs();
        if(prefs != null) {
            final SharedPreferences.Editor e = prefs.edit();
            if(e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }
        if(msg != null && msg.length() > 0) {
            this.showToast(msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.refresh: {
                // The list position is saved before the refresh so refreshPlaylistAdapter can
                // scroll back to it when the expanded list arrives.
                this.saveListState();
                this.requestExpandPlaylist();
                getEventName();
                this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
                handled = true;
                break;
            }
            case R.id.share: {
                // Prefers the service's now-playing text, skipped when it equals no_track, and
                // appends the stream URI for live streams. Without a service track it describes
                // the list's current item. An empty result falls back to naming the theme.
                String msgText = "";
                if(this.audioService != null && this.audioService.hasTrack()) {
                    final String trackText = this.audioService.getNowPlayingText();
                    if(trackText != null && trackText.length() > 0 && !trackText.equals(this.getString(R.string.no_track))) {
                        msgText = this.getString(R.string.listening_to, trackText);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if(currentItem != null && currentItem.type.isLiveStream()) {
                        if(msgText.length() > 0) {
                            msgText += " ";
                        }
                        msgText += currentItem.uri;
                    }
                }
                else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    final AudioItem currentItem = this.playlist.getCurrentItem();
                    msgText = this.describeTrack(currentItem);
                }
                if(msgText.length() == 0) {
                    msgText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
                }
                final Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", msgText);
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if(this.audioService != null) {
                    final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608865385_776c6013d8_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.requestExpandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch(requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.pendingTrackIndex, 4);
                }
                break;
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid row, not a live
     * stream, and, for ringtones, a device that passes isNonPhoneDevice. Each failure shows its
     * own toast. Only then is SetRingtoneService started with the item, the list's folder and the
     * sound type; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setTrackAsSound(final int trackIndex, final int requestType) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem afItem = null;
                if(this.playlist.isValidIndex(trackIndex)) {
                    afItem = this.playlist.getItem(trackIndex);
                }
                if(afItem != null) {
                    if(afItem.type.isLiveStream()) {
                        final String typeName = this.getSoundTypeLabel(requestType);
                        final String message = this.getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if(!this.isNonPhoneDevice() && requestType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", afItem);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", requestType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            final String typeName = this.getSoundTypeLabel(requestType);
            final String message = this.getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the sound types 1, 2 and 4 and throws IllegalArgumentException for any other
     * value. Callers therefore pass the mapped sound type, not the request type: 3 would throw.
     */
    private String getSoundTypeLabel(final int requestType) {
        int resId = 0;
        switch(requestType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + requestType);
            }
            case 1: {
                resId = R.string.ringtone;
                break;
            }
            case 4: {
                resId = R.string.alarm_sound;
                break;
            }
            case 2: {
                resId = R.string.notification_sound;
                break;
            }
        }
        return this.getString(resId);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the refresh item exists, its action view is expanded as the busy indicator and the
     * deferred flag is cleared. When the menu is not built yet, startProgressWhenReady is set so
     * onCreateOptionsMenu starts the indicator later.
     */
    private void startRefreshProgress() {
        boolean isIndeterminate = false;
        if(this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
        else {
            isIndeterminate = true;
        }
        this.startProgressWhenReady = isIndeterminate;
    }

    /**
     * Collapses the indicator if the item exists and drops any deferred start, so a later menu
     * build does not show stale progress.
     */
    private void stopRefreshProgress() {
        if(this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Builds an empty list description (path, automatic expansion, current shuffle mode, repeat
     * OFF, owner class) and publishes it through the static setCurrentPlaylist. It then asks
     * PlaylistManager to expand it from the four track arrays and save the result to the JSON
     * file. Progress shows until PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING,
     * arrives.
     */
    private void requestExpandPlaylist() {
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608865385_776c6013d8_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865385_776c6013d8/radio_playlist_85";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = this.resolvePlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        // The description is published before the EXPAND intent is sent, because the intent itself
        // carries only resource ids, the file name and the save flag.
        final Playlist newPlaylist = expander.build();
        Shoutcastradio_1608865385_776c6013d8_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865385_776c6013d8_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865385_776c6013d8_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865385_776c6013d8_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865385_776c6013d8_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865385_776c6013d8_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the list into it. It then
     * restores the saved scroll position and handles auto-play when both a list and a service
     * exist. Unlike onServiceConnected, the autoPlayPending path here also requires the service to
     * be stopped, or paused on another list.
     */
    private void refreshPlaylistAdapter() {
        if(this.recyclerView == null) {
            return;
        }
        if(this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1608865385_776c6013d8));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListScroll();
        if(this.playlist != null && this.audioService != null) {
            if(this.autoPlayTrack >= 0) {
                final boolean serviceHasList = this.playlist.matches(this.audioService.getPlaylist());
                // Example: if the service is paused on another screen's list, songCanPlay is true
                // and the auto-play row replaces that playback; if it is paused on this list,
                // songCanPlay is false and nothing starts.
                final boolean songCanPlay = this.audioService.isStopped() || (this.audioService.isPaused() && !serviceHasList);
                if(songCanPlay) {
                    this.playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                // With neither request pending, the method returns before touching
                // autoPlayPending, which is already false.
                if(!this.autoPlayPending) {
                    return;
                }
                final boolean serviceHasList = this.playlist.matches(this.audioService.getPlaylist());
                final boolean songCanPlay = this.audioService.isStopped() || (this.audioService.isPaused() && !serviceHasList);
                if(songCanPlay) {
                    this.playTrackAt(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);

        ViewStub musicControls;
        boolean showingInfo = false;
        musicControls = (ViewStub)this.findViewById(R.id.music_controls);
        if(musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // The inflated controls keep the id from their own layout.
            musicControls.setInflatedId(View.NO_ID);
            final View controls = musicControls.inflate();
            if(controls == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        // The inflated play, pause and stop buttons get this activity as their click listener;
        // onClick tells them apart by view id.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself on each update.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if(this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        // Restores the track-info dialog state and refresh flags. A saved trackInfoItem means a
        // fetch was running, so showingInfo is then treated as true.
        if(savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingInfo;
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.trackInfoItem != null) {
                showingInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = this.getIntent();
        if(intent != null) {
            // AutoPlayTrack extra from the launching intent; -1 means no row was requested.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When PlaylistManager is not already loading or expanding, an expandable list is loaded
        // from its saved JSON file, and any other list is built here from the four string arrays
        // and shown at once. When the manager is busy, the flags are recomputed only on a fresh
        // start, and the refresh indicator is shown if it is expanding.
        if(!Shoutcastradio_1608865385_776c6013d8_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865385_776c6013d8_track_types, R.array.Shoutcastradio_1608865385_776c6013d8_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // One day in milliseconds is the normal allowed age. It drops to 0 when the
                // track-info dialog was open or being fetched before recreation.
                long maxAge = 86400000L;
                if(this.showingTrackInfo || showingInfo) {
                    maxAge = 0L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608865385_776c6013d8/radio_playlist_85";
                final Playlist.PlaylistExpander trackExpander = expander.addTracks(this, R.array.Shoutcastradio_1608865385_776c6013d8_track_files, R.array.Shoutcastradio_1608865385_776c6013d8_track_titles, R.array.Shoutcastradio_1608865385_776c6013d8_track_descriptions, R.array.Shoutcastradio_1608865385_776c6013d8_track_types);
                trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                trackExpander.shuffleMode = this.resolvePlaylistMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.ownerClassName = this.getClass().getName();
                this.playlist = trackExpander.build();
                this.refreshPlaylistAdapter();
            }
        }
        else {
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865385_776c6013d8_track_types, R.array.Shoutcastradio_1608865385_776c6013d8_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if(Shoutcastradio_1608865385_776c6013d8_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // Lets the hardware volume keys on this screen adjust stream 3, AudioManager.STREAM_MUSIC.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        final WindowManager wm = (WindowManager)this.getSystemService("window");
        final Display display = wm.getDefaultDisplay();
        if(display != null) {
            // Records the screen rotation at creation.
            this.initialRotation = display.getRotation();
        }
        // Passing -1 takes the primary colour from the toolbar theme.
        this.applyThemeColor(-1);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.blinker.stop();
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True when a service exists and its list matches this screen's. syncPlayerState and the audio
     * broadcast receiver act only when this holds.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Pulls the title, elapsed time and play/pause state from the service when it is playing this
     * list. The title is fetched only while the title view is not cached, which playTrackAt and
     * onStop arrange by clearing it. While playing, it schedules progressUpdater one second ahead,
     * and progressUpdater reschedules itself from there.
     */
    private void syncPlayerState() {
        if(this.audioService != null && this.isPlayingCurrentPlaylist()) {
            if(this.audioService.hasTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                // A position of -1 means the service has none, and "0:00" is shown instead.
                this.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if(this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playbackType = PodcastPreferences.getPlayerType(this);
        // bindPending stops a second bindService while the first connection is still on its way.
        if(!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            // The START action and player type travel in the bind intent; BIND_AUTO_CREATE creates
            // the service if it is not running.
            final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        if(this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if(this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if(this.playlistReceiver == null) {
            filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        this.syncPlayerState();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Shoutcastradio_1608865385_776c6013d8_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if(this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if(this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if(this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if(this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if(this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clearing these makes the next syncPlayerState look the title view up again and reload
        // the now-playing text.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    public final void onTrackClick(final int position) {
        if(position < 0) {
            return;
        }
        this.playTrackAt(position);
        getEventName();
        this.getString(R.string.Shoutcastradio_1608865385_776c6013d8_activity_title);
    }

    /**
     * Moves the list to the given index, hands the list to the service and sends PLAY with that
     * index. The item is read from the adapter, so nothing is sent before the adapter exists or
     * for an index it returns null for. If the service is not bound yet, it binds with the same
     * play intent; otherwise it syncs the controls right away.
     */
    private void playTrackAt(final int index) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem afItem = null;
        final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if(adapter != null) {
            afItem = (AudioItem)adapter.getItem(index);
        }
        if(afItem != null) {
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                final Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                this.startService(playIntent);
                // Nulling the cached title view makes the following syncPlayerState re-read the
                // now-playing text for the new track.
                this.trackTitleView = null;
                if(!this.serviceBound) {
                    this.bindPending = true;
                    this.bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    this.syncPlayerState();
                }
            }
        }
    }

    /**
     * Runs once a second while the service plays. It copies the service position into the seek
     * bar, when present, and into the time text, then reposts itself on the view it used. Once the
     * service stops playing, it is not rescheduled, so the chain ends by itself. A position of -1
     * shows "0:00".
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            final Shoutcastradio_1608865385_776c6013d8 activity = Shoutcastradio_1608865385_776c6013d8.this;
            if(activity.audioService != null) {
                if(activity.seekBar != null) {
                    final int position = activity.audioService.getPosition();
                    if(position != -1) {
                        activity.seekBar.setProgress(position);
                        final String posText = TimeFormatter.format(position);
                        activity.setTimeText(posText);
                    }
                    else {
                        activity.seekBar.setProgress(position);
                        activity.setTimeText("0:00");
                    }
                    if(activity.audioService.isPlaying()) {
                        activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                    }
                }
                else {
                    final int position = activity.audioService.getPosition();
                    if(position != -1) {
                        final String posText = TimeFormatter.format(position);
                        activity.setTimeText(posText);
                    }
                    else {
                        activity.setTimeText("0:00");
                    }
                    if(activity.audioService.isPlaying()) {
                        activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Ignores every broadcast while the service plays another screen's list. STATE_CHANGED maps
     * the service state to buttons, blinking and title, then redraws the rows. POSITION_CHANGED
     * updates the seek bar and time, NOW_PLAYING_TEXT_CHANGED the title, and ERROR shows its
     * message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent i) {
            final String action = i.getAction();
            if(Shoutcastradio_1608865385_776c6013d8.this.isPlayingCurrentPlaylist()) {
                if("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName = i.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                    i.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant; valueOf throws for any
                    // other name or for null.
                    final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    switch(state) {
                        // Preparing already counts as playing for the buttons, so pause shows
                        // while the track loads, and the time restarts at "0:00".
                        case Preparing: {
                            if(Shoutcastradio_1608865385_776c6013d8.this.audioService != null) {
                                Shoutcastradio_1608865385_776c6013d8.this.setTrackTitle(Shoutcastradio_1608865385_776c6013d8.this.audioService.getNowPlayingText());
                            }
                            Shoutcastradio_1608865385_776c6013d8.this.updatePlayPauseButtons(true);
                            Shoutcastradio_1608865385_776c6013d8.this.stopBlinking();
                            if(Shoutcastradio_1608865385_776c6013d8.this.seekBar != null) {
                                Shoutcastradio_1608865385_776c6013d8.this.seekBar.setProgress(0);
                            }
                            Shoutcastradio_1608865385_776c6013d8.this.setTimeText("0:00");
                            break;
                        }
                        case Playing: {
                            Shoutcastradio_1608865385_776c6013d8.this.syncPlayerState();
                            Shoutcastradio_1608865385_776c6013d8.this.updatePlayPauseButtons(true);
                            Shoutcastradio_1608865385_776c6013d8.this.stopBlinking();
                            break;
                        }
                        // Paused keeps the last time on screen and makes it blink until Preparing,
                        // Playing or Stopped stops the blinking.
                        case Paused: {
                            Shoutcastradio_1608865385_776c6013d8.this.updatePlayPauseButtons(false);
                            Shoutcastradio_1608865385_776c6013d8.this.startBlinking();
                            break;
                        }
                        case Stopped: {
                            Shoutcastradio_1608865385_776c6013d8.this.resetSeekBar();
                            Shoutcastradio_1608865385_776c6013d8.this.updatePlayPauseButtons(false);
                            Shoutcastradio_1608865385_776c6013d8.this.stopBlinking();
                            // After a stop the title is blanked, unless it is null or already
                            // reads no_track.
                            if(Shoutcastradio_1608865385_776c6013d8.this.statusText != null && !Shoutcastradio_1608865385_776c6013d8.this.statusText.equals(Shoutcastradio_1608865385_776c6013d8.this.getString(R.string.no_track))) {
                                Shoutcastradio_1608865385_776c6013d8.this.setTrackTitle("");
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    final RecyclerView.Adapter adapter = Shoutcastradio_1608865385_776c6013d8.this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                    if(Shoutcastradio_1608865385_776c6013d8.this.seekBar != null) {
                        final int position = i.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1608865385_776c6013d8.this.seekBar.setProgress(position);
                        final String timeText = TimeFormatter.format(position);
                        Shoutcastradio_1608865385_776c6013d8.this.setTimeText(timeText);
                    }
                    else {
                        final int position = i.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                        final String timeText = TimeFormatter.format(position);
                        Shoutcastradio_1608865385_776c6013d8.this.setTimeText(timeText);
                    }
                }
                else if("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = i.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. While stopped, a non-empty text is blanked
                    // unless the title already reads no_track. Example: stopped, title "Song", new
                    // text "Song" gives an empty title.
                    if(nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = Shoutcastradio_1608865385_776c6013d8.this.getString(R.string.no_track);
                    }
                    else if(Shoutcastradio_1608865385_776c6013d8.this.audioService != null && Shoutcastradio_1608865385_776c6013d8.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1608865385_776c6013d8.this.statusText != null && !Shoutcastradio_1608865385_776c6013d8.this.statusText.equals(Shoutcastradio_1608865385_776c6013d8.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    Shoutcastradio_1608865385_776c6013d8.this.setTrackTitle(nowPlayingText);
                }
                else if("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {}
                else {
                    if(!"com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                        return;
                    }
                    final String message = i.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                    if(message != null) {
                        Shoutcastradio_1608865385_776c6013d8.this.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache record with the files on disk and
     * with what the service plays, and redraws the rows only if something changed. Cached records
     * whose file is gone, or with caching disabled, are marked incomplete. DOWNLOADED records
     * become complete when the file exists and caching is on, and NONE otherwise. isCancelled is
     * checked on every item, so the cancel in onStop ends the loop early.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Screen whose list and services are read; it must be set before execute, since
         * doInBackground dereferences it at once.
         */
        Shoutcastradio_1608865385_776c6013d8 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist playlist = this.activity.playlist;
            boolean changes = false;
            if(playlist != null && this.activity.audioCacheService != null) {
                final boolean keepDownloaded = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if(this.activity.audioService != null) {
                    final boolean alreadyPlaying = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    // When the service plays another list, currentItem is AudioItem.empty(); the
                    // per-item isPlaying flag only counts together with alreadyPlaying.
                    final AudioItem currentItem = alreadyPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    for(int size = this.activity.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if(item != null) {
                            final String url = item.uri;
                            final boolean isPlaying = item.isSameAs(currentItem);
                            if(this.activity.audioCacheService.hasItem(url)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                                if(cacheItem.cached) {
                                    // Example: a cached record with caching on and its file
                                    // present is left as it is; if the file is missing,
                                    // setComplete(false) is called.
                                    if(!(keepDownloaded && this.activity.cachedFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setComplete(url, false);
                                        changes = true;
                                    }
                                }
                                else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if(keepDownloaded && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(url, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    changes = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                if(autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if(item.isCacheable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!alreadyPlaying || !isPlaying)) {
                                    this.activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changes = true;
                                }
                            }
                            if(alreadyPlaying && isPlaying) {
                                CacheItem.CacheState currentState;
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        currentState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        currentState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    // A service that is neither playing nor paused leaves the
                                    // current item's record alone; continue skips the state write.
                                    if(!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    currentState = CacheItem.CacheState.PAUSED;
                                }
                                this.activity.audioCacheService.setState(url, currentState);
                                changes = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service only the file checks run, and the play states in the
                    // records are left as they are.
                    for(int size = this.activity.playlist.size(), j = 0; j < size && !this.isCancelled(); ++j) {
                        final AudioItem item = this.activity.playlist.getItem(j);
                        if(item != null) {
                            final String url = item.uri;
                            if(this.activity.audioCacheService.hasItem(url)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                                if(cacheItem.cached) {
                                    if(keepDownloaded && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setComplete(url, false);
                                }
                                else {
                                    if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if(keepDownloaded && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(url, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changes = true;
                            }
                        }
                    }
                }
            }
            else if(this.activity.playlist != null) {
                final AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return changes;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Object arg) {
            // Cancelled runs, or runs that changed nothing, leave the rows as they are.
            final Boolean changes = (Boolean)arg;
            if(!this.isCancelled() && changes && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Installs the list that PlaylistManager publishes through its static getCurrentPlaylist.
     * LOADED and EXPANDED both reset repeat to OFF, keep the shuffle mode, pass the list through
     * setPlaylistChoice and refresh the adapter. LOADED also saves the list again and syncs the
     * controls. NOT_LOADED starts an expansion, and EXPANDED or an ERROR with status
     * ERROR_EXPANDING ends the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean startPlaying = true;
                // startPlaying is decided before this.playlist is replaced. It is false without a
                // service, or when the service holds a non-matching list, so another screen's
                // playback is not replaced. The shuffle mode is likewise read before the swap, so
                // the old list's setting carries over.
                if(Shoutcastradio_1608865385_776c6013d8.this.audioService == null || (Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist() != null && !Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist().matches(Shoutcastradio_1608865385_776c6013d8.this.playlist))) {
                    startPlaying = false;
                }
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608865385_776c6013d8.this.resolvePlaylistMode();
                final Playlist newPlaylist = Shoutcastradio_1608865385_776c6013d8_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    Shoutcastradio_1608865385_776c6013d8.this.playlist = newPlaylist;
                    Shoutcastradio_1608865385_776c6013d8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608865385_776c6013d8.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608865385_776c6013d8.this.setPlaylistChoice(Shoutcastradio_1608865385_776c6013d8.this.playlist);
                    Shoutcastradio_1608865385_776c6013d8.this.refreshPlaylistAdapter();
                    // Saves the loaded list back to the same file, now with repeat reset to OFF
                    // and the carried-over shuffle mode.
                    Shoutcastradio_1608865385_776c6013d8.this.savePlaylist();
                    if(startPlaying) {
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.setPlaylist(Shoutcastradio_1608865385_776c6013d8.this.playlist);
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1608865385_776c6013d8.this.syncPlayerState();
                    // As in onServiceConnected, a service already paused on this list gets the
                    // blinking time at once.
                    if(Shoutcastradio_1608865385_776c6013d8.this.audioService != null && Shoutcastradio_1608865385_776c6013d8.this.isPlayingCurrentPlaylist() && Shoutcastradio_1608865385_776c6013d8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1608865385_776c6013d8.this.startBlinking();
                    }
                }
            }
            else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1608865385_776c6013d8.this.requestExpandPlaylist();
            }
            else if("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlaying = true;
                if(Shoutcastradio_1608865385_776c6013d8.this.audioService == null || (Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist() != null && !Shoutcastradio_1608865385_776c6013d8.this.audioService.getPlaylist().matches(Shoutcastradio_1608865385_776c6013d8.this.playlist))) {
                    startPlaying = false;
                }
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1608865385_776c6013d8.this.resolvePlaylistMode();
                final Playlist newPlaylist = Shoutcastradio_1608865385_776c6013d8_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    Shoutcastradio_1608865385_776c6013d8.this.playlist = newPlaylist;
                    Shoutcastradio_1608865385_776c6013d8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608865385_776c6013d8.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1608865385_776c6013d8.this.setPlaylistChoice(Shoutcastradio_1608865385_776c6013d8.this.playlist);
                    Shoutcastradio_1608865385_776c6013d8.this.refreshPlaylistAdapter();
                    if(startPlaying) {
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.setPlaylist(Shoutcastradio_1608865385_776c6013d8.this.playlist);
                        Shoutcastradio_1608865385_776c6013d8.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1608865385_776c6013d8.this.stopRefreshProgress();
            }
            else if(!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865385_776c6013d8.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if(statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch(status) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1608865385_776c6013d8.this.stopRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions; neither
     * action changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {}
            else {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
}
