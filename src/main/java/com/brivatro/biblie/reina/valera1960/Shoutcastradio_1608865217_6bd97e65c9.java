/*
 * Shows a playlist in a RecyclerView and drives a bound AudioService with action intents,
 * mirroring its state in the title, time and control buttons. onCreate builds the playlist from
 * resource arrays or asks the playlist manager service to load or expand it, with results arriving
 * through PlaylistManagerReceiver. onStart binds the service and registers local receivers; the
 * bind callback and receivers hand over the playlist, run pending autoplay and keep the controls
 * current, and onStop undoes the binding and registrations. Context menu actions show track info,
 * set a track as a system sound, share it, or act on its cache entry.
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

public class Shoutcastradio_1608865217_6bd97e65c9 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    
    /**
     * Sets every sentinel before any lifecycle call: themeId, pendingRequestType,
     * pendingTrackIndex, displayRotation and autoPlayTrack all use -1 for none, and onCreate,
     * onActivityResult and refreshPlaylistView test for it. The two ServiceConnections, the blink
     * timer and the progress runnable are made once per instance, so bindService and unbindService
     * get the same connection object and postDelayed always reposts the same runnable.
     */
    public Shoutcastradio_1608865217_6bd97e65c9() {
        this.themeId = -1;
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.themeColor = -536870913;
        this.themeAccentColor = -536870913;
        this.serviceConnected = false;
        this.serviceBinding = false;
        this.canSetRingtone = false;
        this.canSetNotification = false;
        this.canSetAlarm = false;
        this.canShare = true;
        this.showShareAction = true;
        this.blinkVisible = false;
        // Created during construction, which for an activity happens on the main thread, so the
        // handler's Looper is the main one and every Runnable posted to it in the dialog code runs
        // on the UI thread.
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        this.audioServiceConnection = new ServiceConnection() {
            
            // Called on the main thread once bindService completes. The service comes from the
            // binder's serviceRef, so audioService can still be null afterwards, which is why each
            // later step checks it. The UI is synced first, then the playlists are reconciled,
            // then any pending autoplay runs once.
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                Shoutcastradio_1608865217_6bd97e65c9.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                Shoutcastradio_1608865217_6bd97e65c9.this.serviceConnected = true;
                Shoutcastradio_1608865217_6bd97e65c9.this.syncPlaybackUi();
                // A Paused service playing this screen's playlist is shown by blinking the time
                // text, the same cue AudioServiceReceiver gives on a Paused broadcast.
                if (Shoutcastradio_1608865217_6bd97e65c9.this.audioService != null && Shoutcastradio_1608865217_6bd97e65c9.this.isPlaybackOfPlaylist() && Shoutcastradio_1608865217_6bd97e65c9.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    Shoutcastradio_1608865217_6bd97e65c9.this.startBlinking();
                }
                if (Shoutcastradio_1608865217_6bd97e65c9.this.currentPlaylist != null && Shoutcastradio_1608865217_6bd97e65c9.this.audioService != null) {
                    Playlist audioServicePlaylist = Shoutcastradio_1608865217_6bd97e65c9.this.audioService.getPlaylist();
                    // A service with no playlist, or an empty one, receives ours.
                    // setAutoPlay(false) hands it over without starting playback.
                    if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                        Shoutcastradio_1608865217_6bd97e65c9.this.audioService.setPlaylist(Shoutcastradio_1608865217_6bd97e65c9.this.currentPlaylist);
                        Shoutcastradio_1608865217_6bd97e65c9.this.audioService.playerType = 3;
                        Shoutcastradio_1608865217_6bd97e65c9.this.audioService.setAutoPlay(false);
                    } else {
                        // When the service already holds a non-empty playlist that matches ours,
                        // this screen switches to the service's own instance and gives it to the
                        // adapter, so both sides share one Playlist object and index or state
                        // changes made by the service show in the list. A playlist that does not
                        // match is left with the service untouched.
                        if (Shoutcastradio_1608865217_6bd97e65c9.this.currentPlaylist.matches(audioServicePlaylist)) {
                            Shoutcastradio_1608865217_6bd97e65c9.this.currentPlaylist = audioServicePlaylist;
                            Shoutcastradio_1608865217_6bd97e65c9.this.audioService.playerType = 3;
                            Shoutcastradio_1608865217_6bd97e65c9.this.audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1608865217_6bd97e65c9.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(audioServicePlaylist);
                            }
                        }
                    }
                    // autoPlayTrack comes from the AutoPlayTrack intent extra read in onCreate.
                    // The track is played only when the service is stopped, or paused on a
                    // different playlist, so playback already running, or paused on this playlist,
                    // is left alone. For example autoPlayTrack 2 with the service Paused on
                    // another playlist calls playTrack(2). Both flags are cleared whether or not
                    // it played, so a later rebind does not repeat it, and the return skips the
                    // autoPlay branch.
                    if (Shoutcastradio_1608865217_6bd97e65c9.this.autoPlayTrack >= 0) {
                        if (Shoutcastradio_1608865217_6bd97e65c9.this.audioService.isStopped() || (Shoutcastradio_1608865217_6bd97e65c9.this.audioService.isPaused() && !Shoutcastradio_1608865217_6bd97e65c9.this.currentPlaylist.matches(Shoutcastradio_1608865217_6bd97e65c9.this.audioService.getPlaylist()))) {
                            Shoutcastradio_1608865217_6bd97e65c9.this.playTrack(Shoutcastradio_1608865217_6bd97e65c9.this.autoPlayTrack);
                        }
                        Shoutcastradio_1608865217_6bd97e65c9.this.autoPlayTrack = -1;
                        Shoutcastradio_1608865217_6bd97e65c9.this.autoPlay = false;
                        return;
                    }
                    // Without a specific track, a set autoPlay starts playback from index 0 and is
                    // then cleared.
                    if (Shoutcastradio_1608865217_6bd97e65c9.this.autoPlay) {
                        Shoutcastradio_1608865217_6bd97e65c9.this.playTrack(0);
                        Shoutcastradio_1608865217_6bd97e65c9.this.autoPlay = false;
                    }
                }
            }
            
            // Called when the service's process goes away, not on unbindService. Only the flag is
            // cleared; audioService keeps its old reference.
            @Override
            public final void onServiceDisconnected(ComponentName className) {
                Shoutcastradio_1608865217_6bd97e65c9.this.serviceConnected = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            
            // Stores the cache service and marks it connected, then calls select with the shared
            // cache file name followed by mergeFile with this screen's own cache file name.
            // CacheSyncTask and the cache context menu actions use this reference when it is
            // non-null, and fall back to service intents or skip the step when it is null.
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                Shoutcastradio_1608865217_6bd97e65c9.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                Shoutcastradio_1608865217_6bd97e65c9.this.cacheServiceConnected = true;
                Shoutcastradio_1608865217_6bd97e65c9.this.audioCacheService.select("audio_cache.dat");
                Shoutcastradio_1608865217_6bd97e65c9.this.audioCacheService.mergeFile("Shoutcastradio_1608865217_6bd97e65c9_cache.dat");
            }
            
            @Override
            public final void onServiceDisconnected(ComponentName className) {
                Shoutcastradio_1608865217_6bd97e65c9.this.cacheServiceConnected = false;
                Shoutcastradio_1608865217_6bd97e65c9.this.playlistLoader = null;
            }
        };
        this.blinkTimer = new BlinkTimer(new Runnable() {
            
            @Override
            public final void run() {
                // Ticks do nothing while timeView is still null, that is until setTimeText or
                // onCreate's lookups have found the view.
                if (Shoutcastradio_1608865217_6bd97e65c9.this.timeView != null) {
                    // Each tick flips the time text between VISIBLE and INVISIBLE.
                    // INVISIBLE keeps its space, so the controls row does not shift while
                    // blinking.
                    Shoutcastradio_1608865217_6bd97e65c9.this.timeView.setVisibility(Shoutcastradio_1608865217_6bd97e65c9.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    // Because blinkVisible starts false, the first tick hides the text and the
                    // second shows it again; stopBlinking forces VISIBLE but leaves this flag
                    // where it was.
                    Shoutcastradio_1608865217_6bd97e65c9.this.blinkVisible = !Shoutcastradio_1608865217_6bd97e65c9.this.blinkVisible;
                }
            }
        });
        // Polls the service position once a second while it plays and writes it to the seek bar,
        // when there is one, and to the time text. A position of -1 is shown as 0:00. The runnable
        // reposts itself with a 1000 ms delay only while isPlaying() is true, so the chain ends by
        // itself after a pause or stop; syncPlaybackUi starts it again.
        this.progressRunnable = new Runnable() {
            
            @Override
            public final void run() {
                // Does nothing without a service reference, which also ends the chain once
                // onDestroy clears audioService.
                if (Shoutcastradio_1608865217_6bd97e65c9.this.audioService != null) {
                    if (Shoutcastradio_1608865217_6bd97e65c9.this.seekBar != null) {
                        int position = Shoutcastradio_1608865217_6bd97e65c9.this.audioService.getPosition();
                        if (position != -1) {
                            Shoutcastradio_1608865217_6bd97e65c9.this.seekBar.setProgress(position);
                            Shoutcastradio_1608865217_6bd97e65c9.this.setTimeText(TimeFormatter.format(position));
                        } else {
                            Shoutcastradio_1608865217_6bd97e65c9.this.seekBar.setProgress(position);
                            Shoutcastradio_1608865217_6bd97e65c9.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1608865217_6bd97e65c9.this.audioService.isPlaying()) {
                            // View.postDelayed queues the runnable on the main thread's queue, so
                            // the next poll also runs on the UI thread.
                            Shoutcastradio_1608865217_6bd97e65c9.this.seekBar.postDelayed(Shoutcastradio_1608865217_6bd97e65c9.this.progressRunnable, 1000);
                            return;
                        }
                        return;
                    } else {
                        // Without a seek bar the chain reposts itself on timeView, which
                        // setTimeText looks up on its first call.
                        int position = Shoutcastradio_1608865217_6bd97e65c9.this.audioService.getPosition();
                        if (position != -1) {
                            Shoutcastradio_1608865217_6bd97e65c9.this.setTimeText(TimeFormatter.format(position));
                        } else {
                            Shoutcastradio_1608865217_6bd97e65c9.this.setTimeText("0:00");
                        }
                        if (Shoutcastradio_1608865217_6bd97e65c9.this.audioService.isPlaying()) {
                            Shoutcastradio_1608865217_6bd97e65c9.this.timeView.postDelayed(Shoutcastradio_1608865217_6bd97e65c9.this.progressRunnable, 1000);
                            return;
                        }
                        return;
                    }
                }
            }
        };
    }

    /**
     * Resolved once in onCreate through ThemeHelper while still -1, and passed to
     * ThemeHelper.getThemeName for the share text fallback.
     */
    int themeId;
    /**
     * Static, so one AdHelper serves every instance of this screen; shouldShowAds asks it with the
     * key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    private static boolean defaultEnabled = true;
    /**
     * Which sound the pending permission flow will set: 1 ringtone, 2 notification, 3 alarm,
     * matching the context menu group ids and the permission request codes; -1 means no request is
     * pending. Always set and cleared together with pendingTrackIndex.
     */
    private int pendingRequestType;
    private int pendingTrackIndex;
    /**
     * Set by audioServiceConnection and cleared in onDestroy; most methods check it for null
     * because binding completes asynchronously.
     */
    private AudioService audioService;
    /**
     * Reread from PodcastPreferences in each onStart.
     */
    private PlayerType playerType;
    private AudioServiceReceiver audioServiceReceiver;
    private int backgroundColor;
    /**
     * Created lazily by showToast and reused for every message.
     */
    private Toast toast;
    private int themeColor;
    private int themeAccentColor;
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    private boolean showShareAction;
    private boolean blinkVisible;
    private final Handler handler;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation;
    /**
     * serviceConnected is true between onServiceConnected and onStop or a disconnect;
     * serviceBinding is set when a bind is issued, so onStart does not issue a second bind while
     * one is still pending.
     */
    private boolean serviceConnected;
    private boolean serviceBinding;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceConnected;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's ScrollView, saved across recreation and reset to 0
     * whenever a new info dialog is shown.
     */
    int trackInfoScrollY;
    /**
     * Text for the track info dialog sections. A null or empty string hides that section's
     * heading, divider and text in onPrepareDialog. All six are saved and restored, so the dialog
     * can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while progress dialog 3 is up; saved as a Parcelable
     * only while non-null, and cleared when the fetch finishes, fails or is cancelled.
     */
    AudioItem pendingInfoItem;
    /**
     * The running info fetch, cancelled when dialog 3 is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a URL in isNewUrl; volatile makes a write from any thread visible to the next
     * read. Saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes from the playlist manager service rather than straight from
     * resources; it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Track index to play once both the playlist and the service are ready, or -1; cleared after
     * the first attempt.
     */
    private int autoPlayTrack;
    private boolean autoPlay;
    /**
     * Set true when the activity hands over a retained instance and false again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item whose action view is expanded as a progress indicator; null before the
     * menu is built or when the menu has no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * A refresh progress start asked for before refreshItem existed; onCreateOptionsMenu applies
     * it. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshProgress;
    /**
     * Whether the options menu keeps the refresh item; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is on screen, so a recreated activity knows to refill it; both the OK
     * button and cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list; after reconciliation in onServiceConnected it may be the
     * same object as the service's playlist.
     */
    private Playlist currentPlaylist;
    private PlaylistLoader playlistLoader;
    private SeekBar seekBar;
    private TextView timeView;
    /**
     * Last text given to setTitleText, kept even when the title view is missing, saved across
     * recreation and compared with the no_track string when playback stops.
     */
    private String statusText;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    private BlinkTimer blinkTimer;
    private Runnable progressRunnable;
    
    /**
     * Compares the storage state with the literal value of Environment.MEDIA_MOUNTED, calling
     * equals on the literal so a null state gives false. setAsSound checks this before anything
     * else.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    /**
     * Receives a controls color and a control color, where -1 in either means no explicit color. A
     * controls color sets the background of the music_controls layout when such a view exists; the
     * control color always goes to the one-argument overload, which resolves -1 from the toolbar
     * theme.
     */
    @Override
    protected final void applyColors(int controlsColor, int controlColor) {
        if (controlsColor != -1) {
            this.backgroundColor = controlsColor;
            final LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        this.applyColors(controlColor);
    }
    
    /**
     * Builds the context menu for one row. Each entry's group id names the action (6 info, 1
     * ringtone, 2 notification sound, 3 alarm sound, 4 share) and its item id carries the track
     * index, which onContextItemSelected reads back. No playlist or an invalid index leaves the
     * menu empty; a null item keeps the sound and share entries but gets a generic header and no
     * info entry.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int selectedIndex) {
        if (this.currentPlaylist == null) {return;}
        if(!this.currentPlaylist.isValidIndex(selectedIndex)) {return;}
        AudioItem item = this.currentPlaylist.getItem(selectedIndex);
        if(item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, selectedIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony as hasPhone reports it; the notification and
        // alarm entries depend only on their flags.
        if(this.canSetRingtone && this.hasPhone()) {
            menu.add(1, selectedIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if(this.canSetNotification) {
            menu.add(2, selectedIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if(this.canSetAlarm) {
            menu.add(3, selectedIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if(this.canShare) {
            menu.add(4, selectedIndex, 0, R.string.audio_context_menu_share);
        }
    }
    
    /**
     * Resolves the control color and tints the play, pause and stop images and the title and time
     * texts. With -1 the color is read from the toolbar theme; when that theme attribute is
     * missing, themeColor keeps its previous value. themeAccentColor starts equal to themeColor
     * and is replaced from the same themed context when available, falling back to themeColor.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if(themeResId != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeResId));
                this.themeColor = color;
            }
        } else {
            this.themeColor = color;
        }
        this.themeAccentColor = this.themeColor;
        int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if(themeResId != 0) {
            this.themeAccentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), this.themeColor);
        }
        ImageView playImage = (ImageView)this.findViewById(R.id.play);
        if(playImage != null) {
            // SRC_IN draws the color only where the icon is opaque, so the icon's shape stays and
            // only its color changes.
            playImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView)this.findViewById(R.id.pause);
        if(pauseImage != null) {
            pauseImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)this.findViewById(R.id.track_title);
        if(trackTitle != null) {
            trackTitle.setTextColor(this.themeColor);
        }
        TextView currentTime = (TextView)this.findViewById(R.id.time_current);
        if(currentTime != null) {
            currentTime.setTextColor(this.themeColor);
        }
        ImageView stopImage = (ImageView)this.findViewById(R.id.stop);
        if(stopImage != null) {
            stopImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
    }
    
    @Override
    protected final String getActivityType() {
        return "Radio";
    }
    
    @Override
    protected final boolean shouldShowAds() {
        return Shoutcastradio_1608865217_6bd97e65c9.adHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }
    
    /**
     * The content ad goes into contentAdLayout after the superclass loads its own ads; onCreate
     * also loads the content ad directly.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }
    
    /**
     * Builds the views, restores saved state, then picks where the playlist comes from.
     * applyColors runs last because it looks up the play, pause, stop and text views that only
     * exist once the controls stub is inflated. Binding the audio service and registering
     * receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
        // A ViewStub can be inflated only once; inflate replaces the stub in the view tree with
        // the radio_controls layout.
        final ViewStub audioControls = (ViewStub)this.findViewById(R.id.music_controls);
        if(audioControls != null) {
            audioControls.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps its own root id instead of overriding it.
            audioControls.setInflatedId(View.NO_ID);
            final View inflated = audioControls.inflate();
            if(inflated == null) {
                // An empty stub takes no space.
                audioControls.setVisibility(View.GONE);
            }
        }
        // Button fields are filled only while still null, and a listener is set only on buttons
        // the layout actually has, so a layout lacking one of them does not fail here.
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
        // The RecyclerView has no null check and must be in the layout. setHasFixedSize(true) lets
        // it skip re-measuring itself when the adapter contents change.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if(this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        // loaded becomes true only when a track info fetch was in progress at save time; together
        // with showingTrackInfo it decides the playlist's maximum age below.
        boolean loaded = false;
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Every key read here must match the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingInfoItem != null) {
                loaded = true;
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
                this.setTitleText(this.statusText);
            }
            // Restoring these three flags keeps the refresh menu and its progress state across
            // recreation without asking the playlist manager again.
            this.refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            loaded = false;
        }
        Intent activityIntent = this.getIntent();
        if(activityIntent != null) {
            // -1 when the extra is missing, meaning no track to autoplay.
            this.autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlay = false;
        // When the manager is neither loading nor expanding this screen's playlist, an expandable
        // one is requested through LOAD and comes back by broadcast, while a plain one is built
        // right here from the resource arrays and shown at once. When the manager is busy, only
        // the flags are set and the playlist is left to PlaylistManagerReceiver.
        if(!Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_types, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // Worked values: on a cold start with no info dialog, maxAgeMillis is 86400000,
                // which is 24 hours; after recreation while the info dialog was showing or a fetch
                // was pending, it is 0. The value reaches the manager as MAX_AGE_MILLISECS.
                long maxAgeMillis = 0L;
                if(!this.showingTrackInfo && !loaded) {
                    maxAgeMillis = 86400000L;
                }
                this.requestPlaylistLoad(maxAgeMillis);
            } else {
                // Builds the playlist synchronously from four parallel resource arrays: files,
                // titles, descriptions and track types. The path and owner class name are the same
                // values startPlaylistExpand uses.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608865217_6bd97e65c9/radio_playlist_76";
                final Playlist.PlaylistExpander trackExpander = expander.addTracks(this, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_files, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_titles, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_descriptions, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_types);
                trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                // currentPlaylist and audioService are both still null at this point, because
                // binding happens in onStart, so getShuffleMode returns SEQUENTIAL here.
                trackExpander.shuffleMode = this.getShuffleMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.ownerClassName = this.getClass().getName();
                this.currentPlaylist = trackExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            // Fresh start only; on recreation the restored playlistExpandable and
            // needRefreshAction are kept.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_types, R.array.Shoutcastradio_1608865217_6bd97e65c9_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // refreshItem is null before the menu is built, so startRefreshProgress only records
            // the request for onCreateOptionsMenu.
            if(Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
        // "window" is the value of Context.WINDOW_SERVICE; the rotation is stored in
        // displayRotation.
        final Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }
        this.applyColors(-1);
    }
    
    /**
     * Called before dialog 2 or 3 is shown, including managed dialogs re-shown after recreation.
     * For 2 it fills the track info view from the trackInfo fields; for 3 it starts the fetch for
     * pendingInfoItem, so a pendingInfoItem restored from the bundle restarts its fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    String text;
                    // The title always shows; a null or empty trackInfoTitle falls back to the
                    // track_has_no_title string.
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text = this.trackInfoTitle;
                    } else {
                        text = this.getString(R.string.track_has_no_title);
                    }
                    titleText.setText(text);
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Each section below follows one rule: a non-empty value shows its heading,
                // divider line and text, while null or empty hides all three with GONE so no empty
                // heading takes space. For example trackInfoYear "" hides year_heading, year_line
                // and year_text.
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                // The trackInfoShoutcast section carries the stream overview text that
                // applyTrackInfo builds.
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has been laid out, when
                        // the ScrollView knows its content height; trackInfoScrollY is restored
                        // this way only when a description is shown.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608865217_6bd97e65c9.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // Starts the fetch for the item the context menu stored. Live streams ask
            // StreamInfoTask for stream details unless the URL equals lastBadHtml, in which case
            // the dialog shows at once with StreamInfo.empty(), which leaves only the title and
            // description. Other tracks read their metadata through AssetInfoTask or
            // RemoteInfoTask.
            final AudioItem pendingInfoItem = this.pendingInfoItem;
            if(pendingInfoItem != null) {
                if(pendingInfoItem.type.isLiveStream()) {
                    if(this.isNewUrl(pendingInfoItem.uri)) {
                        this.pendingInfoItem = pendingInfoItem;
                        Shoutcastradio_1608865217_6bd97e65c9$15 listener = new Shoutcastradio_1608865217_6bd97e65c9$15(this, pendingInfoItem);
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { pendingInfoItem.uri });
                    } else {
                        this.showTrackInfo(pendingInfoItem, StreamInfo.empty());
                    }
                } else {
                    this.pendingInfoItem = pendingInfoItem;
                    // Turns fetched metadata into dialog fields. Title priority: metadata.title,
                    // then metadata.fileTitle, then the item's own title. Artist, album and year
                    // come from metadata in the first two cases and are blank in the third; the
                    // station field is filled only in the first. The description always comes from
                    // the audio item. The dialog swap is then posted to the handler so it runs on
                    // the main thread.
                    InfoCallback trackInfoListener = new InfoCallback() {
                        
                        @Override
                        public final void onTrackInfo(TrackInfo metadata) {
                            final AudioItem audio = pendingInfoItem;
                            // A null result is replaced by a new TrackInfo so the field checks
                            // below have an object to read.
                            if(metadata == null)
                                metadata = new TrackInfo();
                            boolean hasArtist = false;
                            boolean hasAlbum = false;
                            boolean hasYear = false;
                            boolean fileHasYear = false;
                            boolean fileHasArtist = false;
                            boolean fileHasAlbum = false;
                            // Task and pending item are cleared before the dialog update is
                            // posted, so a save in between no longer stores GettingTrackInfo and a
                            // recreation does not restart the fetch.
                            trackInfoTask = null;
                            Shoutcastradio_1608865217_6bd97e65c9.this.pendingInfoItem = null;
                            boolean hasStation = false;
                            if(handler != null) {
                                // Worked case: title "Song" with artist "" and album "LP" gives
                                // trackInfoArtist "" and trackInfoAlbum "LP", so onPrepareDialog
                                // hides the artist section and shows the album one.
                                if(metadata.title != null && metadata.title.length() > 0) {
                                    trackInfoTitle = metadata.title;
                                    if(metadata.artist != null && metadata.artist.length() > 0) {
                                        hasArtist = true;
                                    }
                                    trackInfoArtist = "";
                                    if(hasArtist) {
                                        trackInfoArtist = metadata.artist;
                                    }
                                    if(metadata.album != null && metadata.album.length() > 0) {
                                        hasAlbum = true;
                                    }
                                    trackInfoAlbum = "";
                                    if(hasAlbum) {
                                        trackInfoAlbum = metadata.album;
                                    }
                                    if(metadata.year != null && metadata.year.length() > 0) {
                                        hasYear = true;
                                    }
                                    trackInfoYear = "";
                                    if(hasYear) {
                                        trackInfoYear = metadata.year;
                                    }
                                    if(metadata.station != null && metadata.station.length() > 0) {
                                        hasStation = true;
                                    }
                                    trackInfoShoutcast = "";
                                    if(hasStation) {
                                        trackInfoShoutcast = metadata.station;
                                    }
                                } else {
                                    if(metadata.fileTitle != null && metadata.fileTitle.length() > 0) {
                                        trackInfoTitle = metadata.fileTitle;
                                        if(metadata.artist != null && metadata.artist.length() > 0) {
                                            fileHasArtist = true;
                                        }
                                        trackInfoArtist = "";
                                        if(fileHasArtist) {
                                            trackInfoArtist = metadata.artist;
                                        }
                                        if(metadata.album != null && metadata.album.length() > 0) {
                                            fileHasAlbum = true;
                                        }
                                        trackInfoAlbum = "";
                                        if(fileHasAlbum) {
                                            trackInfoAlbum = metadata.album;
                                        }
                                        if(metadata.year != null && metadata.year.length() > 0) {
                                            fileHasYear = true;
                                        }
                                        trackInfoYear = "";
                                        if(fileHasYear) {
                                            trackInfoYear = metadata.year;
                                        }
                                    } else {
                                        trackInfoTitle = audio.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                    }
                                    trackInfoShoutcast = "";
                                }
                                if(audio.description != null && audio.description.length() > 0) {
                                    trackInfoDescription = audio.description;
                                } else {
                                    trackInfoDescription = "";
                                }
                                // removeDialog(3) dismisses and discards the progress dialog, so
                                // the next request creates a new one; the scroll offset is reset
                                // so the info dialog opens at the top.
                                handler.post(new Runnable() {
                                    
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                        isNewUrl(audio.uri);
                                    }
                                });
                            }
                        }
                    };
                    // Bundled assets are opened with AssetManager.openFd, with the playlist folder
                    // prepended when it is set and non-empty: folder "music" and uri "a.mp3" give
                    // "music/a.mp3". openFd throws IOException when the asset is missing or stored
                    // compressed, which leads to the fallback below.
                    if(pendingInfoItem.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            final String uri = pendingInfoItem.uri;
                            String fullPath;
                            if(this.currentPlaylist != null && this.currentPlaylist.folder != null && !"".equals(this.currentPlaylist.folder)) {
                                final StringBuilder sb = new StringBuilder();
                                sb.append(this.currentPlaylist.folder);
                                sb.append("/");
                                sb.append(uri);
                                fullPath = sb.toString();
                            } else {
                                fullPath = uri;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(fullPath) });
                            // Returning here keeps the RemoteInfoTask below from also starting.
                            return;
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            // Clears the fetch state at once and shows the basic details, title
                            // and description, through applyTrackInfo with StreamInfo.empty().
                            this.trackInfoTask = null;
                            this.pendingInfoItem = null;
                            if (this.handler != null) {
                                // The asset could not be opened: show the basic track details instead.
                                this.handler.post(new Runnable() {
                                    
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        applyTrackInfo(pendingInfoItem, StreamInfo.empty());
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Any item that is not an asset has its metadata fetched from its URI.
                    final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                    this.trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { pendingInfoItem.uri });
                }
            } else if (this.handler != null) {
                // No item to fetch, for example after the progress dialog was cancelled: the
                // dialog is removed in a posted runnable, which runs after the current message
                // that is showing it.
                this.handler.post(new Runnable() {
                    
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }
    
    /**
     * Negative indexes are ignored; any other index goes to playTrack, which also makes it the
     * playlist's current track.
     */
    @Override
    public final void onTrackClick(final int trackIndex) {
        if(trackIndex < 0) {
            return;
        }
        this.playTrack(trackIndex);
        getRadioEventName();
        this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
    }
    
    /**
     * True only with a service reference and a playlist that matches the service's playlist. It
     * gates syncPlaybackUi, the prev and next buttons, blinking and every AudioServiceReceiver
     * broadcast, so playback of another playlist does not drive these controls.
     */
    private boolean isPlaybackOfPlaylist() {
        boolean playbackOfPlaylist = false;
        if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist())) {
            playbackOfPlaylist = true;
        }
        return playbackOfPlaylist;
    }
    
    /**
     * Creates a managed dialog the first time its id is shown. Id 2 is the info dialog: its view
     * is kept in trackInfoView, and both OK and cancel clear showingTrackInfo so a recreated
     * screen does not show it again. Id 3 is an indeterminate progress dialog whose cancel stops
     * the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only with a running fetch: cancel(true) may interrupt the background
                        // thread, the pending item is dropped so it is not saved, and the dialog
                        // is discarded so the next request creates a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }
    
    /**
     * The share item is pinned to the app bar when showShareAction is set and removed otherwise.
     * The refresh item is kept only when needRefreshAction is set, and a progress start recorded
     * while the menu did not exist is applied now that refreshItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if(this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if(this.refreshProgress) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }
    
    /**
     * Stops work that could touch this instance after it is gone: the info fetch is cancelled and
     * the blink timer stopped. The service was unbound in onStop, so only the reference is dropped
     * here.
     */
    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingInfoItem = null;
        this.blinkTimer.stop();
        this.audioService = null;
        super.onDestroy();
    }
    
    /**
     * Returns true for handled items and passes the rest to the superclass. Repeat items count as
     * handled only when a playlist exists; the shuffle items change the mode but leave handled
     * false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expansion replaces the playlist, so
                // refreshPlaylistView can restore it when the expanded playlist arrives.
                this.saveScroll();
                this.startPlaylistExpand();
                getRadioEventName();
                this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                // Share text: with a service track, the now-playing text unless it equals
                // no_track, followed by the stream URI for live streams; otherwise the playlist's
                // current item through getNowPlayingText. For example now-playing "Morning Show"
                // on a live stream gives the listening_to text for it, a space, then the stream
                // URI. An empty result falls back to listening_to with the theme name.
                String songText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        songText = this.getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.type.isLiveStream()) {
                        if (songText.length() > 0) {
                            songText += " ";
                        }
                        songText += currentItem.uri;
                    }
                }
                else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
                    final AudioItem currentItem = this.currentPlaylist.getCurrentItem();
                    songText = this.getNowPlayingText(currentItem);
                }
                String musicText;
                if (songText.length() > 0) {
                    musicText = songText;
                } else {
                    musicText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", musicText);
                this.startActivity(intent);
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
            case R.id.stop: {
                // Stop goes to the service as a start intent carrying its stop action, the same
                // way the stop button does in onClick.
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The item id is the track index and the group id picks the action. Index -1 goes to the
     * superclass. Group 6 opens the info flow; groups 1 to 3 need WRITE_SETTINGS first and storage
     * permission second; the other groups act on sharing, playback or the cache. Every handled
     * group returns true, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int index = item.getItemId();
        if (index != -1) {
            final int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1: {
                        if (this.canSetRingtone) {
                            // When settings can already be written, for example below API 23 where
                            // canWriteSettings is always true, the flow goes straight to the
                            // storage permission step; otherwise the user is first sent to the
                            // system settings screen.
                            if (this.canWriteSettings()) {
                                this.requestWritePermission(1, index);
                                break;
                            }
                            this.requestWriteSettings(1, index);
                        }
                        break;
                    }
                    case 2: {
                        if (this.canSetNotification) {
                            if (this.canWriteSettings()) {
                                this.requestWritePermission(2, index);
                                break;
                            }
                            this.requestWriteSettings(2, index);
                        }
                        break;
                    }
                    case 3: {
                        if (this.canSetAlarm) {
                            if (this.canWriteSettings()) {
                                this.requestWritePermission(3, index);
                                break;
                            }
                            this.requestWriteSettings(3, index);
                        }
                        break;
                    }
                    case 4: {
                        if (this.canShare) {
                            Intent intent = null;
                            if (this.currentPlaylist != null) {
                                // The text comes from the selected row, not from what is playing.
                                // A missing item or playlist shows an error toast and no intent is
                                // started.
                                final AudioItem audioItem = this.currentPlaylist.getItem(index);
                                if (audioItem != null) {
                                    String musicText = this.getNowPlayingText(audioItem);
                                    if (musicText.length() == 0) {
                                        musicText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId));
                                    }
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", musicText);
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
                    }
                    case 11: {
                        // Download the track and start playing it once it is cached.
                        if (this.currentPlaylist != null) {
                            // Only downloadable items that are not live streams can be downloaded.
                            final AudioItem audioItem = this.currentPlaylist.getItem(index);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Taken before the second RequestCodes.next() call below, so the
                                // play PendingIntent and the load PendingIntent get different
                                // codes.
                                final int requestCode = RequestCodes.next();
                                final Playlist playlist = this.currentPlaylist;
                                final String title = audioItem.title;
                                // The PLAY intent tells the service which track of which playlist
                                // to play, with the manager prefix, the title when there is one,
                                // and a PendingIntent that starts the playlist manager's LOAD for
                                // this screen's playlist file.
                                final Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                                if (playlist != null) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", playlist.id);
                                }
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                                }
                                final Intent loadIntent = Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865217_6bd97e65c9_playlist.json");
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(). With flags 0, getService hands back an
                                // existing PendingIntent whose intent matches on action, component
                                // and request code, and extras are ignored in that match. Reusing
                                // a code would return the earlier PendingIntent, still carrying
                                // the TRACK_INDEX and title of another track.
                                final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (pendingIntent != null) {
                                    // A bound cache service is called directly; otherwise the same
                                    // request goes as a DOWNLOAD start intent with AUTOPLAY true
                                    // and the play PendingIntent as AUTOPLAY_INTENT.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                                        this.startService(downloadIntent);
                                    }
                                    getRadioEventName();
                                    this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    }
                    case 12: {
                        // Plain download: the same item checks as above, but AUTOPLAY false and no
                        // play intent.
                        if (this.currentPlaylist != null) {
                            final AudioItem audioItem = this.currentPlaylist.getItem(index);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (this.audioCacheService == null) {
                                    final Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                } else {
                                    this.audioCacheService.download(audioItem.uri);
                                }
                            }
                        }
                        break;
                    }
                    case 13: {
                        // Cancelling needs a bound cache service; without one nothing happens.
                        if (this.currentPlaylist != null && this.audioCacheService != null) {
                            final AudioItem audioItem = this.currentPlaylist.getItem(index);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    }
                    case 14:
                    case 15: {
                        // Groups 14 and 15 both play the selected track.
                        this.playTrack(index);
                        getRadioEventName();
                        this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
                        break;
                    }
                    case 16: {
                        // Pause and stop apply only when the service plays this playlist and the
                        // selected index is its current track; any other row is ignored.
                        if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 17: {
                        if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 18: {
                        // Resets the selected track's stored progress to 0. When it is the current
                        // track of the service's playlist, playback stops first and the list is
                        // redrawn even without a cache service; for any other track the reset and
                        // redraw need a bound cache service.
                        if (this.audioService != null && this.currentPlaylist != null) {
                            boolean startRefresh = false;
                            if (this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setProgress(this.currentPlaylist.getUri(index), 0);
                                }
                                startRefresh = true;
                            }
                            else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.currentPlaylist.getUri(index), 0);
                                startRefresh = true;
                            }
                            if (startRefresh) {
                                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                    case 19: {
                        if (this.currentPlaylist != null) {
                            final AudioItem audioItem = this.currentPlaylist.getItem(index);
                            if (audioItem != null) {
                                // Delete uses the bound cache service when there is one, else a
                                // DELETE start intent carrying the track URI.
                                if (this.audioCacheService == null) {
                                    final Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    this.startService(deleteIntent);
                                } else {
                                    this.audioCacheService.delete(audioItem.uri);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        return super.onContextItemSelected(item);
                    }
                }
            } else if (this.currentPlaylist != null) {
                // Group 6 needs a playlist and an existing item; with either missing nothing is
                // shown, yet the selection still counts as handled.
                final AudioItem audioItem = this.currentPlaylist.getItem(index);
                if (audioItem != null) {
                    this.pendingInfoItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Saving the scroll here records the list position on every exit from the screen, before the
     * playlist might be replaced.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScroll();
        this.retainingInstance = false;
    }
    
    /**
     * Stores the first fully visible row in this activity's private preferences; NO_POSITION, when
     * no row is fully visible, is stored as 0. The playlist's playback state name and current
     * index go with it. commit writes synchronously, so the values are stored before the method
     * returns. restoreScroll reads listIndex back.
     */
    private void saveScroll() {
        if (this.layoutManager == null) {return;}
        int pos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if(pos == RecyclerView.NO_POSITION) {
            pos = 0;
        }
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                edit.putInt("listIndex", pos);
                if(this.currentPlaylist != null) {
                    edit.putString("playerState", this.currentPlaylist.playbackState.name());
                    edit.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * Only for manager-backed playlists: ads refresh, then the manager's stored status decides the
     * next step. EXPANDED starts a fresh expansion; SAVED reloads the saved file with a 24 hour
     * maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
            } else if(status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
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
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * Keys must match those read in onCreate. The dialog's scroll is read from the live view at
     * save time, and GettingTrackInfo is written only while a fetch is pending, so a finished
     * fetch is not restarted on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(this.pendingInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            final View trackInfoScrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(trackInfoScrollView != null) {
                this.trackInfoScrollY = trackInfoScrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Reread on each start so a changed preference takes effect when the screen comes back.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // A bind is started only when the service is neither connected nor being bound, to avoid
        // duplicate bindings. BIND_AUTO_CREATE creates the service if it is not
        // running.
        if(!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null, so start and stop stay paired. LocalBroadcastManager delivers
        // only broadcasts sent inside this app's process.
        if(this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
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
        if(this.setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if(this.playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Updates the controls from the service reference held now; onServiceConnected syncs again
        // when the bind completes.
        this.syncPlaybackUi();
    }
    
    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. unbindService runs only while connected, because unbinding a connection that is
     * not bound throws IllegalArgumentException. View references are dropped so they are looked up
     * again, and refresh progress is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.isSavingOrExpanding(this)) {
            this.requestPlaylistSave();
        }
        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if(this.serviceConnected) {
            this.unbindService(this.audioServiceConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }
        if(this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if(this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if(this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Request codes are the request types from requestWritePermission. Type 3 maps to sound type
     * 4, the alarm, matching getSoundTypeName where 1 is ringtone, 2 notification and 4 alarm. An
     * empty grantResults array, which Android gives when the request is interrupted, counts as
     * denied. The pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }
    
    /**
     * Builds and shows a yes or no dialog; dismissing it with back calls cancelListener.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnCancelListener cancelListener) {
        // confirmListener is installed for both buttons; it tells them apart by which.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, confirmListener).setNegativeButton(android.R.string.no, confirmListener).setOnCancelListener(cancelListener).create().show();
    }
    
    /**
     * Completes a stream info fetch: the fetch state is cleared at once and the dialog swap is
     * posted to the handler, so it runs on the main thread whichever thread calls this.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        this.trackInfoTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                
                @Override
                public final void run() {
                    removeDialog(3);
                    applyTrackInfo(item, info);
                    Shoutcastradio_1608865217_6bd97e65c9.this.trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }
    
    /**
     * Fills the dialog fields for a stream. With real info, the title gains the current song after
     * a blank line, and the overview lists online status, current and unique listeners, peak,
     * maximum and bitrate, one per line. For example item title "Station" and song "Track" give
     * "Station", two line separators, then "Track". With null or StreamInfo.empty(), compared by
     * reference, only the item title and description remain.
     */
    private void applyTrackInfo(final AudioItem item, final StreamInfo info) {
        String overview;
        if (info != null && info != StreamInfo.empty()) {
            final String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + separator + separator + info.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            // A status of 0 reads as offline; any other value as online.
            final String onlineStatus = this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            overview = "";
            overview += onlineStatus + separator;
            overview += this.getString(R.string.metadata_current_listeners, new Object[] { info.currentListeners, info.uniqueListeners }) + separator;
            overview += this.getString(R.string.metadata_peak_listeners, new Object[] { info.peakListeners }) + separator;
            overview += this.getString(R.string.metadata_max_listeners, new Object[] { info.maxListeners }) + separator;
            overview += this.getString(R.string.metadata_bitrate, new Object[] { info.bitrate });
        }
        else {
            this.trackInfoTitle = item.title;
            overview = "";
        }
        // The overview goes into trackInfoShoutcast, shown in that dialog section; artist, album
        // and year are blanked so their sections hide.
        this.trackInfoShoutcast = overview;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }
    
    /**
     * Gives the service a newly loaded playlist while keeping its current track. When the service
     * holds the same playlist as currentPlaylist, only the playback state is copied. A different
     * service playlist must match the new one or nothing changes; the current index is then taken
     * from the service playlist, or found in the new playlist by item and then by URI. With no
     * service playlist the new one is handed over directly.
     */
    private void syncPlaylist(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(this.currentPlaylist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Worked case: the service playlist says index 3 but its item 3 is not the
                    // service's current item, so the current item is searched for in the new
                    // playlist; found at 5, index 5 becomes current there.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 3;
        }
    }
    
    /**
     * True only with a cache service, a non-empty path and an existing file at the path the cache
     * service maps it to.
     */
    private boolean isCached(final String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getPath(path)).exists();
    }
    
    /**
     * Returns "radio_event".
     */
    private static String getRadioEventName() {
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Starts the manager's EXPAND for this screen: a bare playlist built with the same path, modes
     * and owner as in onCreate is published through setLoadedPlaylist before startService, and the
     * intent carries the four resource array ids, the playlist file name and SAVE_AFTER_EXPANDING.
     * PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING stops the progress started here.
     */
    private void startPlaylistExpand() {
        final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865217_6bd97e65c9/radio_playlist_76";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.setLoadedPlaylist(expander.build());
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865217_6bd97e65c9_track_files);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865217_6bd97e65c9_track_titles);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865217_6bd97e65c9_track_descriptions);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865217_6bd97e65c9_track_types);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865217_6bd97e65c9_playlist.json");
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(startIntent);
        this.startRefreshProgress();
    }
    
    /**
     * Asks the manager to load the saved playlist file, passing maxAgeMillis as MAX_AGE_MILLISECS;
     * the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(final long maxAgeMillis) {
        final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.class);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865217_6bd97e65c9_playlist.json");
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(startIntent);
    }
    
    /**
     * The current playlist, which may be null, is published through setLoadedPlaylist before the
     * SAVE intent starts.
     */
    private void requestPlaylistSave() {
        final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.class);
        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865217_6bd97e65c9_playlist.json");
        Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.setLoadedPlaylist(this.currentPlaylist);
        this.startService(startIntent);
    }
    
    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * in refreshProgress for onCreateOptionsMenu to apply.
     */
    private void startRefreshProgress() {
        if(this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshProgress = false;
        } else {
            this.refreshProgress = true;
        }
    }
    
    private void stopRefreshProgress() {
        if(this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshProgress = false;
    }
    
    /**
     * Acts only when the service plays this playlist. The title is written only when titleView is
     * null, which playTrack and onStop arrange. Position -1 shows as 0:00, and while playing the
     * position poll starts one second later.
     */
    private void syncPlaybackUi() {
        if (this.audioService != null && this.isPlaybackOfPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.titleView == null) {
                    this.setTitleText(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                this.setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.timeView != null) {
                    this.timeView.postDelayed(this.progressRunnable, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * Marks the track current, takes its item from the adapter, gives the service this playlist
     * and sends it a play intent with TRACK_INDEX through startService. Clearing titleView lets
     * the next syncPlaybackUi write the new title. Without a service or an item only the current
     * index changes. When the service is not connected, the same intent is used to bind, and
     * onServiceConnected syncs the controls later.
     */
    private void playTrack(final int trackIndex) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(trackIndex);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(trackIndex);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            this.startService(startIntent);
            this.titleView = null;
            if (!this.serviceConnected) {
                // Marks a bind as pending so onStart does not issue another one meanwhile.
                this.serviceBinding = true;
                this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.syncPlaybackUi();
            }
        }
    }
    
    /**
     * statusText is stored even when the view is missing, so the text still reaches the saved
     * state.
     */
    private void setTitleText(final String text) {
        this.statusText = text;
        if(this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.titleView != null) {
            this.titleView.setText(text);
        }
    }
    
    private void setTimeText(final String text) {
        if(this.timeView == null) {
            this.timeView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.timeView != null) {
            this.timeView.setText(text);
        }
    }
    
    /**
     * Looks up the seek bar lazily, sets it to 0 and shows 0:00; used for the Stopped state.
     */
    private void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }
    
    private void startBlinking() {
        if(this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }
    
    private void stopBlinking() {
        // Stopping the blink leaves the time text VISIBLE rather than in whichever phase it
        // had reached.
        if(this.blinkTimer != null && this.timeView != null) {
            this.blinkTimer.stop();
            this.timeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void updatePlayButtons(final boolean playing) {
        // Pause is shown only while this playlist is playing. Play and pause are mutually
        // exclusive, using GONE and VISIBLE.
        final boolean showPause = playing && this.isPlaybackOfPlaylist();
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
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be the
     * same object, then stores its name under PLAYLIST_MODE in the preferences file from getPrefs.
     * A toast appears only for a non-empty message: the menu passes null and the shuffle indicator
     * passes text.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.shuffleMode = shuffleMode;
        }
        Playlist audioPlaylist = null;
        if (this.audioService != null) {
            audioPlaylist = this.audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * The service gets the mode through its own setRepeatMode and this screen's playlist through
     * its field; the name is stored under REPEAT_MODE. Messages behave as in setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.repeatMode = repeatMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Puts currentPlaylist into the list, creating the adapter on first use with this activity as
     * context and both listeners, then restores the saved scroll. Pending autoplay runs only with
     * a bound service; otherwise autoPlayTrack stays set for onServiceConnected. A track plays
     * only when the service is stopped or paused on another playlist, and autoPlayTrack is cleared
     * after one attempt.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_shoutcastradio_1608865217_6bd97e65c9));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.currentPlaylist);
            }
        }
        this.restoreScroll();
        if (this.currentPlaylist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean playbackOfAudioTracks = this.currentPlaylist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playbackOfAudioTracks)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.autoPlay) {
                    return;
                }
                final boolean playbackOfAudioTracks = this.currentPlaylist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playbackOfAudioTracks)) {
                    this.playTrack(0);
                }
            }
            this.autoPlay = false;
        }
    }
    
    /**
     * Scrolls to the row saved by saveScroll, or to 0 when nothing was saved.
     */
    private void restoreScroll() {
        final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }
    
    /**
     * False for a null URL; otherwise true unless the URL equals lastBadHtml, so while lastBadHtml
     * is null every URL counts as new.
     */
    private boolean isNewUrl(final String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }
    
    /**
     * The request is remembered so that onActivityResult, with request code 50, can resume it
     * after the settings screen. The positive button opens this package's WRITE_SETTINGS
     * page; any other button or a cancel clears the request.
     */
    private void requestWriteSettings(final int requestType, final int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package: URI opens the settings page for this app; request code 50
                        // brings the return to onActivityResult.
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            
            @Override
            public final void onCancel(final DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }
    
    /**
     * Records the request, then checks storage permission. Without it, a rationale dialog or a
     * direct request follows, using the request type as request code so onRequestPermissionsResult
     * can map it back. With it, the sound is set now and the request cleared; for example type 3
     * calls setAsSound(trackIndex, 4).
     */
    private void requestWritePermission(final int newRequestType, final int trackIndex) {
        this.pendingRequestType = newRequestType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the recorded pendingRequestType, which equals
                                // newRequestType unless another request replaced it while the
                                // dialog was open.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608865217_6bd97e65c9.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestType);
                                return;
                            }
                            default: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, newRequestType);
            }
            return;
        }
        switch (newRequestType) {
            case 1: {
                this.setAsSound(trackIndex, 1);
                break;
            }
            case 2: {
                this.setAsSound(trackIndex, 2);
                break;
            }
            case 3: {
                this.setAsSound(trackIndex, 4);
                break;
            }
            default: {
                break;
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }
    
    /**
     * Handles the return from the settings screen. resultCode is not consulted; canWriteSettings
     * is checked again instead. When writing is now allowed and a request is still pending, the
     * flow continues to the storage permission step; otherwise the request is dropped. Every
     * result also goes to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (50 == requestCode) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                    this.requestWritePermission(this.pendingRequestType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Dispatches the control buttons by view id. Play hands this playlist to the service and
     * starts its current index, or 0 without a playlist. Prev and next go to the service when it
     * plays this playlist; otherwise they only move this playlist's current index and redraw the
     * list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.currentPlaylist);
                this.audioService.playerType = 3;
                final Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", (this.currentPlaylist != null) ? this.currentPlaylist.getCurrentIndex() : 0);
                startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                this.startService(startIntent);
                getRadioEventName();
                this.getString(R.string.Shoutcastradio_1608865217_6bd97e65c9_activity_title);
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // isPlaybackOfPlaylist is true only with a non-null audioService, so the service
            // dereference here always has a service.
            if (this.isPlaybackOfPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.currentPlaylist != null) {
                this.currentPlaylist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlaybackOfPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.currentPlaylist != null) {
                this.currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two shuffle modes, with a toast naming the new state.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; without a playlist the mode counts as OFF,
            // so the first tap sets ONE_TRACK.
            final Playlist.RepeatMode repeatMode = (this.currentPlaylist != null) ? this.currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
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
        }
    }
    
    /**
     * Takes the mode from this screen's playlist, else from the service, else SEQUENTIAL; stored
     * preferences are not read here.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.currentPlaylist != null) {
                shuffleMode = this.currentPlaylist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * A named preferences file, separate from the per-activity file saveScroll uses, holding
     * PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Empty or null text shows nothing. One Toast is created lazily and reused, with its text
     * replaced for each message.
     */
    private void showToast(final String text) {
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
     * Settings.System.canWrite exists from API 23; below that level the method reports true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }
    
    /**
     * A missing TelephonyManager counts as having a phone. PHONE_TYPE_NONE is a
     * device without telephony.
     */
    private boolean hasPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    
    /**
     * Background pass that reconciles the cache service's records with files on disk and with what
     * the service plays. For each playlist item with a cache record: a record marked cached whose
     * file is gone, or with caching disabled, is marked incomplete; a DOWNLOADED record becomes
     * complete when its file exists, else NONE. With a service bound it also starts queued auto
     * downloads and sets playing states. The result says whether any record changed.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services the task reads.
         */
        Shoutcastradio_1608865217_6bd97e65c9 activity;
    
        @Override
        protected final Object doInBackground(final Object[] array) {
            boolean modified = false;
            final Playlist currentPlaylist = this.activity.currentPlaylist;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean playbackOfPlaylist = this.activity.currentPlaylist.matches(this.activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (playbackOfPlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    }
                    else {
                        // When the service plays another playlist, an empty item stands in for the
                        // current item in the sameTrack comparisons.
                        currentItem = AudioItem.empty();
                    }
                    final int size = this.activity.currentPlaylist.size();
                    modified = false;
                    // The loop checks isCancelled before each item, so cancel from onStop ends it
                    // between items.
                    for (int i = 0; i < size && !this.isCancelled(); ++i) {
                        final AudioItem item = this.activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean sameTrack = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // Worked case: caching disabled with the file present still
                                    // gives cached false, so setComplete(uri, false) runs.
                                    final boolean cached = cacheEnabled && this.activity.isCached(cacheItem.fileName);
                                    if (!cached) {
                                        this.activity.audioCacheService.setComplete(uri, false);
                                        modified = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean cached = cacheEnabled && this.activity.isCached(cacheItem.fileName);
                                    if (cached) {
                                        this.activity.audioCacheService.setComplete(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // QUEUED records start downloading only when auto download is
                                // enabled and the item is a downloadable non-stream.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playbackOfPlaylist || !sameTrack)) {
                                    // A record still PLAYING or STREAMING is set to STOPPED unless
                                    // it is the service's current item in this playlist.
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; other service states leave it as
                            // it is.
                            if (playbackOfPlaylist && sameTrack) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                }
                                else {
                                    if (this.activity.audioService.isPaused()) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        modified = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service only the file checks run. continue skips items whose
                    // record already agrees with the disk, so modified becomes true only for
                    // records that changed.
                    final int size = this.activity.currentPlaylist.size();
                    modified = false;
                    for (int j = 0; j < size && !this.isCancelled(); ++j) {
                        final AudioItem item = this.activity.currentPlaylist.getItem(j);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    final boolean cached = cacheEnabled && this.activity.isCached(cacheItem.fileName);
                                    if (!cached) {
                                        this.activity.audioCacheService.setComplete(uri, false);
                                    }
                                    else {
                                        continue;
                                    }
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    final boolean cached = cacheEnabled && this.activity.isCached(cacheItem.fileName);
                                    if (cached) {
                                        this.activity.audioCacheService.setComplete(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.currentPlaylist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
            return modified;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        @Override
        protected final void onPostExecute(final Object result) {
            // The list redraws only when the task finished uncancelled, changed something and the
            // RecyclerView exists.
            final Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Applies the playlist manager's results. LOADED and EXPANDED both adopt the manager's
     * playlist with repeat OFF and the current shuffle mode, sync it with the service and show it;
     * LOADED also saves it and refreshes the controls. NOT_LOADED falls back to expanding from
     * resources. An ERROR carrying ERROR_EXPANDING stops the refresh progress; SAVED needs
     * nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before currentPlaylist is replaced: the service gets the new playlist
                // when it had none or was playing the old one.
                boolean switchService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(currentPlaylist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read while currentPlaylist is still the old playlist, so its shuffle mode
                // carries over.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist playlist = Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncPlaylist(currentPlaylist);
                    refreshPlaylistView();
                    // requestPlaylistSave publishes the adopted playlist and starts the manager's
                    // SAVE.
                    requestPlaylistSave();
                    if (switchService) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    if (audioService != null && isPlaybackOfPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startPlaylistExpand();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean switchService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(currentPlaylist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist playlist = Shoutcastradio_1608865217_6bd97e65c9_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncPlaylist(currentPlaylist);
                    refreshPlaylistView();
                    if (switchService) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                }
                // Progress stops even when the manager returned no playlist.
                stopRefreshProgress();
            }
            else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865217_6bd97e65c9.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This branch runs only for the ERROR action. PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name that is not one of its constants.
                final String statusString = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING: {
                            stopRefreshProgress();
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
    
    public class SetRingtoneReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
    
    /**
     * Updates the controls from the audio service's local broadcasts, ignoring all of them unless
     * the service plays this playlist. STATE_CHANGED switches buttons, blinking, progress and
     * title per state and redraws the list; POSITION_CHANGED moves the seek bar and time;
     * NOW_PLAYING_TEXT_CHANGED and ERROR write the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlaybackOfPlaylist()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE"));
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                switch (playbackState) {
                    // Preparing shows the pause button early and sets the progress to 0 for the
                    // new track.
                    case Preparing: {
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    // syncPlaybackUi restarts the one-second position poll.
                    case Playing: {
                        syncPlaybackUi();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    }
                    // Paused keeps the position and signals the pause by blinking the time.
                    case Paused: {
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlinking();
                        // The title is cleared on stop unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change so the row indicators follow the
                // service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION reads as 0.
                    final int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Worked cases: empty text shows no_track; text arriving while the service is
                // Stopped and the title shows something other than no_track is blanked, in line
                // with the Stopped state above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTitleText(text);
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing one changes nothing.
                final String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }
    
    /**
     * Builds the share text for an item: its title followed by whichever of artist, album and
     * genre are non-empty in parentheses, then the URI for live streams; without a title, the URI
     * alone. The result is always wrapped in the listening_to string. For example title "T", no
     * artist, album "B", genre "G" gives "T (B, G)"; a null item wraps an empty string.
     */
    private String getNowPlayingText(final AudioItem item) {
        String trackInfo = "";
        if (item != null) {
            final String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String genre = item.genre;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasGenre = genre != null && genre.length() > 0;
                String extraInfo = "";
                if (hasArtist || hasAlbum || hasGenre) {
                    extraInfo += "(";
                    if (hasArtist) {
                        extraInfo += artist;
                        if (hasAlbum) {
                            extraInfo = extraInfo + ", " + album;
                            if (hasGenre) {
                                extraInfo = extraInfo + ", " + genre;
                            }
                        }
                        else if (hasGenre) {
                            extraInfo = extraInfo + ", " + genre;
                        }
                    }
                    else if (hasAlbum) {
                        extraInfo += album;
                        if (hasGenre) {
                            extraInfo = extraInfo + ", " + genre;
                        }
                    }
                    else if (hasGenre) {
                        extraInfo += genre;
                    }
                    extraInfo += ")";
                }
                trackInfo = title;
                if (extraInfo.length() > 0) {
                    trackInfo = trackInfo + " " + extraInfo;
                }
                // Live streams append their URI after a space.
                if (item.type.isLiveStream()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.uri;
                }
            }
            else {
                trackInfo = item.uri;
                if (trackInfo != null && trackInfo.length() > 0) {
                    trackInfo = item.uri;
                }
                else {
                    trackInfo = "";
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { trackInfo });
    }
    
    /**
     * Maps sound type 1 to ringtone, 2 to notification sound and 4 to alarm sound. Any other
     * value, including 3, throws IllegalArgumentException, so request type 3 must become 4 before
     * it gets here.
     */
    private String getSoundTypeName(final int type) {
        int resId = 0;
        switch (type) {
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
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return this.getString(resId);
    }
    
    /**
     * Sets a track as ringtone, notification or alarm sound by starting SetRingtoneService with
     * the item, the playlist folder and the type. It stops with a toast when external storage is
     * not mounted, there is no playlist or item, the item is a live stream, or a ringtone is asked
     * for on a device without telephony.
     */
    private void setAsSound(final int index, final int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundTypeName(type) }), Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = null;
        if (this.currentPlaylist != null) {
            // An invalid index leaves audioItem null, which leads to the could-not-get-item toast.
            if (this.currentPlaylist.isValidIndex(index)) {
                audioItem = this.currentPlaylist.getItem(index);
            }
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundTypeName(type) }), Toast.LENGTH_LONG).show();
                    return;
                }
                // Worked case: on a device where hasPhone is false, type 4 passes and type 1 falls
                // through to the ringtone toast.
                if (this.hasPhone() || type != 1) {
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
}
