/*
 * Runs a radio screen that shows a playlist, binds to a playback service, and mirrors that
 * service's state into the play, pause and stop buttons, a time label, a title and a list of rows.
 * A fixed playlist is built at once from resource arrays. An expandable one is loaded or expanded
 * by a playlist manager service, and the result arrives later as a broadcast that swaps in the new
 * playlist. User actions become intents to the playback, cache, ringtone and playlist manager
 * services, and AudioServiceReceiver carries playback broadcasts back to the views. Binding and
 * receivers start in onStart and end in onStop, so service fields are checked for null before use.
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
 * Implements the click, row click and row context menu callbacks so the adapter built in
 * setupAdapter can send list interactions back here. setupAdapter passes this same instance three
 * times to the PlaylistAdapter constructor, once for each role. Context menu group ids chosen in
 * onCreateTrackContextMenu are read back in onContextItemSelected, so the two methods must agree
 * on their numbering.
 */
public class Shoutcastradio_1608869658_588df80a39 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean keepRunning = true;
    /**
     * Static, so every instance of this screen shares one helper; shouldShowAds asks it whether
     * ads are enabled, passing the key none.
     */
    private static AndromoActivity.AdHelper adSettings = new AndromoActivity.AdHelper();
    private int backgroundColor;
    private String statusText;
    /**
     * Set from the binder in audioConnection and set to null only in onDestroy. onStop unbinds but
     * leaves the reference in place, so a non-null value does not by itself mean the service is
     * still bound; serviceBound tracks that.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Filled only by cacheConnection. Whenever it is null, the download and delete actions fall
     * back to starting AudioCacheService with an intent that carries the uri, instead of calling
     * the service directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Holds the track info dialog's content: vertical scroll offset plus title, album, artist,
     * year, stream status text and description. The fields are filled before showDialog(2), copied
     * into the views by onPrepareDialog, and saved in onSaveInstanceState so a recreated activity
     * can rebuild the dialog with the same text and scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details the progress dialog (id 3) is fetching; non-null means a lookup has been
     * asked for. It is saved under GettingTrackInfo, and onPrepareDialog for id 3 starts the
     * lookup from it, so a recreated activity that shows the dialog again restarts the fetch.
     */
    AudioItem pendingItem;
    /**
     * Background lookup currently running for pendingItem. Cancelling the progress dialog and
     * onDestroy both call cancel(true) on it and set it to null; each completion path also sets it
     * to null before showing results.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose info lookup reported an error. isNewHtml compares against
     * it so that same stream is not queried again until a different stream fails. It is volatile,
     * so a write made on one thread is seen by reads on another, and it is kept in the saved state
     * under LastBad7Html.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for while refreshMenuItem was still null.
     * onCreateOptionsMenu starts the spinner once it finds the item, and startRefreshSpinner or
     * stopRefreshSpinner clear the flag.
     */
    private boolean progressWhenReady;
    /**
     * Tells onCreateOptionsMenu whether to keep the refresh item; set to true when the playlist
     * can be expanded and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment the track info dialog is shown until its OK button or cancel clears it;
     * onPrepareDialog fills the views only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen shows. The service connection and the playlist manager receiver may
     * replace the object, so code always reads the field rather than keeping its own copy.
     */
    private Playlist playlist;
    private PlaylistLoader serviceTask;
    // views
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Stays -1 until onCreate asks ThemeHelper for the theme id; the share actions pass it to
     * ThemeHelper.getThemeName for their fallback text.
     */
    int stationId = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and row index carried across the write
     * settings screen and the storage permission prompt. -1 in either means nothing is pending;
     * both are reset when a prompt is refused or cancelled and after a permission result has been
     * handled.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Saved playlist file name passed to the playlist manager for load, save and expand, and
     * inside the load intent attached to a cache-then-play request, so every path reads and writes
     * the same file.
     */
    private static final String PLAYLIST_FILE = "Shoutcastradio_1608869658_588df80a39_playlist.json";
    /**
     * Created once by showToast and reused, so a new mode message replaces the text of the toast
     * on screen instead of queuing a second toast.
     */
    private Toast statusToast = null;
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * bindRequested keeps onStart from calling bindService again while a bind from onStart or
     * playTrack is still waiting for its callback. onStop clears both flags after unbinding, so
     * the next onStart binds afresh.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = true;
    /**
     * Visibility the blink runnable applies on its next tick; it is flipped after each tick, so
     * the label alternates between shown and hidden.
     */
    private boolean trackTimeVisible = false;
    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * activity; listener code posts dialog and field updates through it to run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Row index taken from the launching intent's AutoPlayTrack extra, -1 when there is none.
     * Whichever of the connection callback and setupAdapter first has both a playlist and a
     * service consumes it and resets it to -1, so it is acted on at most once.
     */
    private int autoPlayTrack = -1;
    /**
     * Callbacks for the cache service binding: on connect they take the service object from the
     * binder and point it at its cache data files; on disconnect they clear cacheBound.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to ServiceBinder and the service is read through its serviceRef
            // with get(); the result is cast to AudioCacheService.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // First selects the common audio_cache.dat file, then calls mergeFile with the cache
            // file named after this screen, in that order.
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869658_588df80a39_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            cacheBound = false;
            serviceTask = null;
        }
    };
    /**
     * Runs once the playback service binds: refreshes the controls, restarts blinking when this
     * playlist is paused, reconciles the service's playlist with this screen's, and consumes any
     * pending auto play request. The order matters because the playlist decision must come before
     * the auto play check, which compares against the service's playlist.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service is read through the binder's serviceRef, the same way as for the cache
            // service.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // refresh display first
            refreshPlaybackUi();
            // resume paused song
            if (audioService != null) {
                // A paused track from this playlist makes the time label blink, the same reaction
                // the Paused broadcast triggers in AudioServiceReceiver, so reopening the screen
                // on a paused track looks the same as pausing it.
                if (isPlayingThisPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                    // put the blink timer on the handler
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // did we already start another playlist?
            if ((playlist != null) && (audioService != null)) {
                // is the service already playing our playlist?
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or missing service playlist is replaced by ours. A non-empty one is
                // only adopted when matches says it is ours. A playlist from another screen is left
                // playing untouched.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    // set the playlist in the service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    // Each hand-over of this screen's playlist in this callback also switches the
                    // service's auto play flag off.
                    audioService.setAutoPlay(false);
                } else {
                    // well, is it ours?
                    if (playlist.matches(servicePlaylist)) {
                        // Adopting the service's own object means the current index and playback
                        // state the list shows are the ones the service uses, and the adapter is
                        // given the same object.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // notify the adapter
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An AutoPlayTrack request plays only if the service is stopped, or paused on a
                // playlist that does not match this one; a paused track of this playlist is left
                // alone. The request is consumed either way: AutoPlayTrack 2 while this playlist
                // is paused just resets autoPlayTrack to -1.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Blinks the time label while playback is paused by flipping its visibility on each tick. It
     * is started for the Paused state and on reconnecting to a paused track, and stopped by the
     * Playing, Preparing and Stopped broadcasts and in onDestroy.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (timeCurrentView != null) {
                // Applies the stored visibility and flips the flag, so consecutive ticks alternate
                // shown, hidden, shown.
                timeCurrentView.setVisibility(trackTimeVisible ? View.VISIBLE : View.INVISIBLE);
                trackTimeVisible = !trackTimeVisible;
            }
        }
    });
    /**
     * Updates the time label, and the seek bar when there is one, then schedules itself again
     * after 1000 ms only while the service reports playing. A pause or stop therefore ends the
     * loop at the next tick without any explicit removal.
     */
    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                int position;
                // if player supports seek...
                if (null != seekBar) {
                    // getPosition returns -1 when no position is known; the seek bar is still
                    // given that value, while the label shows 0:00 instead of a formatted time.
                    position = audioService.getPosition();
                    if (position != (-1)) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // schedule the time to change again
                    if (audioService.isPlaying()) {
                        // Reposting on the view that is being updated keeps the ticker tied to
                        // that view's message queue; one second matches the label's precision.
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    position = audioService.getPosition();
                    if (position != (-1)) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // schedule the time to change again
                    if (audioService.isPlaying()) {
                        // With no seek bar the ticker is posted on the time label itself, with the
                        // same one-second delay.
                        timeCurrentView.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Ignores negative positions; any other tap goes through playTrack, which also moves the
     * playlist's current index to the tapped row.
     */
    @Override
    public void onTrackClick(int position) {
        // check for valid position index
        if (position < 0) {
            return;
        }

        // send play command
        playTrack(position);

        getEventName();
        getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
    }

    /**
     * A color of -1 keeps the panel background as it is; the secondary color is always passed on
     * to applyThemeColor, where -1 again means the toolbar theme color.
     */
    @Override
    protected void applyColors(int color, int secondary) {
        // apply background?
        if (color != -1) {
            backgroundColor = color;
            // get the music panel object
            LinearLayout musicPanel = (LinearLayout) findViewById(R.id.music_controls);
            if (null != musicPanel) {
                // set calculated background
                musicPanel.setBackgroundColor(backgroundColor);
            }
        }
        // color the controls
        applyThemeColor(secondary);
    }

    /**
     * Builds the row menu only for a valid index. Group ids read back in onContextItemSelected: 6
     * track info, 1 ringtone, 2 notification sound, 3 alarm, 4 share; the item id is the row
     * position. Track info is offered only when the row has an item, which then also supplies the
     * header title.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry needs both the ringtoneAllowed flag and a device that reports
                // a phone type, the same telephony test setAsSound applies later.
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
    }

    @Override
    protected boolean shouldShowAds() {
        return adSettings.isEnabled(this, "none");
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write settings screen opened by requestSettingsPermission. If the
     * user granted write settings there and a type and index are still stored, the flow continues
     * into the storage permission check; otherwise both stored values are cleared. The base class
     * still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) && (pendingTrackIndex != -1)) {
                        checkStoragePermissionThenSet(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop need the service object;
     * previous and next work on the playlist alone when the service is not playing it; shuffle and
     * repeat cycle modes and show a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            // button presses
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the whole playlist to the service and starts at the playlist's
                    // current index, or 0 with no playlist. Unlike playTrack it does nothing when
                    // the service object is missing and never binds it.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(startIntent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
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
                // Previous and next go through the service only when it is playing this playlist.
                // Otherwise they just move the playlist's own index and redraw the list so the
                // selection moves, without starting any sound.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
                // getPlaybackMode reports, and the toast text says the new state.
                if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist
                // the cycle starts from OFF, so the first tap selects ONE_TRACK and the toast says
                // the current song repeats.
                final Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position given when the menu was built and the group id picks the
     * action. Handled groups return true; unknown groups and an id of -1 fall through to the base
     * class. Most groups check playlist and item for null and silently do nothing when either is
     * missing.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // get item
        int index = item.getItemId();
        // do we have a valid index?
        if (index != -1) {
            // context called?
            switch (item.getGroupId()) {
                // Group 11 downloads the row and plays it once the download finishes: a
                // PendingIntent wrapping a PLAY intent for this index, carrying the playlist id,
                // manager prefix, title and a playlist load intent, is handed to the cache
                // service. Live streams and items that are not cacheable are skipped.
                case 11:
                    // cache the track and play it when the download completes
                    if (playlist != null) {
                        // get item
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // live streams are not cacheable
                            if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                // A fresh request code keeps this PendingIntent from being matched
                                // to an earlier one; PendingIntents whose intents differ only in
                                // extras are otherwise treated as the same.
                                final int id = RequestCodes.next();
                                final Playlist pList = this.playlist;
                                final String audioTitle = audioItem.title;
                                // construct autoPlayer intent
                                final Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this,
                                        AudioService.class);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                                // add playlist data to auto player
                                if (null != pList) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", pList.id);
                                }
                                // The prefix of this screen's playlist manager travels with the
                                // play intent next to the playlist id.
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1608869658_588df80a39_PlaylistManager.getPrefix());
                                // add title
                                if ((null != audioTitle) && (!audioTitle.isEmpty())) {
                                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", audioTitle);
                                }
                                // create and add the intent to load the corresponding playlist
                                final Intent loadIntent = Shoutcastradio_1608869658_588df80a39_PlaylistManager.createLoadIntent(
                                        this, PLAYLIST_FILE);
                                // The load intent for PLAYLIST_FILE is wrapped in its own
                                // PendingIntent with a second fresh request code and nested inside
                                // the play intent.
                                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                // pending intent, to be executed when download completes
                                final PendingIntent autoPlay = PendingIntent.getService(this, id, playIntent, 0);
                                // pass auto play pending intent
                                if (null != autoPlay) {
                                    // got cache?
                                    if (audioCacheService != null) {
                                        // With a connected cache service the request goes straight
                                        // to it together with the PendingIntent to fire after the
                                        // download.
                                        audioCacheService.requestDownload(audioItem.uri, false, true, autoPlay);
                                    } else {
                                        // cache the stream
                                        final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        // Without a connected cache service the same request is
                                        // sent as a DOWNLOAD intent to AudioCacheService, with
                                        // AUTOPLAY true and the PendingIntent attached, using the
                                        // application context.
                                        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                        startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoPlay);
                                        startService(startIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Group 12 downloads without playing afterwards: a direct call on a connected
                // cache service, or a DOWNLOAD intent with AUTOPLAY false. Live streams and items
                // that are not cacheable are skipped silently.
                case 12:
                    // do we have a playlist?
                    if (playlist != null) {
                        // get item
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // live streams are not cacheable
                            if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                // download or queue?
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri);
                                } else {
                                    // start the cache task
                                    final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                    startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                    startService(startIntent);
                                }
                            }
                        }
                    }
                    break;
                // Group 13 cancels a download only through a connected cache service; there is no
                // intent fallback, so without one nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row through playTrack.
                case 14:
                case 15:
                    // advance to the indexed song in playlist and begin playing
                    playTrack(index);
                    getEventName();
                    getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
                    break;
                // Group 16 pauses only when the service is playing this playlist and the row is
                // its current track, so pausing any other row does nothing. Auto play is switched
                // off before the pause intent goes out.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        // what song was this?
                        if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            // send a pause intent to the AudioService
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        // what song was this?
                        if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            // send a stop intent to the AudioService
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                // Group 18 stops the row if it is the current track of this playlist and resets
                // its saved progress to 0 when a cache service is connected. For any other row it
                // only resets the saved progress, and only with a cache service. The list redraws
                // only if one of these happened.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean stopped = false;
                        // what song was this?
                        if (playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            // stop
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            stopped = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            stopped = true;
                        }
                        // stopped anything?
                        if (stopped) {
                            // notify the adapter to refresh
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Group 19 deletes the row's cached file, through a connected cache service or
                // else through a DELETE intent carrying the uri.
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // got cache?
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            } else {
                                // delete through the cache service
                                final Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                // Group 6 stores the item and shows the progress dialog; onPrepareDialog for id 3
                // then starts the lookup from pendingItem.
                case 6:
                    // do we have a playlist?
                    if (playlist != null) {
                        // get item
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Ringtone, notification and alarm share one path: with write settings permission
                // the flow goes on to the storage permission check, otherwise it asks for write
                // settings first. The group number doubles as the pending sound type, 1, 2 or 3.
                case 1:
                    if (ringtoneAllowed) {
                        // make sure we can actually write settings
                        if (canWriteSettings()) {
                            checkStoragePermissionThenSet(1, index);
                        } else {
                            requestSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        // make sure we can actually write settings
                        if (canWriteSettings()) {
                            checkStoragePermissionThenSet(2, index);
                        } else {
                            requestSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        // make sure we can actually write settings
                        if (canWriteSettings()) {
                            checkStoragePermissionThenSet(3, index);
                        } else {
                            requestSettingsPermission(3, index);
                        }
                    }
                    break;
                // Share builds text from describeItem, falls back to a listening_to message with
                // the theme name when that text is empty, and opens a plain-text ACTION_SEND
                // chooser target. A missing playlist or item shows an error toast and sends
                // nothing.
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // create share text
                                String shareMessage = describeItem(audioItem);
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, stationId));
                                }
                                // create the share intent
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (null != shareIntent) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The order here matters: the controls stub is inflated before the buttons are looked up, the
     * list and its layout manager exist before any adapter can be attached, and the saved state is
     * read before the playlist decision uses showingTrackInfo and pendingItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we need this throughout
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // set the title
        setActivityTitle(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
        // main container layout
        final ViewStub radioControlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is present only before its first inflation; afterwards it is replaced by the
        // inflated radio controls.
        if (null != radioControlsStub) {
            // radio controls
            radioControlsStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout instead
            // of taking one from the stub.
            radioControlsStub.setInflatedId(View.NO_ID);
            final View radioControlsView = radioControlsStub.inflate();
            if (null == radioControlsView) {
                // A stub that inflates to nothing is hidden so it takes no space in the layout.
                radioControlsStub.setVisibility(View.GONE);
            }
        }
        // button handlers
        if (null == playButton) {
            // Buttons are looked up only if not already set, and each gets this activity as its
            // click listener when found.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }
        // set up the list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes in content do not change the
        // layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // set layout manager
        layoutManager = new LinearLayoutManager(this);
        // A linear layout manager gives a vertical list; saveScroll and restoreScroll use it to
        // find and set the first visible row.
        recyclerView.setLayoutManager(layoutManager);

        if (stationId == -1) {
            // The station id is read from the theme only once, while it is still -1.
            stationId = ThemeHelper.getThemeId(this);
        }
        // did we get a saved state?
        boolean createdPlaylist = false;
        // createdPlaylist becomes true when a track info dialog was showing or a lookup was
        // pending at save time; it later forces maxAge to 0. The remaining saved values restore
        // the dialog text, status title, spinner and refresh flags.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            createdPlaylist = showingTrackInfo;
            // The key LastBad7Html must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                createdPlaylist = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status title is shown at once, before the service connects and sends
            // anything newer.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // get the track to auto play if we have one
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no row should start on its own.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // autoPlayFirst starts false on every creation, so only an explicit AutoPlayTrack extra
        // can start playback from here.
        autoPlayFirst = false;

        // is the playlist manager idle?
        if (!Shoutcastradio_1608869658_588df80a39_PlaylistManager.isLoading(this)) {
            // are we expandable?
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869658_588df80a39_track_types, R.array.Shoutcastradio_1608869658_588df80a39_track_files);
            // An expandable playlist comes from the playlist manager; the result arrives later as
            // a broadcast handled by PlaylistManagerReceiver, which attaches the adapter. A fixed
            // playlist is built synchronously from resources and attached right away.
            if (playlistExpandable) {
                // need refresh action icon
                needRefreshAction = true;
                // a max age of zero forces the saved playlist to be used
                long maxAge = 1000 * 60 * 60 * 24;
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. Restoring a dialog or a pending
                // lookup lowers it to 0.
                if (showingTrackInfo || createdPlaylist) {
                    maxAge = 0;
                }
                // load the playlist right away if it's not too old
                loadPlaylist(maxAge);
            } else {
                // create playlist
                final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // The same playlist path is used again in expandPlaylist.
                playlistExpander.path = "Shoutcastradio_1608869658_588df80a39/radio_playlist_117";
                // Builds the fixed playlist from the track file, title, description and type
                // arrays, with automatic expand mode, the shuffle mode from getPlaybackMode,
                // repeat off, and this class as owner.
                final Playlist.PlaylistExpander trackExpander = playlistExpander.addTracks(this,
                        R.array.Shoutcastradio_1608869658_588df80a39_track_files,
                        R.array.Shoutcastradio_1608869658_588df80a39_track_titles,
                        R.array.Shoutcastradio_1608869658_588df80a39_track_descriptions,
                        R.array.Shoutcastradio_1608869658_588df80a39_track_types);
                trackExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                trackExpander.shuffleMode = getPlaybackMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.ownerClassName = getClass().getName();
                // add to audio adapter
                this.playlist = trackExpander.build();
                setupAdapter();
            }
        } else {
            // need the refresh action?
            if (savedInstanceState == null) {
                // While the manager is busy, a fresh start still works out whether the refresh
                // action is needed; a recreated activity keeps the values restored from its saved
                // state.
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608869658_588df80a39_track_types, R.array.Shoutcastradio_1608869658_588df80a39_track_files);
                needRefreshAction = playlistExpandable;
            }
            // tell user it's expanding
            if (Shoutcastradio_1608869658_588df80a39_PlaylistManager.isExpanding(this)) {
                // If the manager is expanding, the spinner starts now or, before the menu exists,
                // once onCreateOptionsMenu runs.
                startRefreshSpinner();
            }
        }

        // allow volume control using device buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initialize ads
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current display rotation is stored for later use in displayRotation.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }

        // apply default theme for audio
        applyThemeColor(-1);
    }


    /**
     * Builds the managed dialogs: id 2 is the track info dialog, id 3 the indeterminate progress
     * dialog shown while info loads. Content for both is applied in onPrepareDialog, which runs
     * before every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // setup dialog based on id
        Dialog dialog = null;
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its text fields and scroll view later.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(
                        this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both OK and cancel clear showingTrackInfo, so the dialog
                                        // is not restored after the next recreation.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                break;
            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the lookup, forgets the item and
                        // removes the dialog so the next showDialog(3) builds a new one. Without a
                        // running task the dialog simply closes and pendingItem stays set.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(3);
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
     * Inflates the options menu, pins the share item to the action bar or removes it, and keeps
     * the refresh item only when a refresh action is needed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When share is visible it is always shown as an action with the share icon.
        if (shareVisible) {
            // get share menu item
            MenuItem menuItem = menu.findItem(R.id.share);
            if (null != menuItem) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != menuItem) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // remove menu item
            menu.removeItem(R.id.share);
        }
        // refresh item?
        if (needRefreshAction) {
            // get refresh menu item
            refreshMenuItem = menu.findItem(R.id.refresh);
            // need to start progress?
            if (progressWhenReady) {
                // A spinner asked for before the menu existed is started now that refreshMenuItem
                // is set.
                startRefreshSpinner();
            }
        } else {
            // no refresh action
            refreshMenuItem = null;
            // remove menu item
            menu.removeItem(R.id.refresh);
        }
        // chain up
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels the lookup and stops the blink timer before dropping the service reference; the
     * binding itself was already released in onStop.
     */
    @Override
    public void onDestroy() {
        // shutdown any running task
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        blinkTimer.stop();
        audioService = null;
        // base class does the rest
        super.onDestroy();
    }

    /**
     * played marks items handled here. The shuffle items leave it false, and repeat items leave it
     * false when there is no playlist, so the base class also sees those.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean played = false;
        int itemId = item.getItemId();
        // goto_current_track only shows a toast saying there is no current track.
        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            played = true;
        } else if (itemId == R.id.refresh) {
            // remember scroll position
            saveScroll();
            // expand again
            expandPlaylist();
            getEventName();
            getString(R.string.Shoutcastradio_1608869658_588df80a39_activity_title);
            played = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                played = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                played = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                played = true;
            }
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            played = true;
        } else if (itemId == R.id.share) {
            // Share prefers the service's now playing text, skipping the no_track placeholder,
            // with the stream uri appended for live streams. With no service track it describes
            // the playlist's current item, and as a last resort names the theme. Example: now
            // playing text T on a live stream with uri U gives listening_to(T), a space, then U.
            String shareMessage = "";
            if ((audioService != null) && audioService.hasTrack()) {
                // something playing?
                String trackTitle = audioService.getNowPlayingText();
                if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
                    shareMessage = getString(R.string.listening_to, trackTitle);
                }
                // do we have a current item?
                AudioItem audioItem = audioService.getCurrentItem();
                // we have a valid item?
                if ((null != audioItem) && (audioItem.type.isLiveStream())) {
                    if (shareMessage.length() > 0) {
                        shareMessage += " ";
                    }
                    shareMessage += audioItem.uri;
                }
            } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                shareMessage = describeItem(playlist.getCurrentItem());
            }
            if (shareMessage.length() == 0) {
                shareMessage = getString(R.string.listening_to, ThemeHelper.getThemeName(this, stationId));
            }
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(shareIntent);

            played = true;
        }
        // Items not handled here go to the base class.
        return played || super.onOptionsItemSelected(item);
    }

    /**
     * onPause saves the list scroll and playlist state.
     */
    @Override
    public void onPause() {
        // call super
        super.onPause();

        // save scroll pos
        saveScroll();

        // retaining is cleared on every pause; onRetainCustomNonConfigurationInstance sets it
        // again when the activity is being recreated.
        retaining = false;
    }

    /**
     * Fills a dialog before each show. For id 2 it copies the stored track info fields into the
     * view. For id 3 it starts the lookup for pendingItem, and every lookup path ends by removing
     * the progress dialog from the handler's thread.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // call super
        super.onPrepareDialog(id, dialog);

        // dialog identifier
        switch (id) {
            case 2:
                // restore track title
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (null != textView) {
                        // A null or empty title is replaced by the track_has_no_title text.
                        textView.setText((null != trackInfoTitle) && (trackInfoTitle.length() > 0) ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    // artist
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional field shows its heading, divider line and text only when its
                    // value is non-empty; otherwise all three are set to GONE so empty sections
                    // take no space. Album, year, stream status and description below follow the
                    // same pattern.
                    if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
                        if (null != heading) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (null != line) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != textView) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != heading) {
                            heading.setVisibility(View.GONE);
                        }
                        if (null != line) {
                            line.setVisibility(View.GONE);
                        }
                        if (null != textView) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // album
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
                        if (null != heading) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (null != line) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != textView) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != heading) {
                            heading.setVisibility(View.GONE);
                        }
                        if (null != line) {
                            line.setVisibility(View.GONE);
                        }
                        if (null != textView) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
                        if (null != heading) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (null != line) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != textView) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != heading) {
                            heading.setVisibility(View.GONE);
                        }
                        if (null != line) {
                            line.setVisibility(View.GONE);
                        }
                        if (null != textView) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // shoutcast
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
                        if (null != heading) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (null != line) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != textView) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != heading) {
                            heading.setVisibility(View.GONE);
                        }
                        if (null != line) {
                            line.setVisibility(View.GONE);
                        }
                        if (null != textView) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // description
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
                        if (null != heading) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (null != line) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != textView) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // restore scroll position after layout processed
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (null != scrollView) {
                                // The scroll is posted so it runs after the new description text
                                // has been laid out; scrolling now could be clamped to the old
                                // content height.
                                scrollView.post(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        }
                                );
                            }
                        }
                    } else {
                        if (null != heading) {
                            heading.setVisibility(View.GONE);
                        }
                        if (null != line) {
                            line.setVisibility(View.GONE);
                        }
                        if (null != textView) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Live streams query stream info unless their uri is the one that last failed. Other
            // items read tags from an asset file or from the remote uri. Every path ends by
            // posting to the handler, which removes the progress dialog and shows dialog 2.
            case 3: {
                final AudioItem trackItem = pendingItem;
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        // isNewHtml is false for the stream that last failed, which then shows
                        // only the playlist's own data.
                        if (isNewHtml(trackItem.uri)) {
                            pendingItem = trackItem;
                            // send task to get stream info for this track
                            final StreamInfoTask streamInfoTask = new StreamInfoTask(
                                    new StreamInfoTask.TrackListener() {

                                        @Override
                                        public void onStreamInfo(StreamInfo result) {
                                            showTrackInfo(trackItem, result);
                                        }

                                        @Override
                                        public void onError(String url, int code) {
                                            // don't ask this stream again
                                            lastBadHtml = trackItem.uri;
                                            // StreamInfo.empty() makes showTrackInfo use just the
                                            // item title with no status text.
                                            showTrackInfo(trackItem, StreamInfo.empty());
                                        }
                                    }
                            );
                            // Stored so dialog cancel and onDestroy can cancel it.
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{trackItem.uri});
                        } else {
                            // show what we have
                            showTrackInfo(trackItem, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = trackItem;
                        // Shared by the asset and remote lookups; it clears the pending state at
                        // once and does the dialog work on the handler's thread.
                        final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {

                            @Override
                            public void onTrackInfo(final String title, final String artist, final String album,
                                    final String year) {
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    removeDialog(3);
                                                    // An empty or null tag title falls back to the
                                                    // playlist title; missing artist, album and year
                                                    // become empty strings so onPrepareDialog hides
                                                    // those sections, and the scroll resets to the top.
                                                    trackInfoTitle = (title != null) && (title.length() > 0) ? title
                                                            : trackItem.title;
                                                    trackInfoArtist = artist != null ? artist : "";
                                                    trackInfoAlbum = album != null ? album : "";
                                                    trackInfoYear = year != null ? year : "";
                                                    trackInfoShoutcast = "";
                                                    trackInfoDescription = trackItem.description;
                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;
                                                    showDialog(2);
                                                }
                                            }
                                    );
                                }
                            }
                        };
                        if (trackItem.isAsset()) {
                            // read the info from the asset
                            final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                // Assets live under the playlist's folder when it has one: folder
                                // a and uri b.mp3 open a/b.mp3, while a null or empty folder opens
                                // the uri as is.
                                String assetPath = trackItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String cacheTrack = (folder != null) && (!"".equals(folder)) ? folder + "/" + assetPath
                                        : assetPath;
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, which leads to the fallback below.
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(cacheTrack)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                // we no longer have a pending item
                                trackInfoTask = null;
                                pendingItem = null;
                                // show the basic info
                                if (handler != null) {
                                    handler.post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    removeDialog(3);
                                                    // The fallback shows only the playlist's own title
                                                    // and description, with every tag field empty.
                                                    trackInfoTitle = trackItem.title;
                                                    trackInfoArtist = "";
                                                    trackInfoAlbum = "";
                                                    trackInfoYear = "";
                                                    trackInfoShoutcast = "";
                                                    trackInfoDescription = trackItem.description;
                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;
                                                    showDialog(2);
                                                }
                                            }
                                    );
                                }
                            }
                        } else {
                            // Any item that is neither a live stream nor an asset is looked up
                            // from its uri.
                            final RemoteInfoTask mediaInfoTask = new RemoteInfoTask(listener);
                            trackInfoTask = mediaInfoTask;
                            mediaInfoTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // With no pending item the progress dialog is removed and an error toast is
                    // shown instead of the info dialog.
                    if (handler != null) {
                        handler.post(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Shoutcastradio_1608869658_588df80a39.this,
                                                R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // chain up
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound types used by checkStoragePermissionThenSet as request
     * codes. A grant sets the stored row as alarm, notification or ringtone; a denial does nothing
     * more. The stored type and index are cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3:
                // An empty results array, which the platform can deliver when a request is
                // interrupted, counts as not granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            default:
                // chain up
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Coming back to a stopped screen refreshes an expandable playlist: an EXPANDED status starts
     * a new expansion, a SAVED one a load that accepts a file up to one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // expand playlist again?
        if (playlistExpandable) {
            // The ads are refreshed on this path only when the playlist is expandable.
            AdManager.refresh();
            // get status
            PlaylistStatus status = Shoutcastradio_1608869658_588df80a39_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // refresh playlist if it's more than a day old
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // call super
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        // chain up
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retaining = true;
        // base class handles basic stuff
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key onCreate reads back is written here. pendingItem is stored only when set, so its
     * absence restores as null, and the scroll offset only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        // call super
        super.onSaveInstanceState(state);

        // save state
        if (null != pendingItem) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            // get track info scroll view
            View trackInfoView = this.trackInfoView.findViewById(R.id.scrollview);
            if (null != trackInfoView) {
                trackInfoScrollY = trackInfoView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // get player type pref
        streamType = PodcastPreferences.getPlayerType(this);

        // bindRequested prevents a second bind while playTrack or an earlier onStart is still
        // waiting for the connection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed; its callbacks arrive later in
            // audioConnection.
            bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // audio service receiver
        if (audioReceiver == null) {
            // intent filter
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            // All three receivers are registered with the local broadcast manager, so only
            // broadcasts sent through it inside this app reach them.
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // create receiver
            audioReceiver = new AudioServiceReceiver();
            // register it
            if (null != audioReceiver) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // intent filter
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // create receiver
            ringtoneReceiver = new SetRingtoneReceiver();
            // register it
            if (null != ringtoneReceiver) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            // intent filter
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // create receiver
            playlistReceiver = new PlaylistManagerReceiver();
            // register it
            if (null != playlistReceiver) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refreshes the controls at once when a service object is already set; the connection
        // callback refreshes again when a new bind completes.
        refreshPlaybackUi();
    }

    /**
     * Mirrors onStart: saves an expandable playlist unless a save is already running, cancels the
     * cache task, unbinds, and unregisters all three receivers, setting each to null so onStart
     * creates them again. The title view and seek bar are dropped so they are looked up again
     * later.
     */
    @Override
    public void onStop() {
        super.onStop();

        // save playlist
        if (playlistExpandable) {
            if (!Shoutcastradio_1608869658_588df80a39_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // stop cache task
        if (cacheTask != null) {
            // cancel(true) also allows interruption, and the sync loop checks isCancelled on each
            // item.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // unbind playback service
        if (serviceBound) {
            unbindService(audioConnection);
            // bindRequested is cleared too, so the next onStart binds afresh.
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

        // clear
        trackTitleView = null;

        // release views
        seekBar = null;

        // clear progress spinner
        stopRefreshSpinner();
    }

    /**
     * The playlist object reaches the manager through its static setCurrentPlaylist rather than
     * through the intent; only the file name travels as an extra.
     */
    private void savePlaylist() {
        // start the save task
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608869658_588df80a39_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // set the current playlist
        Shoutcastradio_1608869658_588df80a39_PlaylistManager.setCurrentPlaylist(playlist);
        // and go
        startService(intent);
    }

    /**
     * Builds the share text: title, then whichever of artist, album and year exist in parentheses
     * joined by commas; live streams get their uri appended, and untitled items use only the uri.
     * Example: title T, artist A and year Y give T (A, Y), wrapped in listening_to.
     */
    private String describeItem(AudioItem item) {
        // banner text - might be description or title
        String musicInfo = "";
        if (item != null) {
            if ((null != item.title) && (item.title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean gotArtist = (artist != null) && (artist.length() > 0);
                boolean gotAlbum = (album != null) && (album.length() > 0);
                boolean gotReleased = (year != null) && (year.length() > 0);
                // With none of artist, album or year, the title is used alone, with no
                // parentheses.
                if (gotArtist || gotAlbum || gotReleased) {
                    // track name
                    musicInfo = item.title;
                    musicInfo += " (";
                    // let's see what we have
                    if (gotArtist) {
                        musicInfo += artist;
                        if (gotAlbum) {
                            musicInfo += ", " + album;
                        }
                        if (gotReleased) {
                            musicInfo += ", " + year;
                        }
                    } else if (gotAlbum) {
                        musicInfo += album;
                        if (gotReleased) {
                            musicInfo += ", " + year;
                        }
                    } else if (gotReleased) {
                        musicInfo += year;
                    }
                    // close paren
                    musicInfo += ")";
                } else {
                    musicInfo = item.title;
                }
                // stream?
                if (item.type.isLiveStream()) {
                    // add delimiter and stream uri
                    if (musicInfo.length() > 0) {
                        musicInfo += " ";
                    }
                    musicInfo += item.uri;
                }
            } else {
                // just a stream
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    musicInfo = item.uri;
                }
            }
        }
        // An item with neither title nor uri, or a null item, still yields listening_to with an
        // empty argument, so the result is never empty unless that string is.
        return getString(R.string.listening_to, musicInfo);
    }

    /**
     * The maximum age travels with the load request; onCreate and onRestart pass either one day or
     * 0.
     */
    private void loadPlaylist(long requestedMaxAge) {
        // start the load task
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608869658_588df80a39_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", requestedMaxAge);
        startService(intent);
    }

    /**
     * Before API 23 writing system settings needs no user grant at runtime, so true is returned.
     */
    private boolean canWriteSettings() {
        // check for API level 23 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (null == telephonyManager) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Clears the pending lookup right away, then on the handler's thread builds the title and the
     * stream status text from the StreamInfo and shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo metaData) {
        // scrub pending item
        trackInfoTask = null;
        pendingItem = null;
        // let UI take care of this
        if (handler != null) {
            handler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(3);
                            String shoutcastNotification = "";
                            // StreamInfo.empty() is compared by identity, so only that exact
                            // instance means no data.
                            if (metaData != null && metaData != StreamInfo.empty()) {
                                String newLine = System.getProperty("line.separator");
                                // set track title
                                trackInfoTitle = metaData.getSongTitle().length() > 0 ? item.title + newLine
                                        + newLine + metaData.getSongTitle() : item.title;
                                // status
                                shoutcastNotification += getString(metaData.status != 0 ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline)
                                        + newLine;
                                // current listeners
                                shoutcastNotification += getString(R.string.metadata_current_listeners,
                                        metaData.currentListeners, metaData.uniqueListeners)
                                        + newLine;
                                // peak listeners
                                shoutcastNotification += getString(R.string.metadata_peak_listeners,
                                        metaData.peakListeners)
                                        + newLine;
                                // max listeners
                                shoutcastNotification += getString(R.string.metadata_max_listeners,
                                        metaData.maxListeners)
                                        + newLine;
                                // bitrate
                                shoutcastNotification += getString(R.string.metadata_bitrate, metaData.bitrate);
                            } else {
                                trackInfoTitle = item.title;
                            }
                            // The status text lists online or offline (status not 0 reads as
                            // online), current and unique listeners, peak, max and bitrate, one
                            // per line.
                            trackInfoShoutcast = shoutcastNotification;
                            // initialize
                            trackInfoArtist = "";
                            trackInfoAlbum = "";
                            trackInfoYear = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                            isNewHtml(item.uri);
                        }
                    }
            );
        }
    }

    /**
     * Shows pause instead of play only when asked for the playing state and the service plays this
     * playlist; while another playlist plays, the play button stays visible.
     */
    private void setPlayingControls(boolean playNotPause) {
        // play or pause?
        boolean isPlaying = (playNotPause) && isPlayingThisPlaylist();
        // play button
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            // hide or show?
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        // pause button
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            // hide or show?
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a connected cache service and a non-empty path whose file, resolved through
     * the service's getPath, exists on disk.
     */
    private boolean cacheFileExists(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getPath(path)).exists();
    }

    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a freshly loaded or expanded playlist to the service without losing the track it
        // is on. If the service has a playlist that does not match the new one, the method returns
        // and the service keeps its own. With no service playlist, the new one is set directly and
        // no index or state is carried over.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the very object this screen had, the new list
                // keeps its own index and only the playback state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // carry over the current track
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only if it still points at the item the
                    // service reports as current. Otherwise the item is looked up in the new list,
                    // first by item and then by uri. -1 (not found or no current item) leaves the
                    // new list's index as it is, because isValidIndex rejects it.
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Every path that reaches here copies the service's playback state into the new
                // list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Stores type and index first, because the permission answer arrives later in
     * onRequestPermissionsResult, which receives the type as its request code. With the permission
     * already granted it sets the sound at once and clears both values.
     */
    private void checkStoragePermissionThenSet(int type, int index) {
        // cache params
        pendingPermissionType = type;
        pendingTrackIndex = index;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // permission
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Show an explanation to the user *asynchronously*
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                // interpret response
                                switch (button) {
                                    // The stored type is the request code, so
                                    // onRequestPermissionsResult knows which sound to set.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // request the permission
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608869658_588df80a39.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionType
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // No and any other button clear the pending request, as
                                        // cancelling the dialog does.
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        pendingPermissionType
                );
            }
        } else {
            // set the sound
            switch (pendingPermissionType) {
                case 1:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // clear
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Write settings cannot be granted by a runtime prompt, so after the user confirms, the system
     * write settings screen for this app opens with request code 50, and onActivityResult
     * continues from there.
     */
    private void requestSettingsPermission(int type, int index) {
        // cache params
        pendingPermissionType = type;
        pendingTrackIndex = index;
        // ask for permission
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // interpret response
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // ask for permission to modify settings
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Looks the label up on first use and keeps it; does nothing if the layout has no time view.
     */
    private void setTimeText(String timeDisplayText) {
        // time view
        if (null == timeCurrentView) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (null != timeCurrentView) {
            timeCurrentView.setText(timeDisplayText);
        }
    }

    /**
     * Moves the playlist to index, hands it to the service and sends PLAY with that index. The
     * item is read through the adapter, so with no adapter or no item nothing is sent. If the
     * service is not bound it binds with the same intent and the connection callback refreshes the
     * UI.
     */
    private void playTrack(int index) {
        // set the current song
        if ((playlist != null)) {
            playlist.setCurrentIndex(index);
        }
        // get current song
        AudioItem current = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            current = (AudioItem) adapter.getItem(index);
        }

        if ((current != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            // send an intent to the AudioService
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);
            // force refresh of title
            trackTitleView = null;

            // bind the service if not bound
            if (!serviceBound) {
                // and wait for it to connect
                bindRequested = true;
                // The play intent itself is used for binding, so the bound service gets the same
                // action and index.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }

    }

    /**
     * Does nothing unless the service plays this playlist, so controls for another playlist keep
     * their last state.
     */
    private void refreshPlaybackUi() {
        if (audioService != null) {
            // this activity is just for the currently playing playlist
            if (isPlayingThisPlaylist()) {
                // update position
                if (audioService.hasTrack()) {
                    // set up track title
                    if (trackTitleView == null) {
                        // The title is fetched only after the title view reference was cleared, as
                        // playTrack and onStop do, so a new track's text is picked up.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // set initial value
                    String timeText = null;
                    if (position != -1) {
                        timeText = TimeFormatter.format(position);
                    } else {
                        timeText = "0:00";
                    }
                    // set text
                    setTimeText(timeText);
                    // put the progress timer on the handler
                    if (audioService.isPlaying() && (timeCurrentView != null)) {
                        // Starts the one-second ticker; progressTicker stops itself once playback
                        // is no longer playing.
                        timeCurrentView.postDelayed(progressTicker, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                // setup playback
                setPlayingControls(audioService.isPlaying());
            }
        }
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * saved scroll and consumes a pending auto play request.
     */
    private void setupAdapter() {
        // make sure we have a list
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608869658_588df80a39));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScroll();

        // Autoplay first track once
        if ((playlist != null) && (audioService != null)) {
            // Same rule as in the connection callback. autoPlayFirst here additionally requires
            // the service to be stopped or paused on another playlist, and with neither request
            // the method returns early.
            if (autoPlayTrack >= 0) {
                boolean thisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!thisPlaylist))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean thisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (!thisPlaylist))) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * -1 resolves the toolbar theme's color; if that theme attribute is missing, accentColor keeps
     * its previous value. secondaryColor starts as the accent and is then replaced by the themed
     * color, with the accent as default.
     */
    private void applyThemeColor(int color) {
        // -1 means the color of the toolbar theme
        if (color == -1) {
            int themeRes = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                color = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeRes));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        secondaryColor = accentColor;
        int themeRes = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeRes), accentColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN paints the icon's opaque pixels in the accent color and keeps its transparent
            // ones, so the icon shape stays the same.
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText keeps the last title even if the view is missing; it is saved and restored so the
     * title survives recreation.
     */
    private void setTrackTitle(String title) {
        // always store the last displayed track title
        statusText = title;
        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(title);
        }
    }

    /**
     * False without a service or playlist; otherwise matches decides whether the service's
     * playlist counts as this one.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A null uri counts as not new, so no lookup is ever started for it.
     */
    private boolean isNewHtml(String uri) {
        return (uri != null) && (!uri.equals(lastBadHtml));
    }

    /**
     * NO_POSITION, meaning no row is fully visible, is stored as 0. The current track index and
     * the playback state name are stored with it when there is a playlist.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visiblePosition == RecyclerView.NO_POSITION) {
                visiblePosition = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", visiblePosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * getPreferences uses a file private to this activity class, the same file saveScroll writes.
     */
    private void restoreScroll() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * A named preferences file, so its values are shared with any code that opens the same name,
     * unlike getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Takes the playlist's shuffle mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            // then the current playlist itself might have a mode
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
     * Applies the mode to the service and the playlist and stores it under REPEAT_MODE. A null or
     * empty message shows no toast, which is how the options menu calls it.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        // service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        // store mode on playlist
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // store preference for next time
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // toast notification
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Unlike repeat, shuffle is set directly on the service's playlist object rather than through
     * a service call; it is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        // store mode on playlist
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // store mode on playlist in service
        final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        // store preference for next time
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // toast notification
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * A null or empty message shows nothing.
     */
    private void showToast(String toastMessage) {
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            // only one at a time
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager kinds throws IllegalArgumentException.
     */
    private String soundTypeName(int soundType) {
        String typeName;
        switch (soundType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return typeName;
    }

    /**
     * Yes and No share the same listener, which tells them apart by its button argument; the
     * cancel listener handles dismissal by back press or touch outside.
     */
    private void showConfirmDialog(String question, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        // setup the alert builder
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this);
        builder.setMessage(question);
        // set up the action button handlers
        builder.setPositiveButton(android.R.string.yes, onClick);
        builder.setNegativeButton(android.R.string.no, onClick);
        builder.setOnCancelListener(onCancel);
        // show it
        builder.create().show();

    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and telephony for ringtones; each failure ends with its own toast. On success the item,
     * folder and type go to SetRingtoneService.
     */
    private void setAsSound(int position, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selected = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selected != null) {
                    if (!selected.type.isLiveStream()) {
                        // Notification and alarm sounds are allowed without telephony; only the
                        // ringtone type needs it.
                        if (hasTelephony() || (soundType != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // notifying toast
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount gives false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Lowercases Radio, returning radio_event.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The seed playlist goes through setCurrentPlaylist, while the resource array ids and the file
     * name travel as extras with SAVE_AFTER_EXPANDING set to true. The spinner starts here and is
     * stopped when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        // expand playlist
        final Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869658_588df80a39_PlaylistManager.class);
        // create the playlist to be expanded
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Shoutcastradio_1608869658_588df80a39/radio_playlist_117";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaybackMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        // set the current playlist
        Shoutcastradio_1608869658_588df80a39_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        // Add the files res id
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869658_588df80a39_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869658_588df80a39_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869658_588df80a39_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869658_588df80a39_track_types);
        // Add file name
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // save after expanding
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // send task to expand playlist
        startService(intent);

        // try to start the refresh spinner
        startRefreshSpinner();
    }

    /**
     * Collapsing the action view stops the spinner; the flag is cleared so onCreateOptionsMenu
     * does not start it again.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Without a menu item yet, only the flag is set, and onCreateOptionsMenu starts the spinner
     * later.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Registered in onStart for the ringtone set and error actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // get action
            final String action = intent.getAction();
            // handle action
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * This object receives updates from the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * LOADED and EXPANDED both take the manager's current playlist with repeat off and the
         * present shuffle mode, sync it into the service and reattach the adapter; LOADED also
         * saves it and refreshes the controls. NOT_LOADED starts an expansion, and an ERROR with
         * status ERROR_EXPANDING stops the spinner.
         */
        @Override
        public void onReceive(Context context, Intent data) {
            final String action = data.getAction();
            // playlist loaded?
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // does the service play our playlist?
                boolean autoPlay = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                // make sure altered playlist has the right options
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // autoPlay was computed before playlist is replaced, so it compares the service's
                // playlist with the previous one.
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                // get loaded playlist
                Playlist loadedPlaylist = Shoutcastradio_1608869658_588df80a39_PlaylistManager.getCurrentPlaylist();
                // we must have gotten one
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing first lets the service keep its current track before the adapter and
                    // the save see the new list.
                    syncServicePlaylist(playlist);
                    // set adapter
                    setupAdapter();
                    // save options values
                    savePlaylist();
                    // update the service playlist if it is the same
                    if (autoPlay) {
                        // When the service had no playlist or was on this screen's, it is given
                        // the new one even if the sync returned early.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // refresh ui
                    refreshPlaybackUi();
                    // resume paused song
                    if (audioService != null) {
                        // Blinking resumes if the newly adopted playlist is paused in the service.
                        if (isPlayingThisPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                            // put the blink timer on the handler
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // generate expand request
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // does the service play our playlist?
                boolean autoPlay = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                // make sure altered playlist has the right options
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                // get expanded playlist
                Playlist loadedPlaylist = Shoutcastradio_1608869658_588df80a39_PlaylistManager.getCurrentPlaylist();
                // we must have gotten one
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    // reset adapter
                    setupAdapter();
                    // update the service playlist if it is the same
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // stop progress
                stopRefreshSpinner();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869658_588df80a39.PlaylistManager.broadcast.ERROR".equals(action)) {
                // get parameters
                String status = data.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status name not in
                    // PlaylistStatus.
                    PlaylistStatus verb = PlaylistStatus.valueOf(status);
                    switch (verb) {
                        case ERROR_EXPANDING:
                            // stop progress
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
     * This object receives broadcast intents from the audio services.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Ignores every broadcast unless the service plays this playlist, then maps state,
         * position, now playing text and error messages onto the controls, time label, title and
         * list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // get action
            final String action = intent.getAction();
            // not playing any of our songs?
            if (!isPlayingThisPlaylist()) {
                return;
            }
            // handle action
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Playing refreshes the controls, which also restarts the ticker, and makes
                    // sure the time label is left visible after blinking.
                    case Playing:
                        refreshPlaybackUi();
                        setPlayingControls(true);
                        // stop blinking the track position
                        if ((blinkTimer != null) && (timeCurrentView != null)) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // refresh
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayingControls(true);
                        // stop blinking the track position
                        if ((blinkTimer != null) && (timeCurrentView != null)) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // reset seek bar
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        // set time to zero
                        setTimeText("0:00");
                        break;
                    // Paused hides pause, shows play and starts blinking the time label.
                    case Paused:
                        setPlayingControls(false);
                        // blink track position
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        // Stopped looks the seek bar up again because onStop drops the reference.
                        if (null == seekBar) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        // reset seek bar
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        // set time to zero
                        setTimeText("0:00");
                        setPlayingControls(false);
                        // stop blinking the track position
                        if ((blinkTimer != null) && (timeCurrentView != null)) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // clear the title of the stopped song
                        if ((null != statusText) && (!statusText.equals(getString(R.string.no_track)))) {
                            // A title other than no_track is cleared to empty when playback stops;
                            // no_track itself is left in place.
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // refresh
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Every state change redraws the list so row indicators follow the service.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // seek position player supports seek
                if (null != seekBar) {
                    // get the seek position
                    final int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    // set the seek bar to this new position
                    seekBar.setProgress(seekPosition);
                    // set the text for this position
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    // Without a seek bar only the label shows the new position; a missing extra
                    // counts as 0.
                    final int trackPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    // set the text for this position
                    setTimeText(TimeFormatter.format(trackPosition));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // get textual description of played song
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // got text?
                if ((null != nowPlayingText) && (nowPlayingText.length() != 0)) {
                    // stopped: clear the title that was showing
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (null != statusText) && (!statusText.equals(getString(R.string.no_track)))) {
                        // While stopped, incoming text replaces a shown title with an empty one;
                        // empty or missing text shows no_track.
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                // update the UI
                setTrackTitle(nowPlayingText);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves the title as it
                // was.
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // update title
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles each playlist item's cache record with the files on disk and with what the
     * service plays, on a background thread; onPostExecute redraws the list when any record
     * changed. It reads the activity's fields through its activity field, which must be set before
     * execute.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Shoutcastradio_1608869658_588df80a39 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean notify = false;
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                // get cache settings once
                final boolean userCachingAllowed = CacheSettings.isCacheEnabled();
                final boolean queuingAllowed = CacheSettings.isAutoDownloadEnabled();
                // playing?
                if (activity.audioService != null) {
                    // serving playlist playing?
                    boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When another playlist plays, currentItem is AudioItem.empty(), which
                    // isSameAs below compares against each item.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int max = activity.playlist.size();
                    // isCancelled is checked on every item, so cancel(true) from onStop ends the
                    // loop early.
                    for (int i = 0; i < max && !isCancelled(); i++) {
                        // get item
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean playingCurrentItem = audioItem.isSameAs(currentItem);
                            // is the item cached?
                            if (activity.audioCacheService.hasItem(uri)) {
                                // get cache
                                CacheItem audioCache = activity.audioCacheService.getItem(uri);
                                // is the item pinned or downloaded?
                                if (audioCache.cached) {
                                    // is the file available?
                                    if (!(userCachingAllowed && activity.cacheFileExists(audioCache.fileName))) {
                                        // switch to uncached state
                                        activity.audioCacheService.setComplete(uri, false);
                                        // A complete record whose file is gone, or with caching
                                        // disabled, is marked incomplete.
                                        notify = true;
                                    }
                                } else if (audioCache.state == CacheItem.CacheState.DOWNLOADED) {
                                    // is the file available?
                                    if (userCachingAllowed && activity.cacheFileExists(audioCache.fileName)) {
                                        // switch to cached state
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        // switch to uncached state
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    // A DOWNLOADED record becomes complete when the file exists
                                    // and caching is allowed, and is reset to NONE otherwise;
                                    // either way the list needs a redraw.
                                    notify = true;
                                }
                                // check cache state
                                CacheItem.CacheState status = audioCache.state;
                                // queued?
                                if (queuingAllowed && status == CacheItem.CacheState.QUEUED) {
                                    // still downloadable?
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        // queue the download
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } // now playing?
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !playingCurrentItem)) {
                                    // then make sure it is out of a playing state
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    // A record still in PLAYING or STREAMING while this item is
                                    // not the one playing is moved to STOPPED.
                                    notify = true;
                                }
                            }
                            // serving playlist plays this item?
                            if (playingThisPlaylist && playingCurrentItem) {
                                // note playing status
                                if (activity.audioService.isPlaying()) {
                                    // The item the service plays is marked STREAMING or PLAYING,
                                    // or PAUSED; a stopped service changes nothing for it.
                                    activity.audioCacheService.setState(uri, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    notify = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    notify = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only file availability is reconciled; play states
                    // are left as they are.
                    int max = activity.playlist.size();
                    for (int i = 0; i < max && !isCancelled(); i++) {
                        // get item
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            // is the item cached?
                            if (activity.audioCacheService.hasItem(uri)) {
                                // get cache
                                CacheItem audioCache = activity.audioCacheService.getItem(uri);
                                // is the item pinned or downloaded?
                                if (audioCache.cached) {
                                    // is the file available?
                                    if (userCachingAllowed && activity.cacheFileExists(audioCache.fileName)) {
                                        // A complete record whose file still exists needs no
                                        // change and triggers no redraw.
                                        continue;
                                    }
                                    // switch to uncached state
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    if (audioCache.state != CacheItem.CacheState.DOWNLOADED) {
                                        // Records neither complete nor DOWNLOADED are left
                                        // untouched.
                                        continue;
                                    }
                                    // is the file available?
                                    if (userCachingAllowed && activity.cacheFileExists(audioCache.fileName)) {
                                        // switch to cached state
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        // switch to uncached state
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                notify = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return notify;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final Boolean notify) {
            // notify
            if (!isCancelled() && notify && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
