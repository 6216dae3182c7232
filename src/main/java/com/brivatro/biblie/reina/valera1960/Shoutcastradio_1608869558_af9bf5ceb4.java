/*
 * Shows a radio playlist and controls its playback through AudioService, which is bound in
 * onStart, and again in playTrack when no binding is live, and unbound in onStop. The playlist is
 * either built directly from the track resource arrays or loaded and expanded by the
 * PlaylistManager service. PlaylistManagerReceiver takes each finished playlist, hands it to the
 * audio service with syncServicePlaylist and rebinds the RecyclerView adapter.
 * AudioServiceReceiver and the once-a-second progressUpdater turn playback state into the
 * play/pause buttons, the elapsed time text and its blink while paused. Context menu actions set
 * sounds through SetRingtoneService after the write-settings and storage permission round trips,
 * with pendingRequestCode and pendingTrackType carrying the choice between them.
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
 * The Radio screen: lists the stream playlist and controls playback
 * through {@link AudioService}.
 */
public class Shoutcastradio_1608869558_af9bf5ceb4 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialFlag = true;

    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowAds asks it
     * about the "none" key.
     */
    private static AndromoActivity.AdHelper dialogHelper = new AndromoActivity.AdHelper();

    /**
     * Starts as STREAM and is replaced in onStart with the value from
     * PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The item whose details dialog 3 is fetching. It is set before showDialog(3) and read in
     * onPrepareDialog. It is cleared when the fetch reports, fails or is cancelled, and saved as
     * "GettingTrackInfo" so a rotation does not lose the request.
     */
    AudioItem pendingItem;
    /**
     * Compared with a live stream's uri by isNotLastBadUrl; when they are equal, onPrepareDialog
     * skips the stream query and shows empty stream info. Saved and restored under "LastBad7Html";
     * volatile makes a write from any thread visible to the others.
     */
    volatile String lastBadUrl;
    private View trackInfoView;
    private Toast toast = null;
    /**
     * Tint for the transport buttons and the title and time text; applyToolbarTheme overwrites it
     * unless the theme has no toolbar_theme style and -1 is passed.
     */
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it from ThemeHelper, and the
     * share fallback passes it to ThemeHelper.getThemeName.
     */
    int themeId = -1;
    private int controlsColor;
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It is used
     * once, by whichever of onServiceConnected and refreshAdapter first has both a playlist and a
     * bound service, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private Playlist playlist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Contents of the track info dialog (id 2). They live in fields so that onPrepareDialog can
     * fill the dialog again after a recreation, and so that onSaveInstanceState can save them.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Pending sound action across the permission round trips: the code is 1 (ringtone), 2
     * (notification) or 3 (alarm), and pendingTrackType holds the playlist index. -1 in either
     * field means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackType = -1;
    /**
     * True when the track arrays need expansion by PlaylistManager. Only then is the playlist
     * loaded from its JSON file, saved in onStop and reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both the playlist and the service are present and the
     * service is stopped or paused on another playlist.
     */
    private boolean expandPending;
    private boolean retainingInstance;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private AudioService audioService;
    /**
     * serviceBound is true only between onServiceConnected and unbind or disconnect. bindRequested
     * stops onStart from binding a second time while a bind is still in flight, and onStop resets
     * both fields together.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * refreshAnimating remembers a refresh animation asked for before the menu item existed, so
     * that onCreateOptionsMenu can start it. needsRefresh decides whether the refresh item stays
     * in the menu at all.
     */
    private boolean refreshAnimating;
    private boolean needsRefresh;
    boolean showingTrackInfo;
    private boolean shareVisible = true;
    /**
     * Visibility the next blink tick applies; the tick flips it after each use.
     */
    private boolean blinkVisible = false;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing. It is saved as
     * "StatusText" and is compared with R.string.no_track when deciding whether to blank the
     * title.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private MenuItem refreshMenuItem;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    TrackInfoTask metadataTask;
    private PlaylistLoader metadataTaskRef;

    /**
     * Handler() binds to the looper of the constructing thread, which is the main thread for an
     * activity. The metadata callbacks post through it so that the dialogs and fields are changed
     * on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Receives the AudioService once bindService from onStart or playTrack succeeds, and
     * reconciles the service's playlist with the one shown here.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service through serviceRef; the result is null-checked below
            // before the playlist work.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            showsTime();
            updatePlaybackState();

            // A service that is already paused on this playlist resumes the blinking time text
            // that the Paused broadcast would otherwise have started.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A non-empty service playlist that matches ours replaces our object, so the
                // screen and the service share one current index and one playback state. A
                // non-empty one that does not match is left untouched, and only a missing or empty
                // one gets our playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;

                        // As in the other hand-offs to the service, playerType is set to 3 before
                        // autoplay is configured.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheEnabled());
                }

                isCacheEnabled();

                // The auto-play track starts only if the service is stopped, or paused on a
                // different playlist. For example, with AutoPlayTrack 2 and the service playing
                // another screen's list, nothing starts. The request is dropped either way, and
                // the return keeps expandPending from also starting track 0.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    expandPending = false;
                    return;
                }

                if (expandPending) {
                    playTrack(0);
                    expandPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference, and the null checks
            // elsewhere do not see the loss.
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache service selects "audio_cache.dat" and then merges this screen's own
     * cache file into it, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608869558_af9bf5ceb4_cache.dat");
            isCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Drops the loader reference along with the cache binding.
            metadataTaskRef = null;
            isCacheEnabled();
        }
    };

    /* Toggles the elapsed time text to make it blink while paused. */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                int visibility;

                if (blinkVisible) visibility = View.VISIBLE; else visibility = View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service position and re-posts itself after 1000 ms only while the service reports
     * playing, so polling ends by itself on pause or stop. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        // With no position, -1 goes to the seek bar as it is and the text falls
                        // back to "0:00".
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }

                // Without a seek bar, only the time text is updated, and the next tick is posted
                // on currentTimeView, which setTimeText has just looked up.
                showsTime();
                int position = audioService.getPosition();

                if (position != -1) setTimeText(TimeFormatter.format(position));
                else                setTimeText("0:00");

                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Fixed feature answers for this screen, returning false, true, true and false, in that order.
     */
    private static boolean isSeekable() {
        return false;
    }

    private static boolean showsTime() {
        return true;
    }

    private static boolean showsNowPlayingText() {
        return true;
    }

    private static boolean isCacheEnabled() {
        return false;
    }

    /**
     * The playlist itself travels through the static setCurrentPlaylist, stored before
     * startService, while the intent only names the JSON file to write. The result comes back as
     * the PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.class);

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869558_af9bf5ceb4_playlist.json");

        Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * With title "T": artist "A", album "B", year "Y" give "T (A, B, Y)"; album and year alone
     * give "T (B, Y)"; year alone gives "T (Y)"; no extras give "T". For a remote item, a space
     * and the url follow. An empty title falls back to the url, or to "" without one, and the
     * result is always wrapped in R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";

        if (item != null) {
            title = item.title;

            if (title != null && title.length() > 0) {
                StringBuilder builder = new StringBuilder();
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    builder.append(title);
                    builder.append(" (");
                    if (hasArtist) {
                        builder.append(artist);
                        if (hasAlbum) {
                            builder.append(", ");
                            builder.append(album);
                        }
                        if (hasYear) {
                            builder.append(", ");
                            builder.append(year);
                        }
                    }
                    else {
                        if (hasAlbum) {
                            builder.append(album);
                            if (hasYear) {
                                builder.append(", ");
                                builder.append(year);
                            }
                        }
                        else if (hasYear) {
                            builder.append(year);
                        }
                    }
                    builder.append(")");
                }
                else {
                    builder.append(title);
                }

                if (item.isRemote()) {
                    // The builder already holds the non-empty title here, so the space is always
                    // added. For example, title "T" with remote uri "u" and no extras gives "T u".
                    if (builder.length() > 0) builder.append(" ");

                    builder.append(item.uri);
                }

                title = builder.toString();
            }
            else {
                String url = item.uri;

                if (url != null && url.length() > 0) title = item.uri;
                else title = "";
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * A negative index, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) return;

        playTrack(index);

        getEventName();
        getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
    }

    /**
     * A controlColor of -1 leaves the controls background as it is. toolbarColor goes on to
     * applyToolbarTheme, where -1 means the color is resolved from the theme.
     */
    @Override
    protected final void applyColors(int controlColor, int toolbarColor) {
        if (controlColor != -1) {
            controlsColor = controlColor;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (layout != null) layout.setBackgroundColor(controlsColor);
        }

        applyToolbarTheme(toolbarColor);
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
        return getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
    }

    /**
     * Ads follow the shared helper's answer for the "none" key.
     */
    @Override
    protected final boolean shouldShowAds() {
        return dialogHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the base ads, the content ad is placed into contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist if it is no older than maxAge
     * milliseconds. onCreate passes 86400000 (24 hours), or 0 when a track info dialog is being
     * restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.class);

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869558_af9bf5ceb4_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Completes a live stream's info request. The task references are cleared at once, and the
     * dialog work is posted to the handler's thread.
     */
    private void showTrackInfo(AudioItem item, StreamInfo info) {
        metadataTask = null;
        pendingItem = null;

        if (handler != null) handler.post(new Runnable() {
            @Override
            public final void run() {
                // removeDialog dismisses the progress dialog and discards it, so the next
                // showDialog(3) builds a new one and runs onPrepareDialog again.
                removeDialog(3);

                String display;

                // With stream info, the song title is placed two line separators below the item
                // title. The stream section lists status, current and unique listeners, peak,
                // maximum and bitrate on separate lines.
                if (info != null && info != StreamInfo.empty()) {
                    String newLine = System.getProperty("line.separator");

                    if (info.getSongTitle().length() > 0)
                        display = item.title + newLine + newLine + info.getSongTitle();
                    else display = item.title;

                    trackTitle = display;

                    // A non-zero status counts as online, zero as offline.
                    int status = info.status != 0 ? R.string.metadata_status_online :
                        R.string.metadata_status_offline;
                    StringBuilder builder = new StringBuilder();

                    builder.append(getString(status));
                    builder.append(newLine);

                    builder.append(getString(R.string.metadata_current_listeners,
                        info.currentListeners, info.uniqueListeners));
                    builder.append(newLine);

                    builder.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                    builder.append(newLine);

                    builder.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                    builder.append(newLine);

                    builder.append(getString(R.string.metadata_bitrate, info.bitrate));

                    display = builder.toString();
                }
                else {
                    trackTitle = item.title;
                    display = "";
                }

                trackShoutcast = display;
                // Artist, album and year are blanked so that a previous track's values cannot show
                // in this stream's dialog.
                trackArtist = "";
                trackAlbum = "";
                trackYear = "";
                trackDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;

                // showDialog(2) calls onPrepareDialog, which copies these fields into the dialog
                // views.
                showDialog(2);

                isNotLastBadUrl(item.uri);
            }
        });
    }

    /**
     * Applies the mode to the service and to this playlist, and persists it under "REPEAT_MODE"
     * with commit, which writes synchronously. The menu path passes a null message, so no toast is
     * shown.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor;

        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The view is looked up lazily because playTrack and onStop null it. statusText is set first,
     * so the text is remembered even when no view is found.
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
     * Both buttons share one listener, which switches on the button id. The cancel listener covers
     * back and outside taps, which reach neither button.
     */
    private void showConfirmDialog(String request,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
           .setMessage(request)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
            .setOnCancelListener(cancelListener)
            .create().show();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * One Toast is kept and reused, so a quick second message replaces the first instead of
     * queueing after it.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The mode goes to this playlist and separately to the service's playlist, which may be a
     * different object. It is persisted under "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) playlist.shuffleMode = shuffleMode;

        Playlist servicePlaylist;

        if (audioService != null) servicePlaylist = audioService.getPlaylist(); else servicePlaylist = null;

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor;

        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Pause is shown only while the service plays this screen's playlist, and play otherwise.
     * While the service plays another screen's list, play stays visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)  playButton.setVisibility(View.GONE);
            else                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)  pauseButton.setVisibility(View.VISIBLE);
            else                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False without a cache service or with an empty path; otherwise it checks that the file
     * exists at the cache service's path for it.
     */
    private boolean hasCachedFile(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getPath(path)).exists();
    }

    /**
     * A null url counts as bad, so a live stream without a uri skips the stream query.
     */
    private boolean isNotLastBadUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    /* Hands the freshly loaded playlist to the service, keeping its current track where possible. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();

            if (current != null) {
                Playlist.prepare();

                // This branch runs only when the service holds a playlist object other than ours.
                // If that list does not match the new one, the service is busy with other content
                // and is left alone.
                if (!current.isIdentical(playlist)) {
                    if (!current.matches(newPlaylist)) return;

                    int index = current.getCurrentIndex();

                    // When the service's index is -1, or points at a different item than the one
                    // playing, the playing item is looked up in the new list, first by item and
                    // then by uri. For example, a playing item with uri "u" at position 4 of the
                    // new list gives index 4.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) index = newPlaylist.indexOfUri(item.uri);
                        }
                        else index = -1;
                    }

                    // An index not found (-1) leaves the new list's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }

                // The new list takes over the service's playback state, so the buttons and blink
                // stay consistent after the swap.
                newPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Moves the current index and, when the adapter has the item and a service is known, starts it
     * with a play intent carrying TRACK_INDEX. Without an adapter item or a service, only the
     * index moves.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item;

        if (adapter != null) item = (AudioItem) adapter.getItem(index); else item = null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);

            // updatePlaybackState sets the title only while trackTitleView is null, so nulling it
            // forces the new track's text in.
            trackTitleView = null;

            // With the play intent also used as the bind intent, the return defers
            // updatePlaybackState to onServiceConnected, which calls it once the binding
            // completes.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            updatePlaybackState();
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and telephony for ringtones. Each failure shows its own long toast. On success
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setTrackAsSound(int index, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();

            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                }
                else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);

                    startService(intent);
                }
            }
            else Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * The parameter is a playlist index. It becomes each entry's item id, so that
     * onContextItemSelected can recover it, while the group id picks the action: 6 info, 1
     * ringtone, 2 notification, 3 alarm and 4 share.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int trackType) {
        if (playlist == null || !playlist.isValidIndex(trackType)) return;

        AudioItem item = playlist.getItem(trackType);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, trackType, 0, R.string.audio_context_menu_track_info);
        }
        else menu.setHeaderTitle(R.string.audio_context_menu_title);

        // The ringtone entry also needs telephony, matching the check in setTrackAsSound.
        if (ringtoneAllowed && hasTelephony())
            menu.add(1, trackType, 0, R.string.audio_context_menu_ringtone);
        if (notificationAllowed)
            menu.add(2, trackType, 0, R.string.audio_context_menu_notification_sound);
        if (alarmAllowed)
            menu.add(3, trackType, 0, R.string.audio_context_menu_alarm_sound);
        if (shareAllowed)
            menu.add(4, trackType, 0, R.string.audio_context_menu_share);
    }

    /**
     * Callers pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Applied on each load and expansion, so a freshly delivered playlist starts with repeat OFF.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Blinking may have left the text invisible, so it is forced visible after the timer stops.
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
     * Publishes a builder-made playlist shell (path, modes and owner class) through
     * setCurrentPlaylist, then asks PlaylistManager to expand it from the four track arrays and
     * save it to the JSON file. The local playlist shadows the field, which changes only when
     * PLAYLIST_EXPANDED arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Shoutcastradio_1608869558_af9bf5ceb4/radio_playlist_113";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();

        builder.repeatMode = getDefaultRepeatMode();
        builder.ownerClassName = getClass().getName();

        Playlist playlist = builder.build();

        Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.setCurrentPlaylist(playlist);

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608869558_af9bf5ceb4_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // The refresh animation runs until PLAYLIST_EXPANDED, or an ERROR with status
        // ERROR_EXPANDING, stops it.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll row. It then consumes autoPlayTrack, or else expandPending, under the same
     * stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void refreshAdapter() {
        if (playlistView == null) return;

        if (playlistView.getAdapter() == null)
            playlistView.setAdapter(
                    new PlaylistAdapter(
                            this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_shoutcastradio_1608869558_af9bf5ceb4));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();

            if (adapter != null) adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();

        // Without a playlist or a bound service, both requests are kept for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistIsSame = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistIsSame)) playTrack(autoPlayTrack);

                autoPlayTrack = -1;
            }
            else if (expandPending) {
                // expandPending is cleared even when the service is busy with this same list, so
                // track 0 is not forced over it later.
                boolean playlistIsSame = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistIsSame)) playTrack(0);
            }
            else return;

            expandPending = false;
        }
    }

    /**
     * Precedence is this playlist, then the service, then SEQUENTIAL. For example, before any
     * playlist exists and with a bound service in SHUFFLE, SHUFFLE is returned.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = null;

        if (mode == null) {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Reads "listIndex" from this activity's own preferences, defaulting to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row. NO_POSITION, for example with an empty list or no row
     * fully visible, is stored as 0. When a playlist exists, its playback state and current index
     * are saved alongside.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == RecyclerView.NO_POSITION) index = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * The gate for the broadcast receiver and the transport controls: true only when the service's
     * playlist matches the one shown here.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime WRITE_SETTINGS grant, so the answer is true; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Only PHONE_TYPE_NONE means no telephony. A missing TelephonyManager is treated as having
     * telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean result;

        if (manager == null) result = true;
        else {
            int type = manager.getPhoneType();

            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    result = false;
                    break;
                default:
                    result = true;
                    break;
            }
        }

        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present, its action view is expanded now. Without it, refreshAnimating
     * records the request so that onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);

            refreshAnimating = false;
        }
        else refreshAnimating = true;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshAnimating = false;
    }

    /**
     * Request 50 returns from the system write-settings screen. The outcome is decided by calling
     * canWriteSettings again rather than by resultCode, and a grant moves on to the storage
     * permission step for the pending action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackType != -1) {
                    applyWithStoragePermission(pendingRequestCode, pendingTrackType);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index (see onCreateTrackContextMenu). A value of -1 means
        // an entry with no track, which is left to the superclass.
        int index = item.getItemId();

        if (index == -1) return super.onContextItemSelected(item);

        AudioItem track;
        int groupId = item.getGroupId();

        // Group 6 only records the item and shows the progress dialog; onPrepareDialog(3) starts
        // the actual fetch.
        if (groupId == 6) {
            if (playlist != null) {
                track = playlist.getItem(index);

                if (track != null) {
                    pendingItem = track;

                    showDialog(3);
                }
            }

            return true;
        }

        switch (groupId) {
        // Group ids 1 to 3 are the entries added in onCreateTrackContextMenu and double as the
        // permission request codes. Each one acts only while its matching Allowed flag is set.
        case 1:
            if (ringtoneAllowed) {
                if (canWriteSettings())
                    applyWithStoragePermission(1, index);
                else {
                    requestWriteSettingsPermissionDialog(1, index);
                }
            }
            break;
        case 2:
            if (notificationAllowed) {
                if (canWriteSettings())
                    applyWithStoragePermission(2, index);
                else {
                    requestWriteSettingsPermissionDialog(2, index);
                }
            }
            break;
        case 3:
            if (alarmAllowed) {
                if (canWriteSettings())
                    applyWithStoragePermission(3, index);
                else {
                    requestWriteSettingsPermissionDialog(3, index);
                }
            }
            break;
        case 4:
            // Share sends the item's now-playing text as plain text. When that text is empty, the
            // listening_to string is formatted with the theme name instead.
            if (shareAllowed) {
                Intent intent = null;

                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(index);

                    if (currentItem != null) {
                        String text = buildNowPlayingText(currentItem);

                        if (text.length() == 0) {
                            text = getString(R.string.listening_to,
                                    ThemeHelper.getThemeName(this, themeId));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    else Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();

                if (intent != null) startActivity(intent);
            }
            break;
        case 11:
            if (playlist != null) {
                track = playlist.getItem(index);

                // Only remote, non-live items can be downloaded.
                if (track != null && track.isRemote() && !track.type.isLiveStream()) {
                    // Each PendingIntent gets its own request code from RequestCodes.next(). With
                    // flags 0, PendingIntents whose intents differ only in extras resolve to the
                    // same one, and a later track's extras would then not reach the service.
                    int requestCode = RequestCodes.next();
                    Playlist current = playlist;
                    String title = track.title;
                    Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                            null, this, AudioService.class);

                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    if (current != null) {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                current.id);
                    }
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.getPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                    }

                    // A PendingIntent that starts this screen's playlist load for its JSON file is
                    // passed in the play intent under PLAYLIST_LOAD_INTENT, with a request code of
                    // its own.
                    Intent loadIntent = Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.getLoadIntent(this,
                            "Shoutcastradio_1608869558_af9bf5ceb4_playlist.json");
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                    PendingIntent startPlayer = PendingIntent.getService(this, requestCode, playIntent, 0);

                    if (startPlayer != null) {
                        // A bound cache service gets the request directly; otherwise
                        // AudioCacheService is started with the DOWNLOAD action, and the uri,
                        // autoplay flag and PendingIntent go in extras.
                        if (cacheService != null) {
                            cacheService.requestDownload(track.uri, false, true, startPlayer);
                        }
                        else {
                            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", startPlayer);
                            startService(intent);
                        }

                        getEventName();
                        getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
                    }
                    else Toast.makeText(this,
                            R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case 12:
            if (playlist != null) {
                track = playlist.getItem(index);

                if (track != null && track.isRemote() && !track.type.isLiveStream()) {
                    // Download without autoplay, sent through the bound service if there is one,
                    // or else as a DOWNLOAD intent with AUTOPLAY false.
                    if (cacheService == null) {
                        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    else {
                        cacheService.download(track.uri);
                    }
                }
            }
            break;
        case 13:
            // Delete acts only while the cache service is bound; group 19 also handles the unbound
            // case.
            if (playlist != null && cacheService != null) {
                track = playlist.getItem(index);

                if (track != null) {
                    cacheService.delete(track.uri);
                }
            }
            break;
        case 14:
        case 15:
            playTrack(index);

            getEventName();
            getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
            break;
        case 16:
            if (audioService != null && playlist != null) {
                // Pause and stop act only on the track the service is playing from this playlist;
                // any other row is ignored.
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;
        case 17:
            if (audioService != null && playlist != null) {
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
        case 18:
            if (audioService != null && playlist != null) {
                // Resets the stored cache progress for the row to 0, stopping playback first when
                // it is the track being played. The rows are rebound only when something changed.
                // Without a cache service, a non-current row changes nothing.
                boolean resetCache = false;

                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();

                    if (cacheService != null)
                        cacheService.setProgress(playlist.getUri(index), 0);
                    resetCache = true;
                }
                else {
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);

                        resetCache = true;
                    }
                }

                if (resetCache) {
                    RecyclerView.Adapter adapter = playlistView.getAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
            break;
        case 19:
            if (playlist != null) {
                track = playlist.getItem(index);

                if (track != null) {
                    // Without a bound cache service, the delete goes to AudioCacheService as a
                    // DELETE intent carrying the uri.
                    if (cacheService == null) {
                        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", track.uri);
                        startService(intent);
                    }
                    else {
                        cacheService.delete(track.uri);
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
     * Records the pending action first, because the permission callbacks only get request codes.
     * With WRITE_EXTERNAL_STORAGE missing, the rationale dialog or the system request follows,
     * using code 1 to 3. With the permission already granted, the sound is set at once and the
     * pending state is cleared.
     */
    private void applyWithStoragePermission(int requestCode, int trackType) {
        pendingRequestCode = requestCode;
        pendingTrackType = trackType;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestCode equals the requestCode stored above, so
                            // onRequestPermissionsResult can tell which sound type was asked for.
                            ActivityCompat.requestPermissions(Shoutcastradio_1608869558_af9bf5ceb4.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingTrackType = -1;
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingTrackType = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackType = -1;
                    }
                });
            }
            else ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
        else {
            switch (requestCode) {
            case 1:
                setTrackAsSound(trackType, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(trackType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(trackType, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }

            pendingRequestCode = -1;
            pendingTrackType = -1;
        }
    }

    /**
     * After confirmation, opens the system write-settings screen for this package with request 50,
     * which onActivityResult picks up. Declining or cancelling clears the pending action.
     */
    private void requestWriteSettingsPermissionDialog(int requestCode, int trackType) {
        pendingRequestCode = requestCode;
        pendingTrackType = trackType;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                    startActivityForResult(intent, 50);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingTrackType = -1;
                    break;
                default:
                    pendingRequestCode = -1;
                    pendingTrackType = -1;
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackType = -1;
            }
        });
    }

    /**
     * Sets up controls and list, restores dialog and status state, and then obtains the playlist.
     * When PlaylistManager is idle, the playlist is either loaded from its saved file or built
     * directly from the arrays. When a load is already running, the screen waits for its
     * broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout.
            stub.setInflatedId(ViewStub.NO_ID);

            if (stub.inflate() == null) stub.setVisibility(View.GONE);
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (themeId == -1) themeId = ThemeHelper.getThemeId(this);

        // downloading ends up true when a track info dialog was showing or a fetch was in flight.
        // It then forces a fresh load with a max age of 0.
        boolean downloading;

        if (savedInstanceState != null) {
            downloading = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = downloading;
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) downloading = true;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else downloading = false;

        Intent intent = getIntent();

        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        expandPending = false;

        if (!Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_types,
                    R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_files);

            if (playlistExpandable) {
                needsRefresh = true;
                // For example, a fresh start loads a playlist saved within the last 86400000 ms
                // (24 hours), while restoring an open info dialog passes 0.
                loadPlaylist(!showingTrackInfo && !downloading ? 86400000L : 0L);
            }
            else {
                // A playlist that needs no expansion is built here from the arrays and shown
                // immediately, with no PlaylistManager round trip.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                builder.path = "Shoutcastradio_1608869558_af9bf5ceb4/radio_playlist_113";
                builder = builder.addTracks(this,
                        R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_files,
                        R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_titles,
                        R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_descriptions,
                        R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_types);
                builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = getDefaultRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshAdapter();
            }
        }
        else {
            // While a load is already running, the playlist arrives through
            // PlaylistManagerReceiver. On a fresh start the expandable flags are computed here,
            // since no saved state supplies them.
            if (savedInstanceState == null) {
                needsRefresh = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_types,
                        R.array.Shoutcastradio_1608869558_af9bf5ceb4_track_files);
            }

            if (Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.isExpanding(this)) startRefreshAnimation();
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) lastRotation = display.getRotation();

        applyToolbarTheme(-1);
    }

    /**
     * -1 resolves the accent from the theme's toolbar_theme style; any other value is used as the
     * accent directly. The secondary color then defaults to the accent unless that style supplies
     * its own. Play, pause, stop and the title and time text are tinted with the accent.
     */
    private void applyToolbarTheme(int secondaryColor) {
        if (secondaryColor == -1) {
            int styleId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

            if (styleId != 0) {
                Context theme = ThemeUtils.getThemedContext(this, styleId);

                this.accentColor = ThemeUtils.getColor(theme);
            }
        }

        else this.accentColor = secondaryColor;

        this.secondaryColor = this.accentColor;

        int styleId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);

        if (styleId != 0) {
            Context theme = ThemeUtils.getThemedContext(this, styleId);

            this.secondaryColor = ThemeUtils.getColorOrDefault(theme, this.accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);

        if (imageView != null) imageView.setColorFilter(accentColor,
                PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);

        if (imageView != null) imageView.setColorFilter(accentColor,
                PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null) textView.setTextColor(accentColor);

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) textView.setTextColor(accentColor);

        imageView = (ImageView) findViewById(R.id.stop);

        if (imageView != null) imageView.setColorFilter(accentColor,
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Does nothing unless the service plays this playlist. The position shown is the service's, or
     * "0:00" when it is -1 or there is no track, and polling starts one second later while
     * playing.
     */
    private void updatePlaybackState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                if (position != -1) setTimeText(TimeFormatter.format(position));
                else                setTimeText("0:00");

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
            else setTimeText("0:00");

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands this playlist to the service and starts the playlist's current index, or
            // 0 without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this list, previous and next are sent to it. Otherwise
                // only the local index moves and the rows are rebound, without starting anything.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = playlistView.getAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = playlistView.getAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle) {
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each. A missing playlist counts as OFF.
                switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 2:
            // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
            // its fields and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Closing by OK or by cancel clears showingTrackInfo, so the dialog is
                            // not brought back after a recreation.
                            showingTrackInfo = false;
                        }
                    }
               )
                .setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }
               )
                .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Cancelling stops the running fetch and discards the dialog, so the next
                    // request builds a new one.
                    if (metadataTask != null) {
                        metadataTask.cancel(true);
                        metadataTask = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is kept on the action bar with its icon while shareVisible is true, and
        // removed otherwise.
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else menu.removeItem(R.id.share);

        // The refresh item exists only when needsRefresh is set, and a refresh asked for earlier
        // starts its animation here.
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshAnimating) startRefreshAnimation();
        }
        else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // The running fetch is cancelled and the service reference dropped before super.onDestroy.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;

        blinker.stop();
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            else handled = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            else handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            else handled = false;
            break;
        // Shuffle items leave handled false, so super.onOptionsItemSelected also receives them
        // after the mode is set.
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.share:
            // Text comes from the service's now-playing text unless it equals no_track, with a
            // remote uri appended. Without a service track, it comes from the playlist's current
            // item. For example, "Song" with remote uri "u" gives listening_to("Song") followed by
            // " u". Empty text falls back to the theme name.
            String text = "";

            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();

                if (title != null &&
                        title.length() > 0 &&
                        !title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }

                AudioItem currentItem = audioService.getCurrentItem();

                if (currentItem != null && currentItem.isRemote()) {
                    if (text.length() > 0) text += " ";

                    text = text + currentItem.uri;
                }
            }
            else if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();

                    text = buildNowPlayingText(currentItem);
                }
            }

            if (text.length() == 0)
                text = getString(R.string.listening_to,
                        ThemeHelper.getThemeName(this, themeId));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
            break;
        case R.id.refresh:
            // The scroll row is saved before expanding, so refreshAdapter restores it when
            // PLAYLIST_EXPANDED arrives.
            saveScrollPosition();
            expandPlaylist();

            getEventName();
            getString(R.string.Shoutcastradio_1608869558_af9bf5ceb4_activity_title);
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            handled = false;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved here so that refreshAdapter can restore the row on the next load.
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section's heading, line and text are shown together with the text, or all hidden
        // when the text is empty. An empty title shows track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                    textView.setText(trackTitle != null && trackTitle.length() > 0 ?
                            trackTitle : getString(R.string.track_has_no_title));

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackArtist != null && trackArtist.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackYear != null && trackYear.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackDescription != null && trackDescription.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted rather than done at once, so the saved scroll offset is
                            // applied after this pass has set the description text.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item. A live stream whose uri is not the
            // last bad one is queried for stream info, and otherwise gets empty stream info shown
            // at once. A non-live item is read either as an asset or remotely.
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNotLastBadUrl(item.uri)) {
                        pendingItem = item;

                        StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        });

                        metadataTask = streamTask;

                        streamTask.execute(new String[] {item.uri});
                        return;
                    }

                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }

                pendingItem = item;

                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String artist,
                            final String album, final String year) {
                        // The listener clears the task references at once and posts the dialog
                        // work to the handler's thread.
                        metadataTask = null;
                        pendingItem = null;

                        if (handler != null) handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);

                                // An empty or missing metadata title falls back to the playlist
                                // title.
                                trackTitle = title != null && title.length() > 0 ? title : item.title;
                                trackAlbum = album;
                                trackArtist = artist;
                                trackYear = year;
                                trackShoutcast = "";
                                trackDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;

                                showDialog(2);
                            }
                        });
                    }
                };

                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);

                    metadataTask = assetTask;

                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;

                        // Asset paths are prefixed with the playlist folder when it is set. For
                        // example, folder "radio" and uri "a.mp3" open "radio/a.mp3"; a null or
                        // empty folder uses the uri alone.
                        if (folder != null && !"".equals(folder)) fileName = folder + "/" + fileName;

                        assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(fileName)});
                    }
                    catch (IOException e) {
                        e.printStackTrace();

                        metadataTask = null;
                        pendingItem = null;

                        if (handler != null) handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);

                                Toast.makeText(Shoutcastradio_1608869558_af9bf5ceb4.this, R.string.unable_to_get_track_info,
                                    Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return;
                }

                RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);

                metadataTask = remoteTask;

                remoteTask.execute(new String[] {item.uri});
                return;
            }

            // With no pending item, for example when dialog 3 is prepared without a request, the
            // progress dialog is removed and a toast is shown.
            if (handler != null) handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);

                    Toast.makeText(Shoutcastradio_1608869558_af9bf5ceb4.this, R.string.unable_to_get_track_info,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns "radio_event", the type name in lower case with "_event" appended.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from applyWithStoragePermission, and the track is the pendingTrackType
     * stored there. The pending action is cleared for every code, including those passed on to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTrackAsSound(pendingTrackType, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTrackAsSound(pendingTrackType, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTrackAsSound(pendingTrackType, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        pendingRequestCode = -1;
        pendingTrackType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status is expanded
        // again, SAVED reloads the file with the 24-hour max age, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) loadPlaylist(86400000L);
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
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate. The pending item is saved only while a fetch is in
     * flight, so a null there on restore means no fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            // The description's scroll offset is read from the live view, so a rotation reopens
            // the dialog at the same place.
            if (view != null) outState.putInt("TrackInfoScrollY", (trackInfoScrollY = view.getScrollY()));
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a binding exists or is in flight, and
     * registers each local receiver once. onStop unregisters them and nulls the fields, so the
     * next onStart registers them again.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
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

            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // If the binding has not completed yet, this does nothing, and onServiceConnected repeats
        // the update.
        updatePlaybackState();
    }

    /**
     * Saves an expandable playlist unless PlaylistManager is already saving, cancels the cache
     * sync, unbinds, and unregisters all three receivers. The cached views are dropped so that
     * they are looked up again on return.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.isSaving(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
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

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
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
     * Receives PlaylistManager results and applies a loaded or expanded playlist to this screen
     * and to the audio service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed against the old playlist, before it is replaced. It is true when the
                // service is bound and either has no playlist or matches the old one, and false
                // with no service.
                boolean playlistIsSame = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                // Both modes are taken before the swap, so the new playlist gets repeat OFF and
                // keeps the shuffle mode of the old playlist or the service.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist current = Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.getCurrentPlaylist();

                if (current != null) {
                    playlist = current;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    // A loaded playlist is saved straight back to its file after it is applied.
                    savePlaylist();

                    if (playlistIsSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isSeekable();
                    showsTime();
                    updatePlaybackState();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }

                    isCacheEnabled();
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no usable saved file, the playlist is rebuilt by expanding the resource
                // arrays.
                expandPlaylist();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean playlistIsSame = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist current = Shoutcastradio_1608869558_af9bf5ceb4_PlaylistManager.getCurrentPlaylist();

                // Handled like a load, except that no save is started here, since the expansion
                // request already asked for SAVE_AFTER_EXPANDING.
                if (current != null) {
                    playlist = current;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    if (playlistIsSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isCacheEnabled();
                }

                stopRefreshAnimation();
            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            }
            else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869558_af9bf5ceb4.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusValue = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

                if (statusValue != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING has an effect: it ends the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);

                    switch (status) {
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
            isCacheEnabled();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service plays this screen's playlist.
            if (!isPlayingThisPlaylist()) return;

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(stateValue)) {
                // Preparing shows the new title and the pause button, stops the blink and resets
                // the progress to 0:00.
                case Preparing:
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);

                    stopBlinking();

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    setTimeText("0:00");

                    break;
                // Stopped resets the progress and shows play. The title is blanked unless it
                // already shows no_track.
                case Stopped:
                    resetSeekBar();

                    updatePlayPauseButtons(false);

                    stopBlinking();

                    if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");

                    break;
                // Playing calls updatePlaybackState, which restarts the once-a-second position
                // polling.
                case Playing:
                    isSeekable();
                    showsTime();
                    updatePlaybackState();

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

                // Each state change rebinds all rows.
                RecyclerView.Adapter adapter = playlistView.getAdapter();

                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when the extra is absent.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    showsTime();
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);

                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();

                String playingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. Non-empty text while the service is stopped is
                // blanked, unless the title already shows no_track.
                if (playingText != null && playingText.length() != 0) {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track)))
                        playingText = "";
                }
                else {
                    playingText = getString(R.string.no_track);
                }

                setTrackTitle(playingText);
            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title text; a null message leaves it as it
                // is.
                String message = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");

                if (message != null) setTrackTitle(message);
            }
        }
    }

    /* Brings the cache state of every playlist item in line with the cache settings and the player. */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, since doInBackground reads it without a null check.
         */
        Shoutcastradio_1608869558_af9bf5ceb4 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            // Runs only with a playlist and a bound cache service. The loop checks isCancelled on
            // each step, so onStop's cancel ends it early.
            if (playlist != null && activity.cacheService != null) {
                boolean autoCache = CacheSettings.isCacheEnabled();
                boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

                // currentMatch tells whether the service plays this playlist, and itemMatch
                // whether a row is the playing item. With no match, the row is compared with
                // AudioItem.empty().
                if (activity.audioService != null) {
                    boolean currentMatch = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = currentMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String url = item.uri;
                            boolean itemMatch = item.isSameAs(currentItem);

                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);

                                // A cached entry whose file is missing, or whose caching is off,
                                // is marked incomplete.
                                if (cacheItem.cached) {
                                    if (!(autoCache && activity.hasCachedFile(cacheItem.fileName))) {
                                        activity.cacheService.setComplete(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoCache && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setComplete(url, true);
                                    }
                                    else activity.cacheService.setState(url, CacheItem.CacheState.NONE);

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // With auto-download on, a QUEUED remote, non-live item starts
                                // downloading. A PLAYING or STREAMING entry that is not the
                                // current item is set to STOPPED.
                                if (autoQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) && (!currentMatch || !itemMatch)) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);

                                    changed = true;
                                }
                            }

                            // The current row gets STREAMING, PLAYING or PAUSED from the service.
                            // Any other service state leaves it unchanged and does not mark a
                            // change.
                            if (currentMatch && itemMatch) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(url, CacheItem.CacheState.STREAMING);
                                    }
                                    else activity.cacheService.setState(url, CacheItem.CacheState.PLAYING);
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                }
                                else continue;

                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the cached and DOWNLOADED reconciliation
                    // runs, and the player states are left as they are.
                    int count = activity.playlist.size();

                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String url = item.uri;

                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);

                                if (cacheItem.cached) {
                                    if (autoCache && activity.hasCachedFile(cacheItem.fileName)) continue;
                                    activity.cacheService.setComplete(url, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;

                                    if (autoCache && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setComplete(url, true);
                                    }
                                    else activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * The rows are rebound only when the task ran to the end and changed at least one entry.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;

            if (isCancelled()) return;
            if (changed && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();

                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
