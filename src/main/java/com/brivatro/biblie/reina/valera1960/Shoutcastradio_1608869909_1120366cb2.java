/*
 * Shows a radio playlist with play, pause and stop controls, and keeps that UI in step with a
 * bound audio service. onCreate either builds the playlist at once from four resource arrays or
 * asks a playlist manager service to load or expand it; the manager answers with local broadcasts
 * that PlaylistManagerReceiver turns into a new `playlist`, which is then handed to the audio
 * service. onStart binds the audio service and registers three local receivers, and onStop unbinds
 * and unregisters them, so broadcast-driven updates arrive only between those two calls. The
 * `playlist` field is shared by the list adapter, the service, the share, repeat and shuffle
 * actions and the per-track context menu. isServicePlayingPlaylist gates most playback UI updates,
 * so a service busy with a different list leaves these controls alone. The context menu also
 * drives a track info dialog, sharing, a two-step permission flow for setting sounds, and cache
 * download actions.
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
 * Handles clicks on its own buttons and acts as the adapter's track-click and context-menu
 * callback; refreshList passes this activity three times when it creates the PlaylistAdapter.
 */
public class Shoutcastradio_1608869909_1120366cb2 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Playlist file name that loadPlaylist, savePlaylist, expandPlaylist and the download-and-play
     * action all send to the playlist manager. Every one of these requests uses this same name, so
     * the manager reads and writes a single file for this screen.
     */
    static final String KEY_PLAYLIST_FILENAME = "Shoutcastradio_1608869909_1120366cb2_playlist.json";
    
    /**
     * Receives the audio service's state, position, now-playing text, track and error broadcasts.
     * onStart registers it through the LocalBroadcastManager and onStop unregisters it, so it runs
     * only while the activity is started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Every broadcast is dropped unless the service is playing this screen's playlist, so
            // a service busy with another list never touches this title, time text or these
            // buttons.
            if (!isServicePlayingPlaylist()) {
                return;
            }
            
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String extra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // The state travels as an enum name string; a missing extra or a name that is not
                // an AudioService.PlaybackState constant makes valueOf throw here.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(extra);
                switch (state) {
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again before use; when the
                        // layout has no seek bar only the time text is reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // On stop the title is blanked, except when it currently shows the
                        // no_track message, which stays so the user still sees that nothing is
                        // loaded.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlayback reads the title and position from the service and, while
                        // playing, posts progressRunnable so the time keeps ticking once a second.
                        refreshPlayback();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    // While preparing, the pause button already shows (playing is passed as true)
                    // and the service's now-playing text replaces the title, with position and
                    // time reset to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // After every state change the list rows are rebound; recyclerView is set in
                // onCreate, so only the adapter can be null here.
                RecyclerView.Adapter ra = recyclerView.getAdapter();
                if (ra != null) {
                    ra.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0; both branches write the formatted time, and
                // only the first also moves the seek bar when one is present.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Non-empty text is replaced by an empty title when the service is stopped and the
                // title is not no_track, keeping a stopped screen blank as the Stopped case left
                // it; missing or empty text shows no_track instead.
                if (s != null && s.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        s = "";
                }
                else {
                    s = getString(R.string.no_track);
                }
                setTrackTitle(s);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // current title as it is.
                String message = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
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
     * Registered in onStart for the ringtone-set and ringtone-error actions; both branches are
     * empty, so the result of setAsSound produces no change on this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
    
    /**
     * Receives the playlist manager's results. LOADED and EXPANDED install the manager's current
     * playlist, NOT_LOADED starts an expansion from the resource arrays, and ERROR stops the
     * refresh spinner when expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed against the list shown before the swap: true when the service
                // holds no playlist or holds one matching it. In that case the service is given
                // the new list below, so it keeps following this screen.
                boolean servicePlaying = audioService != null 
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Each loaded list starts with repeat OFF, while the shuffle mode carries over.
                // currentPlayMode still reads the old `playlist` here, because the assignment
                // comes after this call.
                Playlist.RepeatMode r = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode s = currentPlayMode();
                Playlist newPlaylist = Shoutcastradio_1608869909_1120366cb2_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = r;
                    playlist.shuffleMode = s;
                    // Order matters: syncServicePlaylist first moves the service's current
                    // position into the new list, refreshList then rebinds the adapter and may
                    // auto-play, and savePlaylist writes the list back through the manager.
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (servicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayback();

                    // A service that is paused on this list makes the time text blink, matching
                    // what the Paused state broadcast does.
                    if (audioService != null
                            && isServicePlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the list is rebuilt from the resource arrays;
                // expandPlaylist also starts the refresh spinner that the EXPANDED or ERROR result
                // stops.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED, but without savePlaylist (the expand intent
                // already asks the manager to save after expanding) and without refreshPlayback.
                // The spinner stops even when the manager returns no playlist.
                boolean servicePlaying = audioService != null 
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode r = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode s = currentPlayMode();
                Playlist newPlaylist = Shoutcastradio_1608869909_1120366cb2_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = r;
                    playlist.shuffleMode = s;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (servicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra holds a PlaylistStatus name; only ERROR_EXPANDING stops the
                // spinner, and a name outside the enum makes valueOf throw.
                String extra = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    PlaylistStatus s = PlaylistStatus.valueOf(extra);
                    switch (s) {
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
     * Theme id, -1 until onCreate fills it from ThemeHelper.getThemeId; the share actions use it
     * to look up a theme name as fallback text.
     */
    int themeColor = -1;
    private static boolean isFirstRun = true;
    /**
     * Last text given to setTrackTitle, even when no title view exists; it is saved as StatusText,
     * restored in onCreate, and compared with no_track by the receivers.
     */
    private String statusText;
    /**
     * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
     * key "none".
     */
    private static AndromoActivity.AdHelper consentHelper = new AndromoActivity.AdHelper();
    
    private int backgroundColor;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlaylistLoader metadataFetcher;
    private PlaylistCacheSyncTask cacheSyncTask;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation as NeedRefreshAction.
     */
    private boolean needsRefreshAction;
    /**
     * True when a refresh spin was asked for before the menu item existed; onCreateOptionsMenu
     * starts the spin once the item is found. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshAnimating;
    /**
     * True when the playlist comes from the manager rather than being built in place; it gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 for none. Whichever of refreshList or
     * onServiceConnected first sees both a playlist and a service consumes it and resets it to -1.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Sound type waiting for a permission answer (1 ringtone, 2 notification, 3 alarm), also used
     * as the permission request code; -1 when nothing is pending. Both fields are cleared on every
     * outcome.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private MenuItem refreshMenuItem;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the player icons and text; applyThemeColors replaces it unless the toolbar theme
     * attribute resolves to 0, in which case this default stays.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * serviceBound turns true in onServiceConnected; serviceBindRequested stops onStart from
     * calling bindService again while a bind is still under way. onStop clears both after
     * unbinding.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * These flags gate the matching context-menu entries and their handlers; the ringtone entry
     * also needs hasCellularPhone to be true.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed = true;
    private boolean showShareItem = true;
    /**
     * Flipped on each blink tick, so the time text alternates between visible and invisible.
     */
    private boolean timeVisible;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from fetch
     * callbacks run dialog work on the main thread.
     */
    private final Handler handler = new Handler();
    private int orientation = -1;

    /**
     * View inflated for dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    /**
     * The track info dialog's contents, kept in fields so onSaveInstanceState can store them and
     * onCreate can restore them for the rebuilt dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched while progress dialog 3 shows; it is saved as
     * GettingTrackInfo so a recreated activity fetches it again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch; cancelling the progress dialog or destroying the activity cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set inside the stream info error callback and read by hasNewBadHtml; volatile makes a write
     * from another thread visible to the main thread.
     */
    volatile String lastBadHtml;

    @Override
    public final String[] getActivityClasses() {
        // The activity classes come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType() {
        return "Radio";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
    }
    
    @Override
    protected final boolean shouldShowAds() {
        // Ads show only when the shared consent helper enables them for the key "none".
        return consentHelper.isEnabled(this, "none");
    }
    
    /**
     * Items handled here set `handled`; anything else, including the two shuffle items, is also
     * passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        int id = item.getItemId();
        if (id == R.id.goto_current_track) {
            // This menu item only shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is stored before expanding, so restoreListPosition inside
            // refreshList can put the list back where it was once the expanded list arrives.
            saveListPosition();
            expandPlaylist();
            eventName();
            getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
            handled = true;
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                Playlist.RepeatMode playMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(playMode, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                Playlist.RepeatMode playMode = Playlist.RepeatMode.OFF;
                setRepeatMode(playMode, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.share) {
            // Share text is chosen in order: the service's now-playing text (unless it equals
            // no_track) followed by the current item's uri when that item is remote; otherwise the
            // description of the list's current item; otherwise the theme name. For example, title
            // T on a remote item gives the listening_to text for T, a space, then the uri.
            String message = "";
            if (audioService != null  && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0) {
                    if (title.equals(getString(R.string.no_track))) {
                        message = "";
                    } else {
                        message = getString(R.string.listening_to, title);
                    }
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += currentItem.uri;
                    }
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                message = describeTrack(playlist.getCurrentItem());
            } 
            // Nothing usable was found, so the text names the theme instead.
            if (message.length() == 0) {
                String themeName = ThemeHelper.getThemeName(this, themeColor);
                message = getString(R.string.listening_to, themeName);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(shareIntent);
            handled = true;
        } else if (id == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode d = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(d, null);
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.stop) {
            // Stop goes to the service as an intent with its stop action; with no service
            // connected only `handled` is set.
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
        }
        if (handled) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from requestWriteSettingsPermission. On return the write-settings
        // grant is checked again; if granted, the pending sound request continues to the storage
        // permission step, otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionRequest, pendingPermissionIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this list to the service and sends the list's current index, passed on
            // unchanged; the index is 0 only when there is no playlist. Nothing happens without a
            // connected service.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    eventName();
                    getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.prev) {
                // With the service on this list, the service moves to the previous track.
                // Otherwise only the list's selection moves back and the rows are redrawn, with no
                // playback started.
                if (isServicePlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null,
                            this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter ra = recyclerView.getAdapter();
                        if (ra != null) {
                            ra.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service advances when it plays this list, otherwise
                // the list's selection advances with reason MANUAL and the rows are redrawn.
                if (isServicePlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter ra = recyclerView.getAdapter();
                        if (ra != null) {
                            ra.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle goes SEQUENTIAL to SHUFFLE; any other current mode goes back to
                // SEQUENTIAL, and a toast reports the new state.
                Playlist.ShuffleMode d = currentPlayMode();
                String message = null;
                if (d == Playlist.ShuffleMode.SEQUENTIAL) {
                    d = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    d = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(d, message);
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS to OFF; with no playlist
                // it starts from OFF, so the first tap picks ONE_TRACK.
                Playlist.RepeatMode playMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (playMode) {
                    case OFF:
                        playMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(playMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        playMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(playMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        playMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(playMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            }
        }
    }
    
    /**
     * True only when both the service and the playlist exist and this playlist matches the one the
     * service holds.
     */
    private boolean isServicePlayingPlaylist() {
        boolean thisPlaylist = (audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist()));
        return thisPlaylist;
    }
    
    /**
     * With c equal to -1 the primary colour comes from the toolbar theme, otherwise c is used as
     * given. The play, pause and stop icons are tinted with SRC_IN, and the title and time text
     * are coloured the same.
     */
    private void applyThemeColors(int c) {
        if (c == -1) {
            int linkThemeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (linkThemeAttr != 0) {
                primaryColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, linkThemeAttr));
            }
        } else {
            primaryColor = c;
        }
        secondaryColor = primaryColor;
        int textThemeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (textThemeAttr != 0) {
            secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, textThemeAttr), primaryColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    @Override
    protected final void applyColors(int bg, int fg) {
        // A background of -1 keeps the current controls background; the foreground is passed on,
        // where -1 again means the toolbar theme colour.
        if (bg != -1) {
            backgroundColor = bg;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(fg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);

        // The controls layout is inflated into the stub before the buttons are looked up, since
        // they live in that layout. NO_ID as the inflated id lets the inflated root keep its own
        // id.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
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
        
        // The layout must provide the recycler; it is used without a null check here and in later
        // calls.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeId(this);
        }
        // Set when a track info fetch was in progress before recreation; together with
        // showingTrackInfo it makes the saved list load with a max age of 0.
        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is applied at once, so the title shows before the service
            // reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent i = getIntent();
        if (i != null) {
            autoPlayTrackIndex = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // A load or expand already running in the manager (for example after a rotation) is not
        // started again. Its result arrives through PlaylistManagerReceiver once onStart registers
        // it, and the spinner resumes when expanding.
        if ( Shoutcastradio_1608869909_1120366cb2_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                needsRefreshAction = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_types,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_files);
                playlistExpandable = needsRefreshAction;
            }
            if ( Shoutcastradio_1608869909_1120366cb2_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            // Expandable lists are loaded from the saved file with MAX_AGE_MILLISECS of 86,400,000
            // ms (24 hours), or 0 when a track info dialog was showing or being fetched.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608869909_1120366cb2_track_types,
                    R.array.Shoutcastradio_1608869909_1120366cb2_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                long maxAge = 86400000; //24 hr/day * 60 min/hr * 60 sec/min * 1000 ms/sec
                if (showingTrackInfo || showTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A list that cannot expand is built here from the files, titles, descriptions and
                // types arrays, and refreshList installs it right away.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.path = "Shoutcastradio_1608869909_1120366cb2/radio_playlist_128";
                pe = pe.addTracks(this,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_files,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_titles,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_descriptions,
                        R.array.Shoutcastradio_1608869909_1120366cb2_track_types);
                pe.expandMode = Playlist.ExpandMode.AUTOMATIC;
                pe.shuffleMode = currentPlayMode();
                pe.repeatMode = Playlist.RepeatMode.OFF;
                // The class name is the ownerClassName, the same value expandPlaylist sets, so both
                // builds carry one id.
                pe.ownerClassName = this.getClass().getName();
                playlist = pe.build();
                refreshList();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            orientation = display.getRotation();
        }
        // -1 applies the toolbar theme colour before any call to applyColors.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the track info and dialog 3 is the progress spinner shown while that info
        // is fetched; other ids go to the base class.
        Dialog d = null;
        switch (id) {
            case 2: {
                Context context = Shoutcastradio_1608869909_1120366cb2.this;
                LayoutInflater inflater = LayoutInflater.from(context);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(context).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView);
                // OK and cancel both clear showingTrackInfo, so a closed dialog is not shown again
                // after recreation.
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showingTrackInfo = false;
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                d = b.create();
                break;
            }
            case 3: {
                ProgressDialog pb = new ProgressDialog(this);
                pb.setMessage(getString(R.string.getting_track_info));
                pb.setIndeterminate(true);
                // Cancelling the spinner cancels the fetch and removes dialog 3, so the next
                // showDialog(3) builds a new dialog and onPrepareDialog starts a new fetch.
                pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                d = pb;
                break;
            }
            default: {
                d = super.onCreateDialog(id);
                break;
            }
        }
        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is forced into the action bar with its icon; when showShareItem is false
        // it is removed instead.
        if (showShareItem) {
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
        // The refresh item is kept only for expandable lists; a spin asked for before the menu
        // existed starts now that the item is known.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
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
        // The fetch is cancelled and its item dropped so no callback opens a dialog after
        // destruction; the blink timer stops and the service reference is released.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        blinkHelper.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and playback state are saved on every pause, so returning to the
        // screen restores the list position.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled from the trackInfo fields: the title always shows
            // (track_has_no_title when empty), and the artist, album, year, stream and description
            // sections each show their heading, line and text only when their value is non-empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView listItem = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (listItem != null) {
                    listItem.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistTop = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistTop != null) {
                        artistTop.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistTop != null) {
                        artistTop.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumTop = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumTop != null) {
                        albumTop.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumTop != null) {
                        albumTop.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearTop = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearTop != null) {
                        yearTop.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearTop != null) {
                        yearTop.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View streamHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View streamTop = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView streamText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (streamHeading != null) {
                        streamHeading.setVisibility(View.VISIBLE);
                    }
                    if (streamTop != null) {
                        streamTop.setVisibility(View.VISIBLE);
                    }
                    if (streamText != null) {
                        streamText.setText(trackInfoShoutcast);
                        streamText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (streamHeading != null) {
                        streamHeading.setVisibility(View.GONE);
                    }
                    if (streamTop != null) {
                        streamTop.setVisibility(View.GONE);
                    }
                    if (streamText != null) {
                        streamText.setVisibility(View.GONE);
                    }
                }
                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descTop = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descTop != null) {
                        descTop.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // new text; trackInfoScrollY is the position restored from saved
                            // state, or 0 for a new dialog.
                            scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descTop != null) {
                        descTop.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts a fetch for pendingTrackInfoItem, choosing a stream status fetch, an
            // asset tag read or a remote tag read by the item's type.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream is fetched only when hasNewBadHtml returns true for its uri;
                    // otherwise the dialog opens at once with empty stream info.
                    if (hasNewBadHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        StreamInfoTask.TrackListener listener = new StreamInfoTask.TrackListener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info, null, null, null);
                            }
                            @Override
                            public void onError(String receivedHtml, int code) {
                                // A page that is no status page is kept in lastBadHtml so it
                                // survives recreation under the LastBad7Html key.
                                if (code == -1 || code == -3)
                                    lastBadHtml = receivedHtml;
                                showTrackInfo(item, StreamInfo.empty(), null, null, null);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty(), null, null, null);
                    return;
                }
                pendingTrackInfoItem = item;
                // For files the listener drops the fetched title and keeps the item's own title,
                // since showTrackInfo reads item.title.
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String artist, String album, String year) {
                        // A file has no stream info: it shows as empty info.
                        showTrackInfo(item, StreamInfo.empty(), artist, album, year);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        // Asset paths are resolved under the playlist folder; for example folder
                        // "a" and uri "b.mp3" open "a/b.mp3", and an empty or null folder leaves
                        // the uri unchanged.
                        String uriPath = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            uriPath = folder + "/" + uriPath;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(uriPath);
                        assetTask.execute(new AssetFileDescriptor[]{afd});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, StreamInfo.empty(), null, null, null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any item that is neither a live stream nor an asset has its tags read from its
                // uri.
                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so the spinner is removed; the
            // removal is posted so it runs after this prepare call returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Fetch state is cleared at once; the rest is posted to the main thread, where the spinner is
     * removed, the trackInfo fields are filled and dialog 2 is shown.
     */
    void showTrackInfo(final AudioItem item, StreamInfo info, final String artist, final String album, final String year) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        final StreamInfo si = info;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast = "";
                    // With empty info the title is the item title alone. Otherwise the song title
                    // is added after a blank line, for example item "R" and song "S" give "R", a
                    // blank line, then "S"; and the stream section lists status, current and
                    // unique listeners, peak, maximum and bitrate, one per line.
                    if (si == null || si == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    } else {
                        String newline = System.getProperty("line.separator");
                        String description = si.getSongTitle();
                        trackInfoTitle = description.length() > 0 ? item.title + newline + newline + description : item.title;
                        // Any status other than 0 counts as online.
                        String status = getString(si.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String current = getString(R.string.metadata_current_listeners, si.currentListeners, si.uniqueListeners);
                        String peak = getString(R.string.metadata_peak_listeners, si.peakListeners);
                        String max = getString(R.string.metadata_max_listeners, si.maxListeners);
                        String bitrate = getString(R.string.metadata_bitrate, si.bitrate);
                        shoutcast = status + newline
                                    + current + newline
                                    + peak + newline
                                    + max + newline
                                    + bitrate;
                    }
                    // A file's tags. A stream has none, so onPrepareDialog hides the artist, album
                    // and year sections.
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoShoutcast = shoutcast;
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Yes and no both report to the same listener, which tells them apart by the `which` argument;
     * cancelling goes to the separate cancel listener.
     */
    private void showConfirmDialog(String confirmationText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(confirmationText)
                    .setPositiveButton(android.R.string.yes, onClickListener)
                    .setNegativeButton(android.R.string.no, onClickListener)
                    .setOnCancelListener(onCancelListener);
        b.create().show();
    }
    
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Only one of play and pause is visible at a time; "playing" counts only when the service is
     * playing this screen's list.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean reallyPlaying = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (reallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (reallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds share text wrapped in the listening_to string. With no title the uri is used. With a
     * title, available artist, album and year follow in brackets, for example title T, artist A
     * and year Y give "T (A, Y)", then a space and the uri when the item is remote.
     */
    private String describeTrack(AudioItem item) {
        String msg = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    msg = item.uri;
                }
            } else {
                msg = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    msg = title + " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasYear) {
                        msg += year;
                    }
                    msg += ")";
                }
                if (item.isRemote()) {
                    String url = item.uri;
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += url;
                }
            }
        }
        return getString(R.string.listening_to, msg);
    }
    
    /**
     * Asks the manager to load the saved file if it is within maxAge milliseconds old; the answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.action.LOAD",
                null,
                this, Shoutcastradio_1608869909_1120366cb2_PlaylistManager.class);
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", KEY_PLAYLIST_FILENAME);
        loadIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The mode goes to both this list and the service's list (these may be the same object), and
     * is stored under PLAYLIST_MODE. commit writes synchronously before the toast shows.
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
        SharedPreferences sp = getPlaylistPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service is told through setRepeatMode rather than a field; the mode is also stored under
     * REPEAT_MODE and, when a message is given, toasted.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences sp = getPlaylistPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Carries the position of the service's current track over to a newly loaded playlist
    // and hands that playlist to the service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepare();
                // When the service's list is not identical to the shown list and does not match
                // the new one either, the service keeps its own list and nothing is handed over.
                if (!audioPlaylist.isIdentical(playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The position is taken from the service's list when its current index still
                    // points at the service's current item. Otherwise the item is looked up in the
                    // new list, first as an item and then by uri; for example an item at 4 in the
                    // old list and 2 in the new one yields 2.
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.areSame(audioPlaylist.getItem(index),
                                                    audioService.getCurrentItem())) {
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
                    // An index that is not found (-1) leaves the new list's own current index
                    // alone.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the new list whether or not the
                // index was moved.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
    
    /**
     * Before API 23 no runtime grant exists for writing system settings, so the answer is always
     * true there.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }
    
    /**
     * True when the url is non-null and differs from lastBadHtml; a null url gives false.
     */
    private boolean hasNewBadHtml(String url) {
        boolean hasChanged = false;
        if (url != null) {
            if (!url.equals(lastBadHtml)) {
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onTrackClick(int index) {
        // A negative index is ignored, so no track is played.
        if (index < 0) {
            return;
        }
        playTrack(index);
        eventName();
        getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
    }

    /**
     * Selects the index in the list, then plays it only when the adapter returns an item and a
     * service is connected.
     */
    private void playTrack(int index) {
        PlaylistAdapter adapter = null;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                // The list is handed to the service before the play intent is sent, so the index
                // refers to this list. trackTitleView is cleared so refreshPlayback reads the new
                // title.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(),
                        null,
                        this, audioService.getClass());
                playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                startService(playIntent);
                trackTitleView = null;
                // With the connection flag down, the play intent is also used to bind, and
                // onServiceConnected later refreshes the UI; otherwise the UI refreshes now.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayback();
                }
            }
        }
    }
    
    /**
     * Records the request, then checks storage permission. Already granted runs setAsSound now;
     * otherwise the system request, after an explanation dialog when needed, uses the sound type
     * as its request code for onRequestPermissionsResult.
     */
    private void setRingtoneWithPermission(int type, int index) {
        pendingPermissionRequest = type;
        pendingPermissionIndex = index;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // The default label falls into the negative case, so any answer other than
                        // yes drops the pending request.
                        switch (which) {
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869909_1120366cb2.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                    }
                };
                showConfirmDialog(message, onClickListener, onCancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionRequest);
            }
        } else {
            // Menu types map to sound types 1 to 1, 2 to 2 and 3 to 4 before calling setAsSound;
            // the pending request is then cleared.
            switch (pendingPermissionRequest) {
                case 1:
                    setAsSound(pendingPermissionIndex, 1);
                    break;
                case 2:
                    setAsSound(pendingPermissionIndex, 2);
                    break;
                case 3:
                    setAsSound(pendingPermissionIndex, 4);
                    break;
                default:
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionIndex = -1;
        }
    }
    
    /**
     * Explains the need first; on yes it opens the system write-settings screen for this app with
     * request code 50, and onActivityResult continues from there.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingPermissionRequest = type;
        pendingPermissionIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                switch (which) {
                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeSettingsIntent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(writeSettingsIntent, 50);
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                pendingPermissionRequest = -1;
                pendingPermissionIndex = -1;
            }
        };
        showConfirmDialog(message, onClickListener, onCancelListener);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the sound types used as request codes by setRingtoneWithPermission;
        // only a first result of PERMISSION_GRANTED sets the sound. The pending request is cleared
        // afterwards for every code, including ones passed to the base class.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For manager-backed lists the manager's stored status decides: EXPANDED expands again,
        // SAVED reloads with a 24-hour max age, and any other status leaves the list as it is.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869909_1120366cb2_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000; //24 hr/day * 60 min/hr * 60 sec/min * 1000 ms/sec
                loadPlaylist(maxAge);
            }
        }
    }
    
    /**
     * Scrolls to the row saved by saveListPosition under listIndex, or to row 0 when none is
     * saved.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int pos = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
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
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // mark again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the one onCreate reads, including "LastBad7Html". The scroll
        // position is read live from the dialog only while it is showing.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected final void setContentLayout() {
        // The layout must contain the music_controls stub, the recycler and the content ad layout
        // that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The content ad is loaded again into its container each time the base class loads ads.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        // The bind uses the START action with player type 3; the request flag prevents a second
        // bind before onServiceConnected runs.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null,
                                               this, AudioService.class);
            startIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only once per start; onStop unregisters it and
        // nulls the field, so the next onStart registers a new one.
        if (audioServiceReceiver == null) {
            IntentFilter audioStartedFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            audioStartedFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioStartedFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            audioStartedFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            audioStartedFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            audioStartedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioStartedFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneSetFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            ringtoneSetFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneSetFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Until the service connects audioService is null and this does nothing;
        // onServiceConnected calls it again.
        refreshPlayback();
    }
    
    /**
     * The list goes to the manager through setCurrentPlaylist before the service starts, because
     * the SAVE intent carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.action.SAVE",
                null,
                this, Shoutcastradio_1608869909_1120366cb2_PlaylistManager.class);
        saveIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", KEY_PLAYLIST_FILENAME);
        Shoutcastradio_1608869909_1120366cb2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    /**
     * Stores the first fully visible row, or 0 when none is (NO_POSITION), together with the
     * list's playback state name and current track index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int pos = 0;
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            pos = firstCompletelyVisiblePosition != RecyclerView.NO_POSITION ? firstCompletelyVisiblePosition : 0;
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                if (ed != null) {
                    ed.putInt("listIndex", pos);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Expandable lists are saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Shoutcastradio_1608869909_1120366cb2_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding only happens after a successful connection; the receivers are unregistered and
        // cached views are dropped so the next start looks them up again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * With the menu item present the spinner shows by expanding its action view; otherwise
     * refreshAnimating stays true so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation() {
        boolean waiting = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            waiting = false;
        }
        refreshAnimating = waiting;
    }
    
    /**
     * The item's action view is collapsed if the item exists, and the pending flag is always
     * cleared.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    private void startTimeBlink() {
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    /**
     * Stopping also forces the time text visible, since a blink may have left it invisible;
     * nothing happens before the time view has been looked up.
     */
    private void stopTimeBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869909_1120366cb2.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(), Shoutcastradio_1608869909_1120366cb2_PlaylistManager.class);
        // An empty list, with the same asset path and ownerClassName as in onCreate, is registered
        // with the manager before the service starts. It is sent together with the four resource
        // arrays to expand from.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.path = "Shoutcastradio_1608869909_1120366cb2/radio_playlist_128";
        pe.expandMode = Playlist.ExpandMode.AUTOMATIC;
        pe.shuffleMode = currentPlayMode();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.ownerClassName = this.getClass().getName();
        Playlist expandingPlaylist = pe.build();
        Shoutcastradio_1608869909_1120366cb2_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
        int filesResId = R.array.Shoutcastradio_1608869909_1120366cb2_track_files;
        int titlesResId = R.array.Shoutcastradio_1608869909_1120366cb2_track_titles;
        int descrResId = R.array.Shoutcastradio_1608869909_1120366cb2_track_descriptions;
        int typesResId = R.array.Shoutcastradio_1608869909_1120366cb2_track_types;
        // Resource ids are sent rather than contents, so the manager reads the arrays itself, and
        // SAVE_AFTER_EXPANDING makes it write the result to the same file.
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", filesResId);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descrResId);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", KEY_PLAYLIST_FILENAME);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
     * position and handles any pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        int layout = R.layout.audio_list_row_shoutcastradio_1608869909_1120366cb2;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this,
                    playlist, layout));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            boolean sameList = false;
            // The requested track plays only when the service is stopped, or paused on another
            // list; the index is consumed either way so it never plays twice.
            if (autoPlayTrackIndex >= 0) {
                sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (autoPlayPending) {
                sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }
    
    /**
     * Works only while the service plays this list. A position of -1 shows 0:00, and while playing
     * progressRunnable is posted to start the once-a-second time updates.
     */
    private void refreshPlayback() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title comes from the service only when no title view has been cached yet,
                // which is after onStop, playTrack, or the first run.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String timeText = "0:00";
                if (position != -1) {
                    timeText = TimeFormatter.format(position);
                }
                setTimeText(timeText);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                String timeText = "0:00";
                setTimeText(timeText);
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shuffle and repeat modes are stored in this private preferences file.
     */
    private SharedPreferences getPlaylistPreferences() {
        return getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The shuffle mode comes from the shown list first, then from the service, then defaults to
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentPlayMode() {
        Playlist.ShuffleMode defaultMode = Playlist.ShuffleMode.SEQUENTIAL;
        Playlist.ShuffleMode shuffleMode;
        if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = defaultMode;
        }
        return shuffleMode;
    }

    /**
     * Keeps audioService in step with the binding: on connect it refreshes the UI, settles which
     * playlist object both sides use, and runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder, and the service is read from its serviceRef.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlayback();
            if (audioService != null && isServicePlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no list, or an empty one, is given this screen's list. A
                    // matching service list is adopted by the screen and adapter instead, so both
                    // then share one object, including its index and modes.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    } else if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // Auto play runs whether or not the service list matched; a requested track starts
                    // only when the service is stopped or paused on another list. playTrack hands this
                    // list to the service.
                    if (autoPlayTrackIndex >= 0) {
                        if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                            playTrack(autoPlayTrackIndex);
                        }
                        autoPlayTrackIndex = -1;
                        autoPlayPending = false;
                    } else {
                        if (autoPlayPending) {
                            playTrack(0);
                            autoPlayPending = false;
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference is kept until onDestroy.
            serviceBound = false;
        }
    };
    
    /**
     * On connect the cache service selects its shared cache file and then merges this screen's
     * cache file into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608869909_1120366cb2_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            metadataFetcher = null;
        }
    };
    
    /**
     * Reconciles cache records with files on disk and with the player's state, returning true when
     * any record changed. The activity field must be set before execute, since doInBackground
     * reads it without a check.
     */
    final class PlaylistCacheSyncTask extends AsyncTask {
        Shoutcastradio_1608869909_1120366cb2 activity;
        
        @Override
        protected Object doInBackground(Object[] params) {
            boolean needsSync = false;
            // A do-while(false) lets a missing playlist or cache service leave early through
            // break, still returning false.
            do {
                if (activity.playlist == null) {
                    break;
                }
                if (activity.audioCacheService == null) {
                    break;
                }
                boolean enable = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean thisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem activeItem = (thisPlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // The loop stops early once the task is cancelled.
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isActive = item.isSameAs(activeItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked cached whose file is missing, or any cached
                                // record while caching is disabled, is marked incomplete.
                                if (cacheItem.cached) {
                                    boolean isValidCacheFile = false;
                                    if (enable) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null
                                                    && cacheItem.fileName.length() > 0) {
                                                String fullPath = activity.audioCacheService.getPath(cacheItem.fileName);
                                                File f = new File(fullPath);
                                                isValidCacheFile = (f.exists());
                                            }
                                        } 
                                    }
                                    if (!isValidCacheFile) {
                                        needsSync = true;
                                        activity.audioCacheService.setComplete(uri, false);
                                    }
                                } else {
                                    // A DOWNLOADED record not yet marked cached is completed when
                                    // its file exists and reset to NONE otherwise; either way it
                                    // counts as a change.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isValidCacheFile = false;
                                        if (enable) {
                                            if (activity.audioCacheService != null) {
                                                if (cacheItem.fileName != null
                                                    && cacheItem.fileName.length() > 0) {
                                                    String fullPath = activity.audioCacheService.getPath(cacheItem.fileName);
                                                    File f = new File(fullPath);
                                                    isValidCacheFile = (f.exists());
                                                }
                                            }
                                        }
                                        needsSync = true;
                                        if (isValidCacheFile) {
                                            activity.audioCacheService.setComplete(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued records download automatically only when auto-download is
                                // on and the item is downloadable and not a live stream. PLAYING
                                // or STREAMING records that are not the service's current item on
                                // this list are set to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    if (!thisPlaylist || !isActive) {
                                        needsSync = true;
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    }
                                }
                            }
                            // The active item's record follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused.
                            if (thisPlaylist && isActive) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        needsSync = true;
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        needsSync = true;
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    needsSync = true;
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; player-related states are left
                    // untouched.
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean isValidCacheFile = false;
                                    if (enable) {
                                        if (activity.audioCacheService != null) {
                                            if (cacheItem.fileName != null
                                                    && cacheItem.fileName.length() > 0) {
                                                String fullPath = activity.audioCacheService.getPath(cacheItem.fileName);
                                                File f = new File(fullPath);
                                                isValidCacheFile = (f.exists());
                                            }
                                        }
                                    }
                                    if (!isValidCacheFile) {
                                        needsSync = true;
                                        activity.audioCacheService.setComplete(uri, false);
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isValidCacheFile = false;
                                        if (enable) {
                                            if (activity.audioCacheService != null) {
                                                if (cacheItem.fileName != null
                                                        && cacheItem.fileName.length() > 0) {
                                                    String fullPath = activity.audioCacheService.getPath(cacheItem.fileName);
                                                    File f = new File(fullPath);
                                                    isValidCacheFile = (f.exists());
                                                }
                                            }
                                        }
                                        needsSync = true;
                                        if (isValidCacheFile) {
                                            activity.audioCacheService.setComplete(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } while(false);
            
            return needsSync;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task skips the redraw, and the rows are rebound only when a record
            // changed.
            final Boolean needsSync = (Boolean) result;
            if (!isCancelled()) {
                if (needsSync) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter ra = activity.recyclerView.getAdapter();
                        if (ra != null) {
                            ra.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        
        @Override
        protected void onCancelled() {
            
        }
    }
    
    /**
     * Each tick shows or hides the time text and flips timeVisible, so the time blinks while
     * paused.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    
    /**
     * Reposts itself every 1000 ms while the service plays, through the seek bar when present and
     * the time view otherwise. A position of -1 shows 0:00, and the seek bar receives the -1 as
     * given.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getPosition();
                    String timeText = "0:00";
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        timeText = TimeFormatter.format(progress);
                        setTimeText(timeText);
                    } else {
                        seekBar.setProgress(progress);
                        setTimeText(timeText);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int progress = audioService.getPosition();
                    String timeText = "0:00";
                    if (progress != -1) {
                        timeText = TimeFormatter.format(progress);
                        setTimeText(timeText);
                    } else {
                        setTimeText(timeText);
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    
    /**
     * statusText is updated even when no title view exists, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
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
    
    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
        // storage is readable and writable.
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    private boolean hasCellularPhone() {
        // A missing TelephonyManager counts as having a phone; otherwise any phone type other than
        // NONE does.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Maps sound types 4, 2 and 1 to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int soundType) {
        int nameResId = 0;
        switch (soundType) {
            case 4:
                nameResId = R.string.alarm_sound;
                break;
            case 2:
                nameResId = R.string.notification_sound;
                break;
            case 1:
                nameResId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(nameResId);
    }
    
    /**
     * Checks in order: external storage, playlist, valid index, not a live stream, and for
     * ringtones a phone radio; each failure shows its own toast. On success SetRingtoneService
     * gets the item, the playlist folder and the sound type.
     */
    private void setAsSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasCellularPhone = hasCellularPhone();
                        if (!hasCellularPhone && soundType == 1) {
                            Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(Shoutcastradio_1608869909_1120366cb2.this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            ringtoneIntent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
        
    }
    
    /**
     * A single Toast is reused, so fast taps replace the shown text instead of queuing new toasts.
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
     * Each entry's group id names the action and its item id carries the track index, which
     * onContextItemSelected reads back; group 6 is track info.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null) {
            if (playlist != null && playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasCellularPhone()) {
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, index, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem listItem = null;
        // An item id of -1 is not a track entry and goes to the base class.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int order = item.getGroupId();
        switch (order) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        listItem = playlist.getItem(index);
                        if (listItem != null) {
                            String description = describeTrack(listItem);
                            String msg = description;
                            if (description.length() == 0) {
                                String themeName = ThemeHelper.getThemeName(this, themeColor);
                                msg = getString(R.string.listening_to, themeName);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    listItem = playlist.getItem(index);
                    if (listItem != null) {
                        // Track info is fetched through dialog 3, whose onPrepareDialog starts the
                        // fetch for this item.
                        pendingTrackInfoItem = listItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    listItem = playlist.getItem(index);
                    if (listItem != null && listItem.isDownloadable() && !listItem.type.isLiveStream()) {
                        // Two separate RequestCodes values keep the load and play PendingIntents
                        // apart, since PendingIntents that differ only in extras would otherwise
                        // be merged.
                        int dlCode = RequestCodes.next();
                        Playlist downloadPlaylist = playlist;
                        String dlTitle = listItem.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, Shoutcastradio_1608869909_1120366cb2.this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (downloadPlaylist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", downloadPlaylist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608869909_1120366cb2_PlaylistManager.getPrefix());

                        if (dlTitle != null && !dlTitle.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", dlTitle);
                        }
                        // The load PendingIntent, carried inside the play intent, lets playback
                        // reload this screen's saved list once the download finishes.
                        Intent loadIntent = Shoutcastradio_1608869909_1120366cb2_PlaylistManager.createLoadIntent(Shoutcastradio_1608869909_1120366cb2.this, KEY_PLAYLIST_FILENAME);
                        PendingIntent pendingLoad = PendingIntent.getService(Shoutcastradio_1608869909_1120366cb2.this, RequestCodes.next(), loadIntent, 0);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", pendingLoad);
                        PendingIntent resultTarget = PendingIntent.getService(Shoutcastradio_1608869909_1120366cb2.this, dlCode, playIntent, 0);
                        if (resultTarget == null) {
                            Toast.makeText(Shoutcastradio_1608869909_1120366cb2.this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        } else {
                            boolean playNow = false;
                            // With a connected cache service the download is requested directly;
                            // otherwise a DOWNLOAD intent with auto-play and the play
                            // PendingIntent starts the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(listItem.uri, playNow, true, resultTarget);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", listItem.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", resultTarget);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    listItem = playlist.getItem(index);
                    if (listItem != null && listItem.isDownloadable() && !listItem.type.isLiveStream()) {
                        // Plain download without auto-play, sent directly or by intent depending
                        // on whether the cache service is connected.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", listItem.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(listItem.uri);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    // Cancelling needs a connected cache service; without one nothing happens.
                    if (audioCacheService != null) {
                        listItem = playlist.getItem(index);
                        if (listItem != null) {
                            audioCacheService.cancelDownload(listItem.uri);
                        }
                    }
                }
                break;
            case 17:
                // Stop and pause apply only when the service plays this list and the chosen row is
                // its current track.
                if (audioService != null
                        && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 16:
                if (audioService != null
                        && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                eventName();
                getString(R.string.Shoutcastradio_1608869909_1120366cb2_activity_title);
                break;
            case 18:
                // Resets the track's cached progress to 0; when the row is the service's current
                // track on this list, playback stops first. The rows are redrawn only when
                // something changed.
                if (audioService != null && playlist != null) {
                    boolean needsRefresh = false;
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        needsRefresh = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            needsRefresh = true;
                        }
                    }
                    if (needsRefresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    listItem = playlist.getItem(index);
                    if (listItem != null) {
                        // Deletes the cached copy, directly or by intent depending on whether the
                        // cache service is connected.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", listItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(listItem.uri);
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
     * True while the track info dialog is open; it is saved across recreation and makes onCreate
     * load the list with a max age of 0.
     */
    boolean showingTrackInfo;
}
