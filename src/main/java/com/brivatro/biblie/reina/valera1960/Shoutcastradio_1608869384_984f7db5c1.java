/*
 * Shows a playlist of radio and audio tracks with play, pause, stop, previous and next controls,
 * and keeps the screen in step with a bound audio playback service and a playlist manager service.
 * onCreate either builds the playlist straight from resource arrays or asks the manager to load a
 * saved copy. onStart binds the audio service and registers local broadcast receivers, and onStop
 * saves, unbinds and unregisters them again. The receivers turn service broadcasts into changes to
 * the shared playlist, audioService and view fields, while the click and menu handlers send play,
 * pause and stop intents back to the service. A per-row context menu offers track info (fetched by
 * background tasks and shown in managed dialogs), sharing, cache actions, and setting a track as a
 * system sound after a permission flow.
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
 * Acts as its own click listener for the transport buttons and as the row-click and context-menu
 * listener handed to PlaylistAdapter in setupAdapter. Most of its state lives in the fields
 * declared near the end of the class. Nearly every method reads or writes the shared playlist and
 * audioService fields, and either can be null until the playlist arrives or the service connects.
 */
public class Shoutcastradio_1608869384_984f7db5c1 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * File the playlist manager saves to and loads from. The same value goes into the LOAD, SAVE
     * and EXPAND intents and into createLoadIntent for play-next, so changing it in one place but
     * not the others would make loads miss what was saved.
     */
    private static final String SAVE_FILENAME						= "Shoutcastradio_1608869384_984f7db5c1_playlist.json";
    /**
     * Used only to build the package: URI that opens this app's entry on the system write-settings
     * screen in requestWriteSettingsPermission.
     */
    private static final String PACKAGE_NAME                        = "com.brivatro.biblie.reina.valera1960";

    private static boolean sFirstRun = true;

    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowAds asks it
     * whether ads are enabled.
     */
    private static AndromoActivity.AdHelper sActivityHelper = new AndromoActivity.AdHelper();


    /**
     * Registered in onStart for the two SetRingtoneService actions, one for success and one for
     * error; both branches leave the screen unchanged, so the outcome of setAsSound is not
     * reported here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do
            }
        }
    }

    /**
     * Turns audio service broadcasts into UI updates. State changes switch the play and pause
     * buttons, reset the seek bar and start or stop the blinking time text; position broadcasts
     * move the seek bar; text broadcasts update the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is dropped while the service holds a different playlist or none, and
            // before the service or playlist exist, so playback of any other playlist never moves
            // these controls.
            if (! isPlayingThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);

                // valueOf needs the extra to hold an exact PlaybackState name; a missing extra or
                // an unknown name throws instead of reaching the default case.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // A new track is starting: the title shows the service's now-playing text, the
                    // pause button replaces play, any blinking stops, and the seek bar and elapsed
                    // time go back to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // After a stop the title is cleared unless it already shows the no-track
                    // string, so that message survives the stop.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    // updatePlaybackState refreshes the time text and posts the one-second
                    // progress ticker, which keeps reposting itself only while the service reports
                    // playing.
                    case Playing:
                        updatePlaybackState();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    // Paused keeps the seek position but makes the time text blink; the Preparing,
                    // Stopped and Playing cases all stop the blinking through resetBlink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }

                // State changes can affect the items in our recycler view, so update all of them.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }
            // The seek position feeds both the seek bar's progress and TimeFormatter, so the two
            // must share one unit; without a seek bar only the text is updated.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {

                // position changes just update the seek bar position and the time text
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String timeText = TimeFormatter.format(seekPosition);
                    setTimeText(timeText);
                } else {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormatter.format(seekPosition);
                    setTimeText(timeText);
                }

                return;
            }
            // An empty or missing text becomes the no-track string. If the service has stopped and
            // the title shows anything other than no-track, the new text is replaced by an empty
            // title, matching the Stopped case above. For example, with the service stopped, title
            // "Song A" and new text "Song B", the title goes blank.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");

                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTitleText(nowPlayingText);

                return;
            }
            // Track changes are consumed here without changing the screen.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // The error message replaces the title; a missing message leaves the title as it was.
            if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }

                return;
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Applies the playlist manager's replies to the LOAD, EXPAND and SAVE requests sent by
     * loadPlaylist, expandPlaylist and savePlaylist. The finished playlist is not carried in the
     * intent; it is read from the manager's static current-playlist slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // playing is computed before the playlist field is replaced. It is true when the
            // service exists and either has no playlist or holds one matching the old field.
            // Because it can only be true with a non-null audioService, the setPlaylist call below
            // never runs on a null service.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The playlist variable has not been set yet, so keep track of whether the
                // service is playing this playlist and use that below.
                boolean playing = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().matches(playlist));

                // A freshly loaded playlist always starts with repeat off. Shuffle carries over
                // from this screen's playlist, else from the service, else SEQUENTIAL.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // Returns whatever the manager last placed in its shared slot; a null result
                // leaves the current playlist and adapter untouched.
                Playlist loadedPlaylist = Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist copies the service's current track index and playback state
                    // onto the new playlist before setupAdapter binds rows, so the highlighted row
                    // and the autoplay decisions see the restored position.
                    applyPlaylist(playlist);

                    // set up RecyclerView with our loaded playlist
                    setupAdapter();

                    // Writes the just-loaded playlist back to SAVE_FILENAME through the manager.
                    // The EXPANDED branch skips this because expandPlaylist already asks the
                    // manager to save after expanding.
                    savePlaylist();

                    // If the audio service already has this playlist, then go ahead and put the
                    // fully loaded playlist into the audio service.
                    if (playing) {
                        // Only reached when the service was already on this playlist or had none,
                        // so it receives the fully loaded copy.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackState();

                    // Restores the paused blink, which neither setupAdapter nor
                    // updatePlaybackState starts.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }

                }

                return;
            }
            // When the manager reports that no saved copy could be loaded, the list is rebuilt
            // from the resource arrays by expansion, which also shows the refresh progress.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // expand playlist now
                expandPlaylist();

                return;
            }
            // Same adoption steps as PLAYLIST_LOADED, minus the save, followed by collapsing the
            // refresh progress that expandPlaylist started; the collapse runs even when the
            // manager's slot is empty.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The playlist variable has not been set yet, so keep track of whether the
                // service is playing this playlist and use that below.
                boolean playing = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);

                    // set up RecyclerView with our loaded playlist
                    setupAdapter();

                    // If the audio service already has this playlist, then go ahead and put the
                    // fully loaded playlist into the audio service.
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                }

                // we're done with the menu progress icon
                hideRepeatOption();

                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                return;
            }
            // Only ERROR_EXPANDING has a visible effect, stopping the refresh progress. A missing
            // status extra is ignored, while a name that is not a PlaylistStatus makes valueOf
            // throw.
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)  {
                        case ERROR_EXPANDING:
                            hideRepeatOption();
                            break;
                        default:
                            break;
                    }
                }


                return;
            }
        }
    }

    /**
     * Pulls the current track, position and playing flag from the bound service and pushes them
     * into the title, time text and play/pause buttons, then starts the progress ticker if audio
     * is playing. Called from onStart, on connect, on the Playing broadcast, after playTrack and
     * after a playlist load.
     */
    private void updatePlaybackState() {

        // If the service isn't available yet, or if the service isn't playing the same
        // playlist as this, then we will not do anything to the UI.
        if (audioService == null || ! isPlayingThisPlaylist()) return;

        if (audioService.hasTrack()) {
            // titleText is null only after onStop or playTrack cleared it, so the title is
            // reloaded from the service just then; setTitleText looks the view up again.
            if (titleText == null) {
                setTitleText(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();

            // A position of -1 means the service has none to report, which shows as "0:00".
            if (position != -1) {
                String timeText = TimeFormatter.format(position);
                setTimeText(timeText);
            } else {
                setTimeText("0:00");
            }

            // Each call posts another tick one second ahead on the time text view;
            // progressRunnable then reposts itself every second until the service stops playing.
            if (audioService.isPlaying() && timeText != null) {
                timeText.postDelayed(progressRunnable, 1000L);
            }
        } else {
            setTimeText("0:00");
        }

        // The buttons follow isPlaying even when the service has no track, in which case the play
        // button shows.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Puts the playlist into the manager's shared slot first and then starts the manager with the
     * SAVE action. startService delivers the intent later, so the slot must already hold this
     * playlist by then; a null playlist field is handed over as it is.
     */
    private void savePlaylist () {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.action.SAVE", null, Shoutcastradio_1608869384_984f7db5c1.this, Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", SAVE_FILENAME);

        Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);

    }

    /**
     * Builds the event name from the activity type: "Radio" lowercased gives "radio_event".
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Builds the listening-to text for sharing one item. A titled item gets its non-empty artist,
     * album and year in parentheses, joined by commas, and a remote item then adds its URI. For
     * example, title "Hymn", artist "Choir", album "Live" and no year give "Hymn (Choir, Live)",
     * followed by a space and the URI when remote. A null item formats an empty name.
     */
    private String buildShareText(AudioItem item) {
        if (item == null) return getString(R.string.listening_to, "");

        String title = item.title;
        String artist = item.artist;
        String album = item.album;
        String year = item.year;

        // An empty or missing title takes the URI, whether or not the item is remote, and then
        // skips both the metadata and the URI suffix below.
        if (title == null || title.length() <=  0) {
            String uri = item.uri;
            if (uri != null && uri.length() > 0) {
                title = item.uri;
            } else {
                title = "";
            }
        } else {
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);

            if (hasArtist || hasAlbum || hasYear) {
                title = title + " (";
                if (hasArtist) {
                    title += artist;
                    if (hasAlbum) {
                        title += ", " + album;
                    }
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasAlbum) {
                    title += album;
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasYear) {
                    title += year;
                }
                title += ")";
            }

            // Only remote items add their URI; the space goes in only when something precedes it,
            // so a titled item whose text is still empty gives just the URI.
            if (item.isRemote()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.uri;
            }
        }


        return getString(R.string.listening_to, title);
    }

    /**
     * Asks the playlist manager to load SAVE_FILENAME, passing maxAgeMilliseconds through
     * unchanged. onCreate passes 86400000 (24 hours) normally and 0 when a track-info dialog was
     * open or pending, and onRestart always passes 86400000. The reply arrives as PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.action.LOAD", null, Shoutcastradio_1608869384_984f7db5c1.this, Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

        startService(intent);
    }

    /**
     * Starts playback of one row. It moves this playlist's current index, hands the whole playlist
     * to the service, sends a play intent carrying TRACK_INDEX, and then either binds the service
     * or refreshes the controls at once.
     */
    private void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item is read through the adapter rather than the playlist, so with no adapter yet
        // nothing plays, although the current index above has already moved.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

        if (item == null || audioService == null) return;

        // The service is given this playlist every time, so a tap here replaces whatever playlist
        // the service had been playing; setAutoPlay(false) is applied before the intent goes out.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

        // The action comes from the service instance, and this same intent is reused below for
        // bindService.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
        startService(intent);

        // Clearing the cached title view makes updatePlaybackState reload the title from the
        // service.
        titleText = null;
        // When not yet bound, audioBinding is set so onStart does not bind a second time, and the
        // connection callback will call updatePlaybackState; when already bound, the refresh
        // happens right away.
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackState();
        }

    }

    /**
     * Clears the running lookup and the pending item first, so a saved state taken after this
     * point does not restart the lookup. The dialog work is posted to the handler so it runs on
     * the main thread. Tags are the file's, or null for a stream.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info, final TrackInfo tags) {
        // Runs on whichever thread the lookup callback uses; only the dialog work below is moved
        // onto the handler.
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next request
                    // builds a fresh one with its cancel listener.
                    removeDialog(GETTING_REMOTE_INFO_DIALOG);
                    fillTrackInfo(item,  info, tags);
                    // A new track-info dialog starts scrolled to the top; showingTrackInfo must be
                    // true before showDialog, because onPrepareDialog fills the views only when it
                    // is set.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);

                    isNewBadHtml(item.uri);
                }

            });

        }

    }

    /**
     * Writes the shuffle mode to this screen's playlist and separately to the service's playlist,
     * since the two can be different objects, then stores the enum name under PLAYLIST_MODE in the
     * audio preferences file. The toast appears only for a non-empty message, so the menu items
     * pass null for a silent change.
     */
    private void setShuffleMode (Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = shuffleMode;
        }
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String name = shuffleMode.name();
                editor.putString(PREF_KEY_SHUFFLE_MODE, name);
                // commit writes synchronously before returning, here on the UI thread.
                editor.commit();
            }
        }

        // toast message
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }

    }

    /**
     * Sends the repeat mode to the service through setRepeatMode rather than by writing its
     * playlist, copies it onto this screen's playlist, and stores the enum name under REPEAT_MODE.
     * A playlist loaded or expanded later still starts with repeat OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String name = repeatMode.name();
                editor.putString(PREF_KEY_REPEAT_MODE, name);
                editor.commit();
            }
        }

        // toast message
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Without stream info, only the item title is shown. With it, the song title follows after two
     * line breaks, and the SHOUTCAST block lists status, listeners, peak, maximum and bitrate, one
     * per line. Without tags, artist, album and year are cleared, so onPrepareDialog hides those
     * rows.
     */
    private void fillTrackInfo (AudioItem item, StreamInfo info, TrackInfo tags) {
        // StreamInfo.empty() is compared by identity.
        if (info == null || info == StreamInfo.empty()) {
            // no stream info available
            trackInfoTitle = item.title;
            // An empty trackInfoShoutcast string is what makes onPrepareDialog hide that block.
            trackInfoShoutcast = "";
        } else {
            // stream info available
            String separator = System.getProperty("line.separator");
            trackInfoTitle = item.title;
            // The song title is appended only when non-empty. For example, item title "Station"
            // and song "Track" give "Station", two line separators, then "Track".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle += separator + separator + info.getSongTitle();
            }

            StringBuilder sb = new StringBuilder();

            // Any non-zero status counts as online; zero counts as offline.
            if (info.status != 0) {
                sb.append(getString(R.string.metadata_status_online)).append(separator);
            } else {
                sb.append(getString(R.string.metadata_status_offline)).append(separator);
            }
            // The current-listeners line formats two numbers, current and unique listeners, into
            // one string resource.
            sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(separator);
            sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(separator);
            sb.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(separator);
            sb.append(getString(R.string.metadata_bitrate, info.bitrate));

            trackInfoShoutcast = sb.toString();
        }

        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoAlbum = tags != null ? tags.album : "";
        trackInfoYear = tags != null ? tags.year : "";

        // The description comes from the playlist item, not from the lookup; a null or empty one
        // hides the description block.
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers dismissal by the back key or a touch outside.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();

    }

    /**
     * Background pass that reconciles the cache service's record for each playlist row with the
     * files on disk and with what the audio service is playing. It returns a Boolean saying
     * whether any record changed. The activity field must be set before execute, since
     * doInBackground dereferences it; onStop cancels the task, and both loops check isCancelled
     * between rows.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1608869384_984f7db5c1 activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean changedSomething = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both settings are read once per pass. With caching off, every record marked
                // persistent is demoted, because the cached checks below also require keepOnDisk.
                boolean keepOnDisk = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();

                // With a bound service, streaming is true only when the service holds this
                // playlist, and only then is the service's current item compared against rows.
                if (activity.audioService != null) {
                    // we have streaming information
                    boolean streaming = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() stands in for the
                    // current item, so no row counts as the track being played.
                    AudioItem item = (streaming) ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // Rows that are null are skipped, so a playlist with holes does not stop the
                    // pass.
                    int itemCount = activity.playlist.size();
                    for (int i = 0;  i < itemCount && ! isCancelled();  i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;

                        // The item URI is the cache key for every lookup and update in this loop.
                        String key = audioItem.uri;
                        boolean sameTrack = audioItem.isSameAs(item);

                        if (activity.audioCacheService.hasItem(key)) {
                            // we have cached info....
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A persistent record whose file is gone, or whose caching is now off,
                            // is marked incomplete and counted as a change; one that still checks
                            // out is left as it is.
                            if (cacheItem.cached) {
                                boolean cached = keepOnDisk && activity.isCachedFile(cacheItem.fileName);

                                if (! cached) {
                                    activity.audioCacheService.setComplete(key, false);
                                    changedSomething = true;
                                }
                            } else {
                                // The item isn't persistent, but maybe we can make it so?
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = keepOnDisk && activity.isCachedFile(cacheItem.fileName);
                                    if (cached) {
                                        activity.audioCacheService.setComplete(key, true); // now it should be persistent!
                                    } else {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changedSomething = true;
                                }
                            }

                            // auto cache changes?
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // The state is read from the record fetched above, before this
                            // iteration's setState calls. With auto-download on, queued rows that
                            // are remote and not live streams are sent to download, and this does
                            // not count as a change.
                            if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                    && (! streaming || ! sameTrack))
                            {
                                // A row still marked PLAYING or STREAMING is set to STOPPED when
                                // the service is on another playlist or plays another row. For
                                // example, row 2 marked PLAYING while the service plays row 5 of
                                // this playlist becomes STOPPED.
                                activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                changedSomething = true;
                            }
                        }

                        // see if the current item of the service matches ours
                        if (streaming && sameTrack) {
                            // The service's current row gets STREAMING or PLAYING while playing
                            // and PAUSED while paused, keyed by URI even when the row had no
                            // record; a stopped service leaves the row alone.
                            if (activity.audioService.isPlaying()) {
                                boolean isStreaming = activity.audioService.isStreaming();
                                CacheItem.CacheState newCacheState = (isStreaming) ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                activity.audioCacheService.setState(key, newCacheState);
                                changedSomething = true;
                            } else if (activity.audioService.isPaused()){
                                activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                changedSomething = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the persistence checks run. The continue
                    // statements skip rows whose record is already correct, so changedSomething is
                    // set only for rows that were demoted, promoted or reset.
                    int itemCount = activity.playlist.size();
                    for (int i = 0;  i < itemCount && ! isCancelled();  i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String key = audioItem.uri;

                        if (activity.audioCacheService.hasItem(key)) {
                            // we have cached info....
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.cached) {
                                boolean cached = keepOnDisk && activity.isCachedFile(cacheItem.fileName);
                                if (cached) continue;
                                activity.audioCacheService.setComplete(key, false);
                            } else {
                                // The item isn't persistent, but maybe we can make it so?
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }

                                boolean cached = keepOnDisk && activity.isCachedFile(cacheItem.fileName);
                                if (cached) {
                                    activity.audioCacheService.setComplete(key, true); // now it should be persistent!
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                            }
                            changedSomething = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return Boolean.valueOf(changedSomething);
        }

        /**
         * Rebinds every row only when the pass changed something and was not cancelled; the cast
         * relies on doInBackground returning a Boolean.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changedSomething = (Boolean) result;
            if (!isCancelled() && changedSomething && activity.recyclerView != null) {
                // we changed something, update the ui
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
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
     * Maps a cached file name to a path through the cache service and checks that the file exists.
     * It is false when the cache service is unbound or the name is null or empty; CacheSyncTask
     * passes CacheItem.fileName here.
     */
    private boolean isCachedFile(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && (new File(audioCacheService.getPath(url))).exists();
    }

    /**
     * True for any non-null string that differs from lastBadHtml, false for null. onPrepareDialog
     * uses it to skip the stream lookup for a URI equal to lastBadHtml and to show empty stream
     * info instead.
     */
    private boolean isNewBadHtml(String content) {
        if (content == null) return false;
        return !content.equals(lastBadHtml);
    }

    /**
     * Stores the sound type (1, 2 or 3) and the row so they survive the asynchronous permission
     * flow; the type also serves as the permission request code, which onRequestPermissionsResult
     * maps back. Without storage permission it either shows the rationale dialog or asks directly;
     * with it, the sound is set at once.
     */
    private void requestRingtonePermission(int type, int index) {
        pendingRequestCode = type;
        pendingRequestIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining, or any other button, clears the pending request so a later
                        // onActivityResult cannot replay it.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored type is the request code, so the answer lands in case
                                // 1, 2 or 3 of onRequestPermissionsResult together with
                                // pendingRequestIndex.
                                ActivityCompat.requestPermissions(Shoutcastradio_1608869384_984f7db5c1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                                break;

                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
            }
        } else {
            // The permission has been granted: request codes 1, 2, 3 map to ringtone types 1, 2, 4
            switch (type) {
                case 1: setAsSound(index, 1); break;
                case 2: setAsSound(index, 2); break;
                case 3: setAsSound(index, 4); break;
                default: break;
            }
            // Cleared after a direct set, so both pending fields are -1 whenever no request is in
            // flight.
            pendingRequestCode = -1;
            pendingRequestIndex = -1;
        }
    }

    /**
     * Explains why the app needs to change system settings, then on Yes opens the system
     * write-settings screen for this package with REQUEST_WRITE_SETTINGS. The pending type and row
     * are kept on Yes because onActivityResult needs them to continue into
     * requestRingtonePermission; No or cancel clear them.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingRequestIndex = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + PACKAGE_NAME));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    default:
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestIndex = -1;
            }
        });
    }

    /**
     * Moves the service's current track and playback state onto p and installs p in the service.
     * It returns without change when there is no service or p is null. It also returns before
     * installing p when the service's playlist differs from the playlist field and does not match
     * p, which leaves playback of an unrelated playlist alone.
     */
    private void applyPlaylist(Playlist p) {
        if (audioService == null || p == null) return;

        // Transfer the current track and state from the service's playlist to the new playlist.
        Playlist oldPlaylist = audioService.getPlaylist();

        if (oldPlaylist != null) {
            Playlist.prepare();

            // The identity check is against the playlist field, not p. Both receivers assign p to
            // that field before calling, so for them "identical" means the service already holds
            // this exact object and no index transfer is needed.
            if (!oldPlaylist.isIdentical(playlist)) {
                if (!oldPlaylist.matches(p)) {
                    return;
                }

                // find the index of the current item
                int oldIndex = oldPlaylist.getCurrentIndex();
                // The old index is trusted only when it points at the service's current item.
                // Otherwise the item is looked up in p, first as an item and then by URI. For
                // example, a stale index 3 with the current item now at position 5 of p sets p's
                // index to 5.
                if (oldIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {// try and use path
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        oldIndex = p.indexOf(item);
                        if (oldIndex == -1) {
                            oldIndex = p.indexOfUri(item.uri);
                        }
                    } else {
                        oldIndex = -1;
                    }
                }

                // A lookup that found nothing gives -1, which isValidIndex rejects, so p keeps its
                // own index.
                if (p.isValidIndex(oldIndex)) {
                    p.setCurrentIndex(oldIndex);
                }
            }

            // The playback state is copied whenever the service had a playlist, including the
            // identical case.
            p.playbackState = audioService.getState();
        }
        // Installs p even when the service had no playlist, so a first load also reaches the
        // service.
        audioService.setPlaylist(p);
        audioService.playerType = 3;
    }

    /**
     * One Toast is created lazily and reused, with its text replaced before each show; null or
     * empty messages are dropped.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) return;

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * A base color of -1 leaves the controls background as it is. Any other value is kept in
     * themeColor and painted on the music controls; the accent goes to applyThemeColors either
     * way.
     */
    @Override
    protected final void applyColors(int baseColor, int accentColor) {

        if (baseColor != -1) {

            themeColor = baseColor;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(themeColor);
            }
        }

        applyThemeColors(accentColor);
    }

    /**
     * An accent of -1 means the color of the toolbar theme's controls is used. If that theme
     * attribute does not resolve (0), playColor keeps its previous value, which starts at
     * 0xdfffffff. The play controls use playColor, while the accentColor field takes the toolbar
     * theme's accent.
     */
    private void applyThemeColors(int accentColor) {

        if (accentColor == -1) {
            // use the toolbar's theme to calculate a contrasting color
            int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                accentColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeAttr));
                playColor = accentColor;
            }
        } else {
            playColor = accentColor;
        }

        this.accentColor = playColor;

        // the toolbar theme's accent, or the play color where it has none
        int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            this.accentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeAttr), playColor);
        }

        // SRC_IN keeps each icon's shape and replaces its color with playColor. The local
        // titleText and timeText here shadow the fields of the same names, so this method does not
        // set the cached views.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(playColor);
        }
        TextView timeText = (TextView)findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(playColor);
        }

        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * A utility routine that sets the time text on the screen if there's time
     * text to set.
     */
    private void setTimeText(String text) {
        // The view is looked up on first use and then cached; if it cannot be found, the call does
        // nothing.
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }

        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Setup the track title
     */
    private void setTitleText(String track) {

        // statusText keeps the last title even when there is no view, which lets
        // onSaveInstanceState save it and lets the no-track comparisons in the receivers work.
        statusText = track;

        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }

        if (titleText != null) {
            titleText.setText(track);
        }
    }

    /**
     * Creates the PlaylistAdapter once, with this activity as context, row-click listener and
     * context-menu listener, and on later calls only swaps in the current playlist. It then
     * restores the saved scroll position and, once both the playlist and the service exist,
     * applies any pending autoplay.
     */
    private void setupAdapter() {
        if (recyclerView == null) return;

        int rowLayout = R.layout.audio_list_row_shoutcastradio_1608869384_984f7db5c1;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(Shoutcastradio_1608869384_984f7db5c1.this, Shoutcastradio_1608869384_984f7db5c1.this, Shoutcastradio_1608869384_984f7db5c1.this, playlist,  rowLayout));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // see if we are set to auto play
        if (playlist != null && audioService != null) {

            // An explicit track takes priority and is consumed even when it is not played.
            // Playback starts only when the service is stopped, or paused on another playlist, so a
            // paused session of this playlist is not restarted.
            if (autoPlayTrack >= 0) {
                boolean alreadyPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlayingPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no explicit track, only the pending flag starts track 0; this early return
                // leaves autoPlayPending as it was, which is already false.
                if (!autoPlayPending) return;
                boolean alreadyPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlayingPlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;

        }

    }

    /**
     * A named preferences file holding the shuffle and repeat modes, separate from the
     * per-activity getPreferences file that holds the scroll position and track state.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Priority is this screen's playlist, then the service, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the first row saved by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt(PREF_KEY_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible, and, when there is
     * a playlist, its playback state name and current index. Nothing is saved before the layout
     * manager exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == -1) {
                firstPosition = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();

                if (edit != null) {
                    edit.putInt(PREF_KEY_LIST_INDEX, firstPosition);

                    if (playlist != null) {
                        edit.putString(PREF_KEY_PLAYER_STATE, playlist.playbackState.name());
                        edit.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }

    /**
     * Means the service holds a playlist matching this one, not that audio is audible; a paused or
     * stopped service with this playlist still counts.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playing = (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
        return playing;
    }

    /**
     * Negative positions are ignored; any other position goes to playTrack, which does nothing if
     * the adapter has no item there.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) return;

        playTrack(position);

        eventName();
        getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
    }

    /**
     * Before API 23, changing system settings needs no runtime grant, so the result is true there;
     * from API 23, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canWrite = true;
        } else {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Used to hide the ringtone entry, and to refuse ringtone requests, on devices whose phone
     * type is PHONE_TYPE_NONE, such as tablets without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // if we cannot establish what kind of phone we have, assume telephony is available
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only also makes setAsSound refuse.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view to show progress while the playlist expands. If the
     * menu has not been built yet, the flag asks onCreateOptionsMenu to do this once the item
     * exists.
     */
    private void showRepeatOption() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the progress view if the item exists and always clears the deferred flag, so a
     * later menu build does not restart it.
     */
    private void hideRepeatOption() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Builds the per-row menu. Each entry's item id is the row index and its group id is the
     * action, and onContextItemSelected reads both back. With the flag values set at declaration,
     * only track info and share are added, and track info only for a non-null item.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist == null || ! playlist.isValidIndex(index)) return;

        final AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, index, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasTelephony()) {
            menu.add(MENU_GROUP_RINGTONE, index, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(MENU_GROUP_NOTIFICATION_SOUND, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(MENU_GROUP_ALARM_SOUND, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(MENU_GROUP_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
        }

    }

    /**
     * Returns the activity class names listed in a string-array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays of files,
     * titles, descriptions and track types. An expander playlist keyed by playlist_key, with no
     * tracks added here, goes into the manager's shared slot first. SAVE_AFTER_EXPANDING makes the
     * manager save the result to SAVE_FILENAME. The answer comes back as PLAYLIST_EXPANDED or
     * ERROR, and either one collapses the progress shown at the end.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = playlist_key;
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist expandedPlaylist = expander.build();

        Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608869384_984f7db5c1_track_files);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608869384_984f7db5c1_track_titles);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608869384_984f7db5c1_track_descriptions);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608869384_984f7db5c1_track_types);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        // show the progress indicator while the list is expanding
        showRepeatOption();
    }

    /**
     * Dispatches the transport and indicator buttons by view id; a null view or an unknown id does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        final int viewId = view.getId();

        // Play always hands this playlist to the service first, so the service plays this list
        // even if another was active. It starts at the current index, or at 0 when there is no
        // playlist; player type 3 is set both on the service and in the intent.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());

                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);

                startService(intent);

                eventName();
                getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
            }
            return;
        }
        // Pause and stop go to the service whichever playlist it holds.
        if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            return;
        }
        if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            return;
        }
        // When the service holds this playlist, it moves to the previous track itself; otherwise
        // only the local current index moves and the rows are redrawn, without starting playback.
        if (viewId == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Any mode other than SEQUENTIAL counts as on, so a tap always lands on SHUFFLE or
        // SEQUENTIAL.
        if (viewId == R.id.indicator_shuffle) {
            // shuffle indicator
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            return;
        }
        // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the current
        // mode counts as OFF, so the first tap asks for ONE_TRACK.
        if (viewId == R.id.indicator_repeat) {
            // repeat indicator
            switch((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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
            return;
        }

    }

    /**
     * Sets up the controls and the list, restores dialog and title state, reads the autoplay
     * extra, and then either builds the playlist now or waits for the playlist manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);

        // The stub is inflated with the radio controls layout; with NO_ID as the inflated id, the
        // inflated view keeps the id from its own layout. If inflation returns nothing, the stub
        // is hidden.
        ViewStub vsMusicControls = (ViewStub) findViewById(R.id.music_controls);
        if (vsMusicControls != null) {
            vsMusicControls.setLayoutResource(R.layout.radio_controls);
            vsMusicControls.setInflatedId(View.NO_ID);
            View musicControls = vsMusicControls.inflate();
            if (musicControls == null) {
                vsMusicControls.setVisibility(View.GONE);
            }
        }

        // The buttons are cached so updatePlayPauseButtons can switch their visibility later.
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
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean wasShowingTrackInfo = false;

        // The theme id is resolved once and later passed to ThemeHelper.getThemeName for the
        // fallback share text.
        if (listIndex == -1) {
            listIndex = ThemeHelper.getThemeId(this);
        }

        // A saved pending item means a track-info lookup was running, so it counts as showing
        // track info, and the load below then passes a max age of 0.
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            showingTrackInfo = wasShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_ITEM_TRACK_INFO_KEY);
            if (pendingTrackItem != null) {
                wasShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);

            // The last title is shown straight away, before any service broadcast arrives.
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested. The value is consumed by setupAdapter or by
            // onServiceConnected, whichever first sees both the playlist and the service.
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK_KEY, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from the saved file and
        // arrives later through the receiver, while a fixed playlist is built here from the
        // resource arrays and shown at once.
        if (!Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist
                    .isExpandable(
                            Shoutcastradio_1608869384_984f7db5c1.this,
                            R.array.Shoutcastradio_1608869384_984f7db5c1_track_types,
                            R.array.Shoutcastradio_1608869384_984f7db5c1_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; when a track-info dialog was shown or pending, 0 is
                // passed instead.
                long maxAge = (!showingTrackInfo && !wasShowingTrackInfo) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // not expandable, just build a playlist
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = playlist_key;
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_files,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_titles,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_descriptions,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                setupAdapter();
            }
        } else {
            // With a load or expansion already running, the flags come from saved state when there
            // is one and are recomputed otherwise; the result arrives through the receiver
            // registered in onStart.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_types,
                        R.array.Shoutcastradio_1608869384_984f7db5c1_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.isExpanding(this)) {
                showRepeatOption();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the play color from the toolbar theme.
        applyThemeColors(-1);

    }

    /**
     * Managed dialogs. The track-info dialog is built once and refilled by onPrepareDialog on each
     * show, so its OK and cancel handlers only clear showingTrackInfo. Cancelling the progress
     * dialog stops a running lookup and removes the dialog; with no task running, the cancel only
     * dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showingTrackInfo = false;
                                    }

                                }
                        ).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                                showingTrackInfo = false;
                            }

                        }).create();
                return dialog;

            case GETTING_REMOTE_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(GETTING_REMOTE_INFO_DIALOG);
                        }
                    }

                });
                return progressDialog;

            default:
                return super.onCreateDialog(id);
        } // switch
    }

    /**
     * Keeps the share item as an always-shown action when shareMenuVisible, and keeps the refresh
     * item only when needRefreshAction is set, storing it for showRepeatOption. A progress request
     * made before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // If the playlist is being expanded, make sure to start the
            // progress animation
            if (startProgressWhenReady) {
                showRepeatOption();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }


    /**
     * Cancels any track-info lookup and stops the blink timer. The service is unbound in onStop,
     * so only the reference is dropped here.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        hideHandler.stop();
        audioService = null;

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Share prefers the service's now-playing text, skipping the no-track string, plus the
            // URI of a remote current item; this branch runs whichever playlist the service holds.
            // For example, text "X" with URI "U" gives the listening-to string for "X", a space,
            // then "U". Without a service track it describes this playlist's current item, and an
            // empty result falls back to the theme name.
            case R.id.share: {
                String shareText = "";

                if (audioService != null && audioService.hasTrack()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && ! trackName.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackName);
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
                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, listIndex));
                }

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(sharingIntent);

                handled = true;
                break;
            }

            // Saves the scroll position first, since expansion replaces the list, then rebuilds
            // the playlist from resources.
            case R.id.refresh:
                handled = true;

                saveScrollPosition();
                expandPlaylist();

                eventName();
                getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
                break;

            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // The shuffle items leave handled false, so after the change the item also reaches
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to super.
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

            // The menu stop counts as handled even without a service, in which case nothing is
            // sent.
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The menu item id carries the track index set in onCreateTrackContextMenu, and the group id
     * picks the action. An id of -1 falls back to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Ringtone, notification and alarm pass request types 1, 2 and 3. When the app may
            // already change system settings, the storage-permission flow starts directly;
            // otherwise the write-settings screen comes first, and onActivityResult continues with
            // the same type and row.
            case MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, itemIndex);
                    } else {
                        requestWriteSettingsPermission(1, itemIndex);
                    }
                }

                break;

            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, itemIndex);
                    } else {
                        requestWriteSettingsPermission(2, itemIndex);
                    }
                }

                break;

            case MENU_GROUP_ALARM_SOUND:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, itemIndex);
                    } else {
                        requestWriteSettingsPermission(3, itemIndex);
                    }
                }

                break;

            // Shares the row's listening-to text; a missing playlist or row gives an error toast
            // instead.
            case MENU_GROUP_SHARE:
                if (shareAllowed) {
                    Intent sharingIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            String shareText = buildShareText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, listIndex));
                            }
                            sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {

                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sharingIntent != null) {
                        startActivity(sharingIntent);
                    }
                }

                break;

            // The item must be stored before showDialog, because onPrepareDialog for the progress
            // dialog reads pendingTrackItem to start the lookup.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemIndex);

                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(GETTING_REMOTE_INFO_DIALOG);
                    }
                }
                break;

            case MENU_GROUP_PLAY_NEXT:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemIndex);

                    // Only remote items that are not live streams can be downloaded and then
                    // played.
                    if (audioItem != null && audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
                        // Two PendingIntents are built: one that reloads the playlist from
                        // SAVE_FILENAME, and one that plays the row and carries the first. Each
                        // gets a fresh request code, because extras take no part in PendingIntent
                        // matching; reusing a code could hand back an earlier intent with its old
                        // extras.
                        int requestCode = RequestCodes.next();
                        Playlist tempPlaylist = playlist;
                        // audioPath holds the item title, which is sent as the TITLE extra only
                        // when non-empty.
                        String audioPath = audioItem.title;
                        Intent playbackIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemIndex);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (tempPlaylist != null) {
                            playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                    tempPlaylist.id);
                        }
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.getPrefix());
                        if (audioPath != null && ! audioPath.isEmpty()) {
                            playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", audioPath);
                        }

                        Intent playlistLoadedIntent = Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.createLoadIntent(this, SAVE_FILENAME);

                        PendingIntent playlistLoadedPendingIntent = PendingIntent.getService(this, RequestCodes.next(), playlistLoadedIntent, 0);
                        playbackIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", playlistLoadedPendingIntent);

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playbackIntent, 0);

                        if (pendingIntent != null) {
                            // With the cache service bound, the download is requested directly
                            // with autoplay; otherwise a DOWNLOAD intent to the cache service
                            // carries the same URI and the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            eventName();
                            getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Downloads a remote, non-live row without autoplay, either through the bound cache
            // service or by starting it with a DOWNLOAD intent.
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemIndex);

                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }

                }
                break;

            // Cancelling needs the bound cache service; without it nothing happens.
            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemIndex);

                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both groups simply play the row through playTrack.
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
            case MENU_GROUP_PLAY:
            {
                playTrack(itemIndex);
                eventName();
                getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
            }

            break;

            // Pause and stop are sent only when the service is playing this playlist and
            // the index is valid.
            case MENU_GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isValidIndex(itemIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }

                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isValidIndex(itemIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // If the service is on this playlist and the row is valid, playback stops before the
            // row's cache progress is reset to 0. Otherwise only the progress is reset, and only
            // when the cache service is bound. The rows are redrawn if either happened.
            case MENU_GROUP_COMPLETE_DOWNLOAD:
                if (audioService != null && playlist != null) {
                    boolean completedDownload = false;
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isValidIndex(itemIndex))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        audioService.stopPlayback();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        }
                        completedDownload = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(itemIndex), 0);
                            completedDownload = true;
                        }
                    }

                    if (completedDownload) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the row's cached file through the bound cache service, or by a DELETE intent
            // when it is not bound.
            case MENU_GROUP_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemIndex);

                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI",
                                    audioItem.uri);
                            startService(intent);
                        }
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
        } // switch (groupId)

        // Every listed group reports handled, even when a guard skipped the work; only unknown
        // groups and an id of -1 go to super.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refills the track-info dialog from the trackInfo fields each time it is shown, and for the
     * progress dialog starts the lookup for pendingTrackItem. Each of the artist, album, year,
     * stream-info and description blocks shows its heading, divider and text only when its value
     * is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if ((id == TRACK_INFO_DIALOG) && showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty or missing title shows the no-title string.
                titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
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

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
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

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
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

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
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

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after layout, restoring the offset saved in
                    // onSaveInstanceState, or the 0 set by showTrackInfo.
                    final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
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
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }

        } else if (id == GETTING_REMOTE_INFO_DIALOG) {
            // Chooses the lookup by item: live streams use StreamInfoTask, packaged assets use
            // AssetInfoTask, and other items use RemoteInfoTask. Each callback ends in
            // showTrackInfo, which clears the task and the pending item and swaps the progress
            // dialog for the info dialog.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml skips StreamInfoTask and shows
                    // the item with empty stream info.
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackItem = item;
                        StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info, null);
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty(), null);
                    return;
                }

                pendingTrackItem = item;
                InfoCallback listener = new InfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        showTrackInfo(item, StreamInfo.empty(), info);
                    }
                };
                // Assets are opened under the playlist's folder. For example, folder "audio" and
                // URI "a.mp3" open "audio/a.mp3", while a null or empty folder uses the URI alone.
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    trackInfoTask = assetInfoTask;
                    try {

                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;

                        String assetPath = (folder != null && ! "".equals(folder)) ? folder + "/" + fileName : fileName;
                        AssetFileDescriptor assetFileDescriptor;
                        assetFileDescriptor = getAssets().openFd(assetPath);
                        assetInfoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(GETTING_REMOTE_INFO_DIALOG);
                                    Toast.makeText(Shoutcastradio_1608869384_984f7db5c1.this,
                                            R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }

                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{item.uri});
                return;
            }

            // With no pending item, the progress dialog is closed and an error toast is shown.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(GETTING_REMOTE_INFO_DIALOG);
                        Toast.makeText(Shoutcastradio_1608869384_984f7db5c1.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }

                });
            }
        }
    }

    /**
     * Request codes 1, 2 and 3 map to sound types 1, 2 and 4, the same mapping as
     * requestRingtonePermission; a denied or cancelled request sets nothing. The pending fields
     * are cleared for every code, including those passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 1);
                }

                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 2);
                }

                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 4);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid row, a non-live item and,
     * for ringtones only, telephony, showing a toast and stopping at the first failure. It then
     * asks SetRingtoneService to do the work, passing the item, its folder and the type.
     */
    private void setAsSound(int trackIndex, int type) {
        if (! isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        // Type 1 is the ringtone; notification and alarm sounds are allowed without a phone radio.
        if (! hasTelephony() && type == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Maps sound type 1, 2 or 4 to its display name; any other value throws
     * IllegalArgumentException, so request code 3 must be mapped to 4 before it reaches this
     * method.
     */
    private String soundTypeName(int type) {
        int resId;
        switch (type) {
            case 1: resId = R.string.ringtone; break;
            case 2: resId = R.string.notification_sound; break;
            case 4: resId = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Saves the pending lookup item so onCreate can restore it and treat a track-info dialog as
     * still wanted, and reads the live scroll offset from the info dialog only while it is
     * showing. The title is saved as statusText so onCreate can show it before the service
     * connects.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable(GETTING_ITEM_TRACK_INFO_KEY, pendingTrackItem);
        }

        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_DESCRIPTION_KEY, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Marks that the instance is being carried through a configuration change; onPause resets it
     * to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only expandable playlists refresh here. Depending on the manager's last recorded status, an
     * EXPANDED playlist is rebuilt from resources and a SAVED one is reloaded with a 24-hour max
     * age; any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio service once, registers the three receivers, and refreshes the controls; the
     * refresh does nothing until the service has connected.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackSource = PodcastPreferences.getPlayerType(this);

        // audioBinding covers the gap between bindService and onServiceConnected, so a second
        // onStart, or a playTrack in that gap, does not bind again.
        if (! audioBound && ! audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, Shoutcastradio_1608869384_984f7db5c1.this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // initialize broadcast audioServiceReceiver
        if (audioServiceReceiver == null) {
            // Each receiver is registered only when absent, and onStop unregisters and nulls it,
            // so every start leaves exactly one of each registered.
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }


        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608869384_984f7db5c1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the service connects this returns at once; onServiceConnected repeats it.
        updatePlaybackState();

    }

    /**
     * Saves an expandable playlist unless the manager is busy saving or expanding, cancels the
     * cache pass, unbinds the service, and unregisters every receiver registered in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && ! Shoutcastradio_1608869384_984f7db5c1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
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

        // The cached title and seek bar views are dropped so they are looked up again after the
        // next start.
        titleText = null;
        seekBar = null;

        // Collapses the refresh progress and clears its deferred flag.
        hideRepeatOption();
    }

    /**
     * Ids for the managed dialogs shown with showDialog and removed with removeDialog.
     */
    private static final int TRACK_INFO_DIALOG                      = 2;
    private static final int GETTING_REMOTE_INFO_DIALOG             = 3;
    /**
     * Request code for the write-settings screen, matched in onActivityResult; the
     * storage-permission requests use the sound types 1 to 3 as their codes instead.
     */
    private static final int REQUEST_WRITE_SETTINGS                 = 50;

    /**
     * Group ids written into the per-row context menu; onContextItemSelected switches on them, so
     * each value must stay distinct.
     */
    private static final int MENU_GROUP_RINGTONE                    = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND          = 2;
    private static final int MENU_GROUP_ALARM_SOUND                 = 3;
    private static final int MENU_GROUP_SHARE                       = 4;
    private static final int MENU_GROUP_TRACK_INFO                  = 6;
    private static final int MENU_GROUP_PLAY_NEXT                   = 11;
    private static final int MENU_GROUP_DOWNLOAD                    = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD             = 13;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY           = 14;
    private static final int MENU_GROUP_PLAY                        = 15;
    private static final int MENU_GROUP_PAUSE                       = 16;
    private static final int MENU_GROUP_STOP                        = 17;
    private static final int MENU_GROUP_COMPLETE_DOWNLOAD           = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD             = 19;

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO_KEY              = "ShowingTrackInfo";
    private static final String LAST_BAD_HTML_KEY                   = "LastBad7Html";
    private static final String GETTING_ITEM_TRACK_INFO_KEY         = "GettingTrackInfo";

    private static final String TRACK_TITLE_KEY                     = "TrackInfoTitle";
    private static final String TRACK_ALBUM_KEY                     = "TrackInfoAlbum";
    private static final String TRACK_ARTIST_KEY                    = "TrackInfoArtist";
    private static final String TRACK_YEAR_KEY                      = "TrackInfoYear";
    private static final String TRACK_SHOUTCAST_KEY                 = "TrackInfoShoutcast";
    private static final String TRACK_DESCRIPTION_KEY               = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_KEY              = "TrackInfoScrollY";

    private static final String STATUS_TEXT_KEY                     = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY             = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY          = "PlaylistIsExpandable";

    /**
     * Intent extra holding the row to autoplay when this screen opens.
     */
    private static final String AUTO_PLAY_TRACK_KEY                 = "AutoPlayTrack";

    /**
     * Name of the preferences file opened by getAudioPreferences for the shuffle and repeat modes.
     */
    private static final String PREFERENCES_FILE                    = "com.brivatro.biblie.reina.valera1960.AudioActivity";

    /**
     * Keys in the activity's own preferences file, written by saveScrollPosition and read by
     * restoreScrollPosition.
     */
    private static final String PREF_KEY_LIST_INDEX                 = "listIndex";
    private static final String PREF_KEY_PLAYER_STATE	            = "playerState";
    private static final String PREF_KEY_CURRENT_TRACK              = "currentTrack";

    /**
     * Keys in the audio preferences file; the values are enum names written by setShuffleMode and
     * setRepeatMode.
     */
    private static final String PREF_KEY_SHUFFLE_MODE               = "PLAYLIST_MODE";
    private static final String PREF_KEY_REPEAT_MODE                = "REPEAT_MODE";

    /**
     * On connect, the cache service selects the index file first and then merges this screen's
     * cache file.
     */
    private static final String AUDIO_CACHE_INDEX_FILE              = "audio_cache.dat";
    private static final String AUDIO_CACHE                         = "Shoutcastradio_1608869384_984f7db5c1_cache.dat";

    private int themeColor;
    /**
     * Last title set through setTitleText, kept even when no view exists.
     */
    private String statusText;

    /**
     * Set when the audio connection is made and cleared in onDestroy; a disconnect clears only
     * audioBound and keeps this reference.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;

    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track-info dialog, created in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset and texts shown in the track-info dialog, filled by fillTrackInfo or restored
     * from saved state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Row whose info is being fetched; non-null while a lookup is running, and saved and restored
     * across recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI that isNewBadHtml compares against, restored from saved state; volatile makes a write
     * from any thread visible to the main thread.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a playlist that needs expansion. It decides between
     * loading and building in onCreate, and whether onStop saves and onRestart refreshes.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainedInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /** The refresh item */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the refresh item existed.
     */
    private boolean startProgressWhenReady;

    /** True to show the refresh option state */
    private boolean needRefreshAction;

    /**
     * True while the track-info dialog is open or about to open; onPrepareDialog fills the dialog
     * only when it is set.
     */
    boolean showingTrackInfo;

    /**
     * Playlist shown in the list. onServiceConnected may replace it with the service's matching
     * playlist object, so both share one current index and state.
     */
    private Playlist playlist;
    private PlaylistLoader trackInfoAdapter;

    // used to set all the resources once the playlist has been loaded or expanded
    private static final String playlist_key = "Shoutcastradio_1608869384_984f7db5c1/" + "radio_playlist_106";

    // set up SeekBar and timer
    private SeekBar seekBar;
    /**
     * Views cached by their setters; titleText is cleared in onStop and playTrack, and seekBar in
     * onStop.
     */
    private TextView timeText;
    private TextView titleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Theme id resolved in onCreate, used only for the fallback share text.
     */
    int listIndex = -1;
    /**
     * Sound type and row waiting on a permission answer; -1 means no request is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;

    /**
     * Replaced in onStart with the player type read from PodcastPreferences.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    private Toast toast = null;

    private int playColor = 0xdfffffff; // almost white, only a little grey
    private int accentColor = 0xdfffffff; // almost white, only a little grey

    /**
     * audioBound is true from onServiceConnected until unbinding or disconnection; audioBinding is
     * set when bindService is called and cleared in onStop together with audioBound.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;

    /**
     * Decide which per-row menu entries appear and whether their actions run; with these values
     * only share is enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Keeps the share action in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean shareMenuVisible = true;

    /**
     * Current phase of the blink: each tick shows the time text when true, hides it when false,
     * then flips the value.
     */
    private boolean hideToggleState = false;

    /**
     * Created with the activity on the main thread, so posted runnables such as showTrackInfo's
     * run on the UI thread even when called from a background callback.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    private int autoPlayTrack = -1;

    /**
     * Connection for the audio service. On connect it refreshes the controls and resumes the
     * paused blink, then syncs playlists: an empty or missing service playlist gets this one,
     * while a matching one replaces this screen's playlist object, in the adapter too. Finally,
     * any requested autoplay runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to our service, cast the IBinder and get the service object.
            ServiceBinder binder = (ServiceBinder) service;
            // The binder exposes the service through serviceRef. A null result leaves audioService
            // null, and the playlist sync below is then skipped.
            audioService = (AudioService) binder.serviceRef.get();
            audioBound = true;

            updatePlaybackState();

            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }

            if (playlist != null && audioService != null) {

                Playlist cp = audioService.getPlaylist();
                // For example, a service with no playlist, or with one of size 0, gets this
                // screen's playlist, while a service still holding a different non-empty playlist
                // keeps it.
                if (cp == null || cp.size() == 0) {
                    // mirror our playlist in the audio service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(cp)) {
                    playlist = cp;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(cp);
                    }
                }

                // Same rule as setupAdapter: the requested row plays only when the service is
                // stopped, or paused on another playlist, and the request is consumed either way.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // autoplay the playlist after it is loaded
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        // Only the bound flag is cleared; the service reference stays until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
        }
    };

    /**
     * Connection for the audio cache service. The index file is selected before this screen's
     * cache file is merged into it; a disconnect clears the bound flag and trackInfoAdapter.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to our service, cast the IBinder and get the
            // service object:
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.select(AUDIO_CACHE_INDEX_FILE);
            audioCacheService
                    .mergeFile(AUDIO_CACHE);
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            trackInfoAdapter = null;
        }
    };

    /**
     * Starts the time-text blink timer used while paused.
     */
    private void startBlink() {
        if (hideHandler != null) {
            hideHandler.start();
        }
    }

    /**
     * Stops the blink and forces the time text visible, so a tick that hid it cannot leave it
     * hidden; without a time text view nothing happens.
     */
    private void resetBlink() {
        if (hideHandler != null && timeText != null) {
            hideHandler.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick flips the time text between visible and invisible; because the phase starts at
     * false, the first tick hides it.
     */
    private BlinkTimer hideHandler = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeText != null) {
                timeText.setVisibility(hideToggleState ? View.VISIBLE : View.INVISIBLE);
                hideToggleState = !hideToggleState;
            }
        }
    });

    /**
     * Zeroes the seek bar, looking it up on first use, and resets the time text to "0:00".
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
     * Each run copies the service position into the seek bar and the time text, then reposts
     * itself one second later while the service is playing, so the ticker stops by itself on pause
     * or stop. It reposts on the seek bar when one exists and on the time text otherwise.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {

                if (seekBar != null) {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        String timeText = TimeFormatter.format(progress);
                        setTimeText(timeText);
                    } else {
                        // -1 is written into the seek bar as it is, while the text shows "0:00".
                        seekBar.setProgress(progress);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        String timeText = TimeFormatter.format(progress);
                        setTimeText(timeText);
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeText.postDelayed(progressRunnable, 1000L);
                    }
                }

            }
        }

    };

    /**
     * The pause button shows only while this screen's playlist is playing, and the play button
     * shows otherwise. For example, while the service plays another playlist, play is visible and
     * pause is hidden.
     */
    private void updatePlayPauseButtons(boolean playing) {

        boolean playingThisPlaylist = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the scroll position and track state on every pause, and clears the
     * configuration-change flag.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveScrollPosition();

        retainedInstance = false;
    }

    /**
     * The type string, also the source of eventName's "radio_event".
     */
    @Override
    protected final String getActivityType() {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608869384_984f7db5c1_activity_title);
    }

    /**
     * Asks the shared helper whether ads are enabled, passing "none".
     */
    @Override
    protected final boolean shouldShowAds() {
		return sActivityHelper.isEnabled(this, "none");
    }

    /**
     * The layout must provide the views this class looks up, such as the recycler, the music
     * controls stub and the content-ad container.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the base class loads its ads, the content ad is reloaded into the same container used
     * in onCreate.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The grant is read from canWriteSettings rather than from resultCode. If it is
            // granted and a request is pending, the storage-permission step continues with the
            // same type and row; otherwise the pending request is dropped.
            case REQUEST_WRITE_SETTINGS:
                // make sure we got the permission
                boolean granted = canWriteSettings();
                if (granted) {
                    if (pendingRequestCode != -1 && pendingRequestIndex != -1) {
                        requestRingtonePermission(pendingRequestCode, pendingRequestIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRequestIndex = -1;
                }

                break;

            default:
                break;
        } // switch on activity result

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
