/*
 * Runs a radio screen that lists a playlist, drives playback through a bound AudioService, and
 * keeps the list in step with a playlist-manager service that loads, expands and saves it.
 * onCreate either asks the manager to load a saved JSON playlist (when the resource arrays are
 * expandable) or builds the playlist directly from resource arrays. onStart binds AudioService and
 * registers three local broadcast receivers, and onStop saves, unbinds and unregisters them, so
 * service callbacks only reach the screen between those two calls. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED broadcasts replace the shared playlist field, hand it to the service and
 * redraw the adapter, while isPlayingOurPlaylist gates every playback-UI update. Context-menu
 * actions go through write-settings and storage permission prompts before SetRingtoneService is
 * started, and track info uses managed dialog 3 (progress) followed by dialog 2 (details).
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

public class Shoutcastradio_1608864931_c08a290ac0 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean firstRun = true;
    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowAds asks it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Set only by applyColors when it receives a background colour other than -1, and then painted
     * onto the music_controls layout.
     */
    private int bgColor;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved as "StatusText" and restored in onCreate; the Stopped handler also compares it with
     * the no_track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Filled from the binder in onServiceConnected and cleared in onDestroy; onServiceDisconnected
     * keeps the reference, so every user checks it for null instead of relying on serviceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Set only through cacheConnection; while it is null, the context-menu download and delete
     * actions start AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and dropped in onStop so a background sync doesn't outlive the visible screen.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and read by onPrepareDialog to fill the sections and
     * by onSaveInstanceState to capture its scroll offset.
     */
    private View trackInfoView;
    // Variables to hold track info
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched while progress dialog 3 is up. It is saved as
     * "GettingTrackInfo", and on restore its presence alone makes onCreate treat the info dialog
     * as showing.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch; cancelled when the progress dialog is cancelled and in onDestroy,
     * and cleared by each listener before it posts the result.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A stream URI compared with the track URI by differsFromLastBadHtml; when they are equal,
     * onPrepareDialog skips the network fetch and shows an empty StreamInfo. Volatile because info
     * tasks may touch it off the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Whether the track resource arrays can be expanded; it decides between loading through the
     * playlist manager and building the list in place, and whether onStop saves and onRestart
     * reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first refresh or service connection that finds a bound service with a
     * playlist starts track 0; onCreate resets it to false.
     */
    private boolean startPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again whenever the menu
     * drops refresh because needsRefresh is false.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner requested before the menu existed; onSaveInstanceState stores it and
     * onCreateOptionsMenu replays it through startRefreshSpinner.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only when the
     * playlist is expandable.
     */
    private boolean needsRefresh;
    /**
     * True while the track-info dialog is meant to be visible; onPrepareDialog fills dialog 2 only
     * when it is set, and the OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * The list shown in the recycler. It may be the same object the service plays or a separate
     * one that only matches it, which is why most code compares lists with matches rather than
     * identity.
     */
    private Playlist playlist;
    private PlaylistLoader cacheLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means unresolved; onCreate fills it from ThemeHelper, and the share paths use it to name
     * the player when there is no track text.
     */
    int themeIndex = -1;
    /**
     * -1 means no pending action. Codes 1, 2 and 3 request ringtone, notification and alarm, which
     * checkStoragePermission and onRequestPermissionsResult map to sound types 1, 2 and 4.
     */
    private int pendingRequestCode = -1;
    /**
     * The list index the pending sound action applies to; cleared together with pendingRequestCode
     * on every refusal, cancel and completion.
     */
    private int pendingTrackIndex = -1;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, so a new message replaces the text of a visible one instead of queuing
     * another.
     */
    private Toast toast = null;
    /**
     * Starting tint kept until applyThemeColors resolves one from the toolbar theme or receives an
     * explicit colour.
     */
    private int tintColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * Set in onServiceConnected, cleared in onServiceDisconnected and onStop; onStop unbinds only
     * when it is true.
     */
    private boolean serviceBound = false;
    /**
     * Marks a bind that is in flight so onStart and playTrack don't call bindService again before
     * onServiceConnected arrives; onStop resets it with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * These three flags, with shareAllowed, decide which entries onCreateTrackContextMenu adds,
     * and onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
     * bar.
     */
    private boolean shareMenuShown = true;
    /**
     * Flipped on each blinker tick so the time view alternates between visible and invisible while
     * playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it by task listeners run on the main
     * thread and can touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It is consumed
     * once, by whichever of refreshPlaylistAdapter or onServiceConnected first sees both a
     * playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Binding callback for AudioService: it stores the service, brings the controls up to date and
     * then reconciles the service's playlist with the one on screen.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder)
        {
            // The binder must be a ServiceBinder whose serviceRef holds the service; if the
            // reference yields null, the later null checks skip the rest of the setup.
            audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackControls();
            // Restores the flashing time display when the activity reattaches to a paused session
            // of its own playlist.
            if ((audioService != null) && isPlayingOurPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinker != null)
                    blinker.start();
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist newList = audioService.getPlaylist();
                // A service with no playlist is given ours without autoplay. If the service
                // already plays a matching list, the screen adopts the service's object so the
                // adapter shows the service's current index and state.
                if ((newList == null) || (newList.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    // Each place in this class that hands a playlist to the service also sets
                    // playerType to 3 with it.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(newList)) {
                    playlist = newList;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(newList);
                }

                // An auto-play request only starts playback when the service is stopped, or paused
                // on a different playlist, so a session of this list that is running or paused is
                // left alone; the request is consumed either way.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPending = false;
                } else if (startPending) {
                    playTrack(0);
                    startPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag changes; audioService keeps pointing at the old instance until
            // onDestroy or the next connection.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder)
        {
            // Selects the shared cache file first and then merges this screen's own cache file
            // into it, so the merge applies to the selected store.
            cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608864931_c08a290ac0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0)
        {
            // Dropping cacheLoader along with the flag stops code from using a loader tied to the
            // lost connection.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Each tick shows or hides the current-time view according to blinkVisible and then flips the
     * flag, producing a blink while paused; it returns early until the time view has been found.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run()
        {
            if (currentTimeView == null)
                return;
            currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
        }
    });

    /**
     * Refreshes the seek bar and time text from the service and re-posts itself every 1000 ms only
     * while the service reports playing, so the loop ends by itself after a pause or stop. A
     * position of -1 means no position and shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run()
        {
            if (audioService == null)
                return;
            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
                return;
            }
            // Without a seek bar, only the time text is updated and the reschedule is posted on
            // the time view instead.
            int position = audioService.getPosition();
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                currentTimeView.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Brings title, time and play/pause buttons in line with the service, but only for the
     * service's playlist when it matches ours. The title is written only while trackTitleView is
     * null, which is why playTrack clears that field to force a fresh title.
     */
    private void updatePlaybackControls()
    {
        if ((audioService == null) || !isPlayingOurPlaylist())
            return;
        if (audioService.hasTrack()) {
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getPosition();
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            } else {
                setTimeText("0:00");
            }
            // Starts the one-second progress loop when playback is already running at the time the
            // controls are refreshed, for example after onStart.
            if ((audioService.isPlaying()) && (currentTimeView != null)) {
                currentTimeView.postDelayed(progressUpdater, 1000L);
            }
        } else {
            // With no track loaded, the time resets to "0:00" while the buttons are still updated
            // from the playing state below.
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Asks the playlist manager to write the current list to the JSON file. The playlist object
     * goes through a static setter rather than the intent, so setPendingPlaylist must run before
     * startService.
     */
    private void savePlaylistToFile()
    {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608864931_c08a290ac0_playlist.json");
        Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds the share text for one track: the title, then any of album, artist and year in that
     * order inside brackets, then the URI for remote tracks, all wrapped in the listening_to
     * string. For example, title "Song", album "Live" and year "1999" with no artist give "Song
     * (Live, 1999)".
     */
    private String buildListeningToText(AudioItem track)
    {
        String trackTitle = "";
        if ((track != null) && (track.title != null) && (track.title.length() > 0)) {
            trackTitle = track.title;
            String album = track.album;
            String artist = track.artist;
            String year = track.year;
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);
            if (hasAlbum || hasArtist || hasYear) {
                trackTitle += " (";
                if (hasAlbum) {
                    trackTitle += album;
                    if (hasArtist)
                        trackTitle += ", " + artist;
                    if (hasYear)
                        trackTitle += ", " + year;
                } else if (hasArtist) {
                    trackTitle += artist;
                    if (hasYear) {
                        trackTitle += ", " + year;
                    }
                } else if (hasYear) {
                    trackTitle += year;
                }
                trackTitle += ")";
            }
            // Remote tracks get their URI appended after a space so the shared text points at the
            // stream.
            if (track.isRemote()) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += track.uri;
            }
        } else if ((track != null) && (track.uri != null) && (track.uri.length() > 0)) {
            trackTitle = track.uri;
        }
        return getString(R.string.listening_to, new Object[]{trackTitle});
    }

    /**
     * Starts the playlist manager's LOAD action for this screen's JSON file; maxAgeMs is passed as
     * the maximum age in milliseconds, and the result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAgeMs)
    {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608864931_c08a290ac0_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Clears the in-flight markers first so a state save no longer records a pending fetch, then
     * posts the dialog switch to the main-thread handler because the caller may be a task
     * callback.
     */
    void showTrackInfoDialog(final AudioItem track, final StreamInfo info)
    {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    // Removes progress dialog 3 before showing dialog 2 so both are never up
                    // together.
                    removeDialog(3);
                    String statsText = "";
                    // The check against StreamInfo.empty() is an identity comparison, so only the
                    // very instance that empty() returns, or null, takes the title-only path.
                    if ((info == null) || (info == StreamInfo.empty())) {
                        trackInfoTitle = track.title;
                    } else {
                        String crlf = System.getProperty("line.separator");
                        String trackTitleStr = info.getSongTitle();
                        // A non-empty song title from the stream is placed under the track title,
                        // separated by two line separators.
                        boolean hasTitle = trackTitleStr.length() > 0;
                        if (hasTitle) {
                            trackInfoTitle = track.title + crlf + crlf + info.getSongTitle();
                        } else {
                            trackInfoTitle = track.title;
                        }
                        // The stats block lists online or offline status, current and unique
                        // listeners, peak, maximum and bitrate, one per line, in that order.
                        statsText = getString(info.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + crlf + getString(
                                R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.currentListeners),
                                        Integer.valueOf(info.uniqueListeners)
                        }) + crlf + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.peakListeners)})
                                + crlf + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.maxListeners)})
                                + crlf + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.bitrate)});
                    }
                    trackInfoShoutcast = statsText;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for streams.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(track.uri);
                }
            });
    }

    /**
     * Applies the shuffle mode to both the screen's list and the service's list, which may be
     * separate objects, and persists it under "PLAYLIST_MODE". A toast appears only for a
     * non-empty message, so the menu items pass null to stay silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String msgText)
    {
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((msgText != null) && (msgText.length() > 0)) {
            showToast(msgText);
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: the service is updated through its
     * setter, the screen's list directly, and the mode is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msgText)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((msgText != null) && (msgText.length() > 0)) {
            showToast(msgText);
        }
    }

    /**
     * One listener serves both Yes and No, telling them apart by the button code; dismissing the
     * dialog by back or outside touch goes to cancelListener instead.
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener buttonListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, buttonListener).setNegativeButton(android.R.string.no, buttonListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause appears only while the service is playing this
     * screen's playlist, so playback of another list leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPause = isPlaying && isPlayingOurPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null URI, so a track without a URI is treated as the known-bad one and skips the
     * stream fetch.
     */
    private boolean differsFromLastBadHtml(String html)
    {
        return (html != null) && (!html.equals(lastBadHtml));
    }

    // Aligns the service's playlist position and state with a freshly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without both a service and a new list. When the service already has a
        // list, its position is carried over before the list is handed over.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The identity check is against the playlist field, which callers have already set
                // to newPlaylist; a service list that isn't identical and doesn't match the new
                // list is left playing unchanged.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it still points at the item being
                    // played; otherwise the item is looked up in the new list by value and then by
                    // URI. For example, a service playing track X at index 4, where X sits at
                    // index 6 in the new list, moves the new list to index 6.
                    int priorPosition = servicePlaylist.getCurrentIndex();
                    if ((priorPosition == -1)
                            || (!AudioItem.areSame(servicePlaylist.getItem(priorPosition), audioService.getCurrentItem()))) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            priorPosition = newPlaylist.indexOf(track);
                            if (priorPosition == -1)
                                priorPosition = newPlaylist.indexOfUri(track.uri);
                        } else {
                            priorPosition = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(priorPosition))
                        newPlaylist.setCurrentIndex(priorPosition);
                }
                // The new list takes the service's playback state so rows render the right state
                // after the swap.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Stores the pending action, then either explains and asks for storage permission, asks
     * directly, or, when it is already granted, applies the sound at once. The permission request
     * uses pendingRequestCode as its request code so onRequestPermissionsResult can finish the
     * action.
     */
    private void checkStoragePermission(int requestCode, int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            // Anything other than the positive button abandons the pending action.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Runs the same request as the direct path, and the outcome comes
                                // back through onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608864931_c08a290ac0.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showAlertDialog(getString(R.string.file_save_permission_request), buttonListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        pendingRequestCode);
            }
        } else {
            // With permission already held, request codes 1, 2 and 3 become sound types 1, 2 and
            // 4; any other code does nothing before the pending state is cleared.
            switch (pendingRequestCode) {
                case 1:
                    setTrackAsSound(pendingTrackIndex, 1);
                    break;
                case 2:
                    setTrackAsSound(pendingTrackIndex, 2);
                    break;
                case 3:
                    setTrackAsSound(pendingTrackIndex, 4);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Empty or null messages are dropped; the Toast is created once with empty text and reused for
     * later messages.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * An argument of -1 means derive the tint from the toolbar theme attribute, keeping the
     * current tint when the attribute is missing; any other value becomes the tint. toolbarColor
     * falls back to the tint when the themed context has no colour of its own.
     */
    private void applyThemeColors(int color)
    {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            // The nested assignment updates tintColor only when a theme is found; otherwise color
            // takes the existing tint.
            color = theme != 0 ? tintColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, theme)) : tintColor;
        } else {
            tintColor = color;
        }
        toolbarColor = tintColor;
        int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            toolbarColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, theme), tintColor);
        }
        // Play, pause and stop icons are recoloured with SRC_IN so only their drawn shape takes
        // the tint, and the title and time text take the same colour.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Records the pending action and asks the user to open the system write-settings screen for
     * this package; the result comes back to onActivityResult with request code 50, which resumes
     * the storage permission step.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showAlertDialog(getString(R.string.write_settings_permission_request), buttonListener, cancelListener);
    }

    /**
     * Looks the time view up lazily, so it can be called before or after the controls stub is
     * inflated and silently does nothing if the view is missing.
     */
    private void setTimeText(String timeText)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Moves the screen's cursor to the index, hands the playlist to the service and starts the
     * play action with that index. Starting the service as well as binding keeps playback running
     * after the activity unbinds in onStop; nothing happens until a service has connected or when
     * the adapter has no row there.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // Depends on recyclerView being set in onCreate; the track is taken from the adapter
        // rather than the playlist so it matches the row the user saw.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem track = adapter != null ? (AudioItem)adapter.getItem(index) : null;
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackControls write the new
                // now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackControls();
                }
            }
        }
    }

    /**
     * Asks SetRingtoneService to apply a track as ringtone (1), notification sound (2) or alarm
     * (4), after checking in order that external storage is mounted, a playlist exists, the index
     * is valid, the track is not a live stream, and that a ringtone is only set on a device with
     * phone service. Each failed check shows its own toast.
     */
    private void setTrackAsSound(int trackIndex, int soundType)
    {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(trackIndex))
                    track = playlist.getItem(trackIndex);
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new String[]{
                                getSoundTypeName(soundType)
                        }), Toast.LENGTH_LONG).show();
                    } else if ((!hasPhoneService()) && (soundType == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The track, the playlist's folder and the sound type all travel in the
                        // intent, and the outcome is broadcast back as RINGTONE_SET or ERROR.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new String[]{
                    getSoundTypeName(soundType)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the text in statusText before touching the view so it survives into the saved state
     * even when the title view is missing.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Maps sound types 1, 2 and 4 to display names; any other value throws, and every caller in
     * this class passes only those three.
     */
    private String getSoundTypeName(int soundType)
    {
        int resId;
        switch (soundType) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }

    /**
     * Lowercases "Radio" and appends a suffix, giving "radio_event".
     */
    private static String getEventName()
    {
        String eventName = "Radio";
        eventName = eventName.toLowerCase() + "_event";
        return eventName;
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays: a template list
     * (automatic expansion, current shuffle mode, repeat off, this class as owner) goes through
     * the static pending slot, and the intent carries the array ids, the file name and a
     * save-after-expanding flag. The spinner starts here and stops on the PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608864931_c08a290ac0/radio_playlist_70";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.setPendingPlaylist(expander.build());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1608864931_c08a290ac0_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1608864931_c08a290ac0_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1608864931_c08a290ac0_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1608864931_c08a290ac0_track_types);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608864931_c08a290ac0_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use with this activity as its click and context-menu listener,
     * and afterwards only swaps in the current playlist. It then restores the saved scroll
     * position and settles a pending auto-play or start under the same rules as
     * onServiceConnected.
     */
    private void refreshPlaylistAdapter()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1608864931_c08a290ac0));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        // Without a bound service the pending request waits, to be picked up by
        // onServiceConnected.
        if ((playlist != null) && (audioService != null)) {
            boolean isCurrent;
            if (autoPlayTrack >= 0) {
                isCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (startPending) {
                isCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
            } else {
                // Returning here leaves startPending untouched when neither request was pending.
                return;
            }
            startPending = false;
        }
    }

    /**
     * Mode and repeat settings live in this named preferences file, separate from the activity
     * preferences that hold the list position.
     */
    private SharedPreferences getAudioPreferences()
    {
        int mode = Context.MODE_PRIVATE;
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", mode);
    }

    /**
     * Prefers the screen's list, then the service's setting, and falls back to sequential when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode mode;
        if (playlist != null)
            mode = playlist.shuffleMode;
        else if (audioService != null) {
            mode = audioService.getShuffleMode();
        } else
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to the top when nothing was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int savedPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(savedPosition);
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible. The player state
     * and current track are written too, though restoreListPosition reads only the row index.
     */
    private void saveListPosition()
    {
        if (layoutManager != null) {
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == RecyclerView.NO_POSITION)
                firstPosition = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPosition);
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
     * Uses matches rather than identity, so a service list that was rebuilt but has the same
     * content still counts as ours.
     */
    private boolean isPlayingOurPlaylist()
    {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Before API 23 there is no runtime write-settings permission, so the check is treated as
     * passed.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= 23)
            result = Settings.System.canWrite(this);
        return result;
    }

    /**
     * A missing TelephonyManager counts as having phone service; only a reported phone type of
     * NONE blocks ringtone options.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService("phone");
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as read-only or
     * removed, fails the check.
     */
    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With a menu item present the spinner starts now and the flag is cleared; without one the
     * flag is set so onCreateOptionsMenu can start it later.
     */
    private void startRefreshSpinner()
    {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
        refreshSpinning = refreshItem == null;
    }

    private void stopRefreshSpinner()
    {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        refreshSpinning = false;
    }

    /**
     * Negative positions, as adapters report for rows being removed, are ignored.
     */
    @Override
    public final void onTrackClick(int position)
    {
        if (position < 0)
            return;
        playTrack(position);
        String eventName = getEventName();
        String activityTitle = getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
    }

    /**
     * A background colour of -1 keeps the current one; the accent colour always goes through
     * applyThemeColors, where -1 means derive it from the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int accentColor)
    {
        if (backgroundColor != -1) {
            bgColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(bgColor);
        }
        applyThemeColors(accentColor);
    }

    /**
     * Each entry uses its group id for the action and its item id for the list index, which
     * onContextItemSelected decodes. The track-info entry appears only for a real track, and the
     * ringtone entry also needs phone service.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int listIndex)
    {
        if (playlist != null) {
            if (!playlist.isValidIndex(listIndex)) {
                return;
            }
            AudioItem track = playlist.getItem(listIndex);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneAllowed) && (hasPhoneService())) {
                menu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * Request code 50 is the write-settings screen: if writing is now allowed and an action is
     * pending, it continues to the storage permission step, otherwise the pending action is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if ((pendingRequestCode != -1) && (pendingTrackIndex != -1))
                        checkStoragePermission(pendingRequestCode, pendingTrackIndex);
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Routes the on-screen controls. Prev and next go to the service only while it plays this
     * list; otherwise they just move the screen's cursor and redraw the rows.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands over the list and resumes at its current index, or 0 when
                        // there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        String eventName = getEventName();
                        String activityTitle = getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingOurPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapterObj = recyclerView.getAdapter();
                        if (adapterObj != null)
                            adapterObj.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                case R.id.next:
                    if (isPlayingOurPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapterObj = recyclerView.getAdapter();
                        if (adapterObj != null)
                            adapterObj.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Shuffle toggles between sequential and shuffle with a toast naming the new
                    // state.
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        String message = getString(R.string.audio_shuffle_is_on);
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, message);
                    } else {
                        String message = getString(R.string.audio_shuffle_is_off);
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, message);
                    }
                    break;
                case R.id.indicator_repeat:
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF
                    // when there is no playlist.
                    Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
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
                    break;
            }
    }

    /**
     * Decodes the context menu: the item id is the list index and the group id the action, with -1
     * left to the superclass. Sound actions go through the write-settings check and then the
     * storage check, so both must pass before setTrackAsSound runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int listIndex = item.getItemId();
        boolean result = true;
        if (listIndex == -1)
            result = super.onContextItemSelected(item);
        else
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings())
                            checkStoragePermission(1, listIndex);
                        else
                            requestWriteSettingsPermission(1, listIndex);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings())
                            checkStoragePermission(2, listIndex);
                        else
                            requestWriteSettingsPermission(2, listIndex);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings())
                            checkStoragePermission(3, listIndex);
                        else
                            requestWriteSettingsPermission(3, listIndex);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(listIndex);
                            if (track != null) {
                                String text = buildListeningToText(track);
                                // Falls back to naming the player theme when the share text comes
                                // out empty.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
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
                // Download-and-play: builds a PendingIntent that plays this row in AudioService,
                // with the playlist id, the manager prefix, the title and a PendingIntent to
                // reload the playlist file, then gives it to the cache service to fire after the
                // download. Live streams and non-downloadable tracks are skipped.
                case 11:
                    if ((playlist != null)) {
                        AudioItem track = playlist.getItem(listIndex);
                        if ((track != null) && (track.isDownloadable()) && (!track.type.isLiveStream())) {
                            // Separate RequestCodes.next values keep the play and load
                            // PendingIntents from being treated as the same PendingIntent by the
                            // system.
                            int notificationId = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String trackTitle = track.title;
                            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this,
                                    AudioService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", listIndex);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.getPrefix());
                            if ((trackTitle != null) && (!trackTitle.isEmpty())) {
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", trackTitle);
                            }
                            Intent loadIntent = Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1608864931_c08a290ac0_playlist.json");
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, notificationId, intent, 0);
                            if (autoplayIntent != null) {
                                if (cacheService != null) {
                                    cacheService.requestDownload(track.uri, false, true, autoplayIntent);
                                } else {
                                    Intent serviceIntent = new Intent(
                                            "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                            track.uri);
                                    serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                                    startService(serviceIntent);
                                }
                                String eventName = getEventName();
                                String activityTitle = getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Plain download without autoplay, directly through the cache service when it is
                // connected or through a DOWNLOAD intent when it is not.
                case 12:
                    if ((playlist != null)) {
                        AudioItem track = playlist.getItem(listIndex);
                        if ((track != null) && (track.isDownloadable()) && (!track.type.isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.download(track.uri);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                        track.uri);
                                serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the connected cache service; without it the action does
                // nothing.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            cacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                // Deletes the cached copy, through the DELETE intent when the cache service isn't
                // connected.
                case 19:
                    if ((playlist != null)) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.delete(track.uri);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                        track.uri);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(listIndex);
                    String eventName = getEventName();
                    String activityTitle = getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
                    break;
                // Stores the row's track and shows progress dialog 3; onPrepareDialog for dialog 3
                // starts the fetch that later opens dialog 2.
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            trackInfoItem = track;
                            showDialog(3);
                        }
                    }
                    break;
                // Pause and stop act only when the row is the current track of the list the
                // service is playing.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(listIndex))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(listIndex))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the row's saved progress to 0. If the row is the current track, playback
                // is stopped first and the list redraws even without a cache service; otherwise
                // the redraw happens only when the cache service recorded the reset.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        boolean invalidate = (playlist.matches(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(listIndex));
                        if (invalidate) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            changed = true;
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(listIndex), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(listIndex), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        return result;
    }

    /**
     * Inflates the radio controls, wires the buttons and recycler, restores saved dialog and menu
     * state, and then either requests a playlist load or builds the list in place. Receivers and
     * the service binding come later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // Setting the inflated id to NO_ID lets the inflated layout keep the ids declared
            // inside radio_controls.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeIndex == -1)
            themeIndex = ThemeHelper.getThemeId(this);

        boolean wasShowingTrackInfo = false;
        // Restored keys match those written in onSaveInstanceState; a pending info fetch counts as
        // a showing dialog.
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                wasShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        startPending = false;

        // Skipped while the playlist manager is already loading, in which case its broadcast will
        // deliver the list.
        if (!Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608864931_c08a290ac0_track_types,
                    R.array.Shoutcastradio_1608864931_c08a290ac0_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                long oneDay = 24L * 60L * 60L * 1000L;
                // The saved file may be up to one day old (24 × 60 × 60 × 1000 = 86,400,000 ms);
                // when the track-info dialog was showing, a maximum age of 0 is passed instead.
                long maxAge = (!showingTrackInfo) && (!wasShowingTrackInfo) ? oneDay : 0L;
                requestPlaylistLoad(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays and
                // shown at once, with no broadcast round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608864931_c08a290ac0/radio_playlist_70";
                Playlist.PlaylistExpander tracksExpander = expander.addTracks(
                        this,
                        R.array.Shoutcastradio_1608864931_c08a290ac0_track_files,
                        R.array.Shoutcastradio_1608864931_c08a290ac0_track_titles,
                        R.array.Shoutcastradio_1608864931_c08a290ac0_track_descriptions,
                        R.array.Shoutcastradio_1608864931_c08a290ac0_track_types);
                tracksExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksExpander.shuffleMode = getPlaylistMode();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.ownerClassName = this.getClass().getName();
                playlist = tracksExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // On a fresh start during a load, expandability is recomputed so the refresh item
            // appears; after a restore, the saved flags already hold it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608864931_c08a290ac0_track_types,
                        R.array.Shoutcastradio_1608864931_c08a290ac0_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }
        setVolumeControlStream(3);
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
        WindowManager wm = (WindowManager)getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        applyThemeColors(-1);
    }

    /**
     * Dialog 3 is an indeterminate progress dialog whose cancel aborts the info task; dialog 2
     * shows the inflated track-info view. Both are managed dialogs, so their content is filled in
     * onPrepareDialog each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id) {
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progress;
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing the flag on OK or cancel stops a later state save from
                        // reopening the dialog.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Pins the share item to the action bar or removes it, and keeps the refresh item only when
     * the list can be refreshed, replaying a spinner requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuShown) {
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
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                startRefreshSpinner();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels the info task and stops the blinker so neither calls back into a destroyed activity;
     * the service reference is dropped last.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        blinker.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Shuffle items leave handled false, so the superclass also sees them; the other known items
     * are consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                String message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // The list position is saved before expanding so restoreListPosition returns to
                // the same spot when the expanded list is shown.
                saveListPosition();
                expandPlaylist();
                message = getEventName();
                String activityTitle = getString(R.string.Shoutcastradio_1608864931_c08a290ac0_activity_title);
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // Share text prefers the service's now-playing text, ignoring the no_track
                // placeholder, plus the URI of a remote item; without a track it uses the
                // playlist's current item, and finally the player theme name.
                if ((audioService != null) && (audioService.hasTrack())) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (text.length() > 0)
                            text += " ";
                        text += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    text = buildListeningToText(currentItem);
                }
                if (text.length() == 0) {
                    String playerTitle = ThemeHelper.getThemeName(this, themeIndex);
                    text = getString(R.string.listening_to, new Object[]{playerTitle});
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
                handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving here stores the scroll position and playback state whenever the screen loses
        // focus.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 gets each section (title, artist, album, year, stream stats, description) shown or
     * hidden according to whether its field is non-empty. Dialog 3 starts the matching info fetch:
     * stream info for live streams, asset tags for bundled files and remote tags otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String val = "";
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            val = trackInfoTitle;
                        else {
                            // A missing title shows the track_has_no_title string instead of
                            // leaving the field blank.
                            val = getString(R.string.track_has_no_title);
                        }
                        titleText.setText(val);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {

                                    @Override
                                    public final void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            return;
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                        return;
                    }
                }
                break;
            case 3:
                final AudioItem track = trackInfoItem;
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        // A stream whose URI equals lastBadHtml, or a null URI, shows an empty
                        // StreamInfo at once instead of starting a fetch.
                        if (!differsFromLastBadHtml(track.uri)) {
                            showTrackInfoDialog(track, StreamInfo.empty());
                        } else {
                            trackInfoItem = track;
                            final StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {

                                @Override
                                public final void onStreamInfo(StreamInfo info)
                                {
                                    trackInfoTask = null;
                                    trackInfoItem = null;
                                    showTrackInfoDialog(track, info);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{track.uri});
                        }
                    } else {
                        trackInfoItem = track;
                        final TrackInfoTask.Listener remoteListener = new TrackInfoTask.Listener() {

                            @Override
                            public final void onTrackInfo(final String title, final String artist, final String album,
                                    final String year)
                            {
                                trackInfoTask = null;
                                trackInfoItem = null;
                                // Tag results are applied through the main-thread handler,
                                // preferring the fetched title over the track's own title.
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public final void run()
                                        {
                                            removeDialog(3);
                                            trackInfoTitle = (title != null) && (title.length() > 0) ? title : track.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = track.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };
                        if (track.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(remoteListener);
                            trackInfoTask = assetTask;
                            try {
                                String assetName = null;
                                String assetFolder = playlist != null ? playlist.folder : null;
                                // Asset paths are the playlist folder plus "/" and the track URI,
                                // or the URI alone when the folder is null or empty; for example,
                                // folder "music" and URI "a.mp3" give "music/a.mp3".
                                if ((assetFolder != null) && (!"".equals(assetFolder))) {
                                    assetName = assetFolder + "/";
                                }
                                if (assetName == null) {
                                    assetName = "";
                                }
                                assetName += track.uri;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the dialog still opens with just
                                // the track's title and description.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public final void run()
                                        {
                                            removeDialog(3);
                                            trackInfoTitle = track.title;
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = track.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(remoteListener);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{track.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no track to fetch, the progress dialog is removed from a posted
                    // runnable rather than from inside its own prepare call.
                    handler.post(new Runnable() {

                        @Override
                        public final void run()
                        {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes the pending sound action when the first result is a grant; an empty result array
     * means the request was interrupted, and nothing happens. The pending state is cleared for
     * every request code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        boolean granted = false;
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    granted = grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        setTrackAsSound(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0) {
                    granted = grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        setTrackAsSound(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0) {
                    granted = grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        setTrackAsSound(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On returning to the screen, an expanded list is expanded again and a saved list is reloaded
     * if the file is no older than one day.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                long oneDay = 24L * 60L * 60L * 1000L;
                requestPlaylistLoad(oneDay);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, including the "LastBad7Html" spelling, so both places
     * must change together. The info dialog's scroll offset is captured from the live view only
     * while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and player type 3 unless a bind is done or in flight; the
        // connection callback then syncs the playlist.
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, so a repeated
        // onStart does not register twice; onStop unregisters them and sets the fields back to
        // null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        // Catches up on playback changes broadcast while the receivers were unregistered.
        updatePlaybackControls();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Writes the playlist back unless a save is already running.
        if ((playlistExpandable) && (!Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.isSaving(this))) {
            savePlaylistToFile();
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

        // Cached views are dropped so the next lookup finds the current views after the activity
        // restarts.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Updates the controls from AudioService broadcasts, ignoring all of them unless the service
     * plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingOurPlaylist())
                return;
            AudioService.PlaybackState playerState;
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                int type = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when the state extra is missing or names no PlaybackState,
                // so the service must always send a valid state name.
                playerState = AudioService.PlaybackState.valueOf(stateName);
                switch (playerState) {
                    case Playing:
                        updatePlaybackControls();
                        updatePlayPauseButtons(true);
                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused starts the blinking time; Playing, Stopped and Preparing stop it and
                    // force the time view visible again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // After a stop, the title is blanked unless it is unset or already shows
                        // the no_track text.
                        if ((statusText == null) ||
                                (statusText.equals(getString(R.string.no_track)))) {
                        } else {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the pause button early so the user can interrupt a buffering
                    // stream.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                }
                // Every state change redraws the rows so the current track's indicator follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                int seekPos = 0;
                if (seekBar != null) {
                    // Both branches read the same extra; only the seek bar update depends on
                    // whether the seek bar has been found.
                    seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                } else {
                    seekPos = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty now-playing text shows the no_track string instead of a blank title.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    // Don't change the text on the player if the user has already clicked Stop
                    if ((statusText == null) ||
                            (statusText.equals(getString(R.string.no_track)))) {
                    } else {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // Error messages from the service replace the title; a missing message leaves the
                // title alone.
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }

    }

    /**
     * Reacts to the playlist manager: loaded and expanded lists replace the screen's list, a
     * failed load triggers an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean isCurrent;
            Playlist.RepeatMode repeat;
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Must be evaluated before playlist is replaced, because matches compares
                // against the list that was shown until now. A service with no playlist counts as
                // current.
                isCurrent = (audioService != null)
                        && (((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist))));
                // Repeat is forced off on a loaded list, while the shuffle mode is read from the
                // old list before it is replaced.
                repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist loadedList = Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.getLoadedPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    // A loaded list is written straight back to the file and the controls and
                    // paused blinker are refreshed; the expanded branch skips both because the
                    // expand request already asked for a save.
                    savePlaylistToFile();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackControls();
                    if ((audioService != null) && (isPlayingOurPlaylist())
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A missing or too old file falls back to rebuilding the list from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                isCurrent = (audioService != null)
                        && (((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist))));
                repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist loadedList = Shoutcastradio_1608864931_c08a290ac0_PlaylistManager.getLoadedPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the spinner even when no expanded list was available to pick up.
                stopRefreshSpinner();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608864931_c08a290ac0.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String extra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // PlaylistStatus.valueOf throws if the extra names no known status; only
                    // ERROR_EXPANDING changes anything here.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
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

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reconciles cache records with the files on disk and with the service's current track in the
     * background, returning whether any record changed so onPostExecute can redraw the list. The
     * activity field must be set before execute, since the constructor leaves it null.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1608864931_c08a290ac0 activity;

        @Override
        protected final Object doInBackground(Object args[])
        {
            boolean changed = false;
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                // With audio caching disabled, fileExists stays false, so every record marked
                // cached is set incomplete and every downloaded one reset to NONE.
                boolean shouldCacheAudio = CacheSettings.isCacheEnabled();
                boolean shouldAutoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isInCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service plays another list, an empty item stands in for the current
                    // track so no row matches it.
                    AudioItem audioItem = isInCurrentPlaylist ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int listSize = activity.playlist.size();
                    // isCancelled is checked before each row, so cancelling in onStop stops the
                    // scan between rows.
                    for (int i = 0; i < listSize && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                            continue;
                        String uri = track.uri;
                        boolean isCurrentItem = track.isSameAs(audioItem);
                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A record marked cached whose file is missing is set incomplete; a
                            // DOWNLOADED record becomes complete when its file exists and NONE
                            // otherwise.
                            if (cacheItem.cached) {
                                boolean fileExists = false;
                                if (shouldCacheAudio)
                                    fileExists = (activity.cacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.cacheService.getPath(
                                                    cacheItem.fileName)).exists());
                                if (!fileExists) {
                                    activity.cacheService.setComplete(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (shouldCacheAudio)
                                    fileExists = (activity.cacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.cacheService.getPath(
                                                    cacheItem.fileName)).exists());
                                if (fileExists) {
                                    activity.cacheService.setComplete(uri, true);
                                } else {
                                    activity.cacheService
                                            .setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState itemState = cacheItem.state;
                            // Queued downloadable tracks start downloading only when auto-download
                            // is on; rows left marked playing or streaming that are no longer the
                            // current track become STOPPED.
                            if ((shouldAutoDownload) && (itemState == CacheItem.CacheState.QUEUED)) {
                                if ((track.isDownloadable()) && (!track.type.isLiveStream())) {
                                    activity.cacheService.download(track.uri);
                                }
                            } else if ((itemState == CacheItem.CacheState.PLAYING)
                                    || (itemState == CacheItem.CacheState.STREAMING)) {
                                if ((!isInCurrentPlaylist) || (!isCurrentItem)) {
                                    activity.cacheService.setState(uri,
                                            CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The service's current track is marked STREAMING or PLAYING while it
                        // plays and PAUSED while paused, whether or not it had a cache record
                        // before.
                        if ((isInCurrentPlaylist) && (isCurrentItem)) {
                            if (activity.audioService.isPlaying()) {
                                activity.cacheService
                                        .setState(uri,
                                                activity.audioService
                                                        .isStreaming() ? CacheItem.CacheState.STREAMING
                                                        : CacheItem.CacheState.PLAYING);
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the file checks run and tracks without a cache
                    // record are skipped.
                    int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize && !isCancelled(); ++i) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                            continue;
                        String uri = track.uri;
                        if (!activity.cacheService.hasItem(uri))
                            continue;
                        CacheItem cacheItem = activity.cacheService.getItem(uri);
                        if (cacheItem.cached) {
                            boolean fileExists = false;
                            if (shouldCacheAudio)
                                fileExists = (activity.cacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getPath(
                                                cacheItem.fileName)).exists());
                            if (!fileExists) {
                                activity.cacheService.setComplete(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean fileExists = false;
                            if (shouldCacheAudio)
                                fileExists = (activity.cacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getPath(
                                                cacheItem.fileName)).exists());
                            if (fileExists) {
                                activity.cacheService.setComplete(uri, true);
                            } else {
                                activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // onPostExecute runs on the main thread, so the adapter can be redrawn here as long as
            // the task wasn't cancelled.
            boolean changed = (Boolean)result;
            if ((!isCancelled()) && (changed) && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        CacheSyncTask()
        {
        }
    }
}
