/*
 * Runs an Android screen that lists radio tracks in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for downloads, and turns buttons, options-menu items and
 * per-track context-menu items into service intents or direct service calls. The playlist comes
 * from the companion PlaylistManager service, which either loads a saved JSON file or expands the
 * playlist from resource arrays. The result arrives as a local broadcast; PlaylistManagerReceiver
 * then replaces the playlist field and reconciles it with the playlist the audio service holds.
 * Playback changes flow back through AudioServiceReceiver, which updates the title, the elapsed
 * time, the play and pause buttons and the list rows. The playlist, audioService and the pending
 * ringtone fields are shared by all these paths. Receivers and the audio binding are set up in
 * onStart and released in onStop, and the track-info dialog fields survive recreation through the
 * saved instance state.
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

public class Shoutcastradio_1608870148_bce4fd868f extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Static, so every instance of this activity shares it; shouldShowAds asks it whether ads are
     * on, passing the key "none".
     */
    private static AndromoActivity.AdHelper adSettings = new AndromoActivity.AdHelper();
    /**
     * Last background colour applied to the music controls; applyColors keeps the previous value
     * when it is given -1.
     */
    private int backgroundColor;
    /**
     * Text most recently passed to setTrackTitle. It is saved under "StatusText" and restored in
     * onCreate, and the Stopped and now-playing handlers compare it with the no_track string to
     * decide whether the title should be blanked.
     */
    private String statusText;
    /**
     * Set only by audioConnection when the bind completes and cleared in onDestroy, so it is null
     * before the first connection and every use checks it first.
     */
    private AudioService audioService;
    /**
     * Registered in onStart only while null and unregistered and nulled again in onStop, so null
     * also means "not registered"; ringtoneReceiver and playlistManagerReceiver follow the same
     * pattern.
     */
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Filled in by cacheConnection. While it is null, the download and delete context actions fall
     * back to starting AudioCacheService with an intent, and actions that need an answer from the
     * cache are skipped.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Obtained in onCreate; all three receivers are registered through it, so they receive only
     * broadcasts sent inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache reconciliation; onStop cancels it so it stops walking the playlist once the
     * screen is no longer visible.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the track-info dialog (id 2). onCreateDialog creates it, and onPrepareDialog
     * and onSaveInstanceState look up its child views.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState while the
     * dialog is showing, restored by a posted scrollTo in onPrepareDialog, and reset to 0 whenever
     * fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings fill the sections of dialog 2; a section whose string is null or empty
     * is hidden rather than shown blank.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Non-null means a fetch is in progress; it is saved as
     * the parcelable "GettingTrackInfo" so that onCreate can treat the info dialog as pending
     * after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch behind the progress dialog (id 3); it is cancelled when that dialog is
     * cancelled or the activity is destroyed, and cleared when results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose stream-info fetch returned null. onPrepareDialog skips a
     * network query for that uri and shows the dialog with empty stream info. It is saved as
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need expanding by the playlist manager. It decides
     * whether onCreate loads through the manager or builds the playlist in place, whether onStop
     * saves the playlist, and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once the service and list are ready; both consumers clear it so
     * autoplay happens at most once.
     */
    private boolean autoPlayFirst;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item. It is non-null only after onCreateOptionsMenu has kept the refresh item
     * (needRefreshAction true); the refresh animation expands and collapses it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh-animation request made before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should show track info; the dialog's OK and cancel callbacks clear it.
     */
    boolean showingTrackInfo;
    /**
     * The list the activity displays. It may be the very object held by the audio service after
     * onServiceConnected adopts the service's playlist, so mode changes on it reach both.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaylistLoader pendingAction;
    /**
     * Looked up lazily in the Stopped branch and nulled in onStop; the progress and position paths
     * use it only when present.
     */
    private SeekBar seekBar;
    /**
     * Lazily found views cached after the first lookup; trackTitleView is nulled by playTrack and
     * onStop so the next refresh looks it up again and rewrites the title.
     */
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate asks ThemeHelper for an id; the share paths turn it into a fallback name
     * via ThemeHelper.getThemeName.
     */
    int playerType;
    /**
     * A sound request parked while permission dialogs run: the type is 1 ringtone, 2 notification
     * or 3 alarm, as in the context-menu groups, and -1 in both fields means nothing is pending.
     * The type also serves as the storage-permission request code.
     */
    private int pendingRingtoneType;
    private int pendingTrackIndex;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType;
    /**
     * One Toast reused by showToast, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    private Toast toast;
    /**
     * Tint for the control icons and texts; applyToolbarTheme overwrites the constructor default.
     */
    private int toolbarColor;
    private int toolbarAccentColor;
    /**
     * serviceBound becomes true only in onServiceConnected. serviceBindRequested covers the gap
     * between bindService and the connection, so onStart and playTrack do not bind twice.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * Feature switches for the context and options menus, fixed in the constructor: only share is
     * enabled there.
     */
    private boolean supportsRingtone;
    private boolean supportsNotificationSound;
    private boolean supportsAlarmSound;
    private boolean supportsShare;
    private boolean showShareMenu;
    /**
     * Current phase of the pause blink; each blinkTimer tick shows or hides the elapsed time and
     * flips this flag.
     */
    private boolean titleVisible;
    /**
     * Created in the constructor, so posted runnables run on the thread that built the activity;
     * task callbacks post dialog work through it.
     */
    private final Handler handler;
    private int lastRotation;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is reset
     * to -1 after the first autoplay attempt.
     */
    private int autoPlayTrack;
    /**
     * Receives the AudioService binder; its connect callback also reconciles playlists and
     * performs pending autoplay.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private BlinkTimer blinkTimer;
    /**
     * Self-rescheduling runnable that refreshes the elapsed time (and seek bar) once a second
     * while the service reports playing.
     */
    private Runnable progressUpdater;

    /**
     * Adapter callback for a tapped row; negative indexes, which the adapter may report for no
     * position, are ignored, otherwise the track is played.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);
        eventName();
        getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
    }

    /**
     * A background of -1 leaves both the stored colour and the controls untouched; the foreground
     * goes to applyToolbarTheme either way, where -1 means "take it from the toolbar theme".
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.backgroundColor);
            }
        }

        applyToolbarTheme(foregroundColor);
    }

    // Context menu groups: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info.
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            // Without an item there is no title to show, so the generic header is used and no
            // track-info entry is offered.
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (supportsRingtone && hasTelephony()) {
                contextMenu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (supportsNotificationSound) {
                contextMenu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (supportsAlarmSound) {
                contextMenu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (supportsShare) {
                contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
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

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adSettings.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Only acts when the service is bound and holds this activity's playlist. The title is
     * rewritten from the service's now-playing text only when trackTitleView was reset, as
     * playTrack and onStop do. A position of -1 is shown as "0:00". While playing it schedules
     * progressUpdater one second later, which keeps rescheduling itself.
     */
    private void refreshPlayerUi() {
        if (this.audioService == null || !this.isCurrentPlaylistPlaying()) {
            return;
        }

        if (this.audioService.hasTrack()) {
            if (this.trackTitleView == null) {
                this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int currentPosition = this.audioService.getPosition();
            // -1 is treated as "no position yet" rather than formatted.
            this.setTimeText(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
            if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
            }
        } else {
            this.setTimeText("0:00");
        }

        // Runs on both branches so the buttons match the service even when no track is loaded.
        this.updatePlayPauseButtons(this.audioService.isPlaying());
    }

    /**
     * The intent carries only the file name; the Playlist object itself is handed over through the
     * manager's static current-playlist slot, which must be set before the service starts handling
     * SAVE.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608870148_bce4fd868f_playlist.json");
        Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, then appends the
     * uri for remote items. For example, title "Song", album "Live", no artist and year "1999"
     * give "Song (Live, 1999)", plus " " and the uri if remote. With no title the uri alone is
     * used, and a null item gives an empty subject. The result is always wrapped in the
     * listening_to string.
     */
    private String buildShareText(AudioItem audioItem) {
        String shareSubject = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // Remote items also get their uri so the recipient can open the stream; local
                // items are described by text only.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioItem.uri;
                }

                shareSubject = title;
            } else {
                String audioUri = audioItem.uri;
                if (audioUri != null && audioUri.length() > 0) {
                    shareSubject = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, shareSubject);
    }

    /**
     * Asks the playlist manager to read the saved JSON file. onCreate and onRestart pass 86400000
     * ms, which is one day; onCreate passes 0 when the track-info dialog is pending. The answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608870148_bce4fd868f_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Called from stream-info callbacks and after a failed asset open. It clears the fetch state
     * at once, so the fetch counts as finished, and posts the UI work through the handler. The
     * posted work removes the progress dialog 3, fills the trackInfo fields and shows dialog 2.
     */
    void showTrackInfoDialog(final AudioItem audioItem, final StreamInfo streamInfo) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1608870148_bce4fd868f.this.removeDialog(3);
                    String shoutcast;
                    // A null result or the shared empty StreamInfo both mean "no stream data": the
                    // title stays the item title and the stream section is blanked, so
                    // onPrepareDialog hides it.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        String songTitle = streamInfo.getSongTitle();
                        // A non-empty song title is placed under the station title after one blank
                        // line, for example the item title, then an empty line, then the song
                        // title.
                        Shoutcastradio_1608870148_bce4fd868f.this.trackInfoTitle = songTitle.length() > 0 ? audioItem.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : audioItem.title;
                        int status = streamInfo.status;
                        StringBuilder sb = new StringBuilder();
                        // A status of 0 counts as offline and any other value as online; listener
                        // counts and bitrate follow, one per line.
                        sb.append(getString(status != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_peak_listeners, streamInfo.peakListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_max_listeners, streamInfo.maxListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_bitrate, streamInfo.bitrate));
                        shoutcast = sb.toString();
                    } else {
                        Shoutcastradio_1608870148_bce4fd868f.this.trackInfoTitle = audioItem.title;
                        shoutcast = "";
                    }

                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared here because these fields may still hold
                    // values from an earlier file-track dialog, and onPrepareDialog hides the
                    // emptied sections.
                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoArtist = "";
                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoAlbum = "";
                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoYear = "";
                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoDescription = audioItem.description;
                    Shoutcastradio_1608870148_bce4fd868f.this.trackInfoScrollY = 0;
                    Shoutcastradio_1608870148_bce4fd868f.this.showingTrackInfo = true;
                    Shoutcastradio_1608870148_bce4fd868f.this.showDialog(2);
                    Shoutcastradio_1608870148_bce4fd868f.this.differsFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle mode on the activity's playlist and on the service's playlist, which may be
     * the same object, and persists the enum name under PLAYLIST_MODE in the shared preferences
     * from getPrefs. The toast appears only for a non-empty message, so the options-menu paths,
     * which pass null, change the mode silently.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        Playlist audioServicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Same pattern as setPlaylistMode for repeat: the service gets the mode through setRepeatMode,
     * the local playlist gets the field directly, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * The positive and negative buttons share one listener, which tells them apart by the button
     * constant; dismissing with back or outside goes to the cancel listener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, onClickListener).setNegativeButton(android.R.string.no, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible per call once both buttons exist. Pause shows only
     * when playback is on and the service holds this activity's playlist, so another screen's
     * playback leaves play showing here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPlaying = playing && this.isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null uri, so a null value never triggers a stream-info fetch.
     */
    private boolean differsFromLastBad(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Records the request first, because the permission callbacks only get a request code. Without
     * storage permission (a check result other than 0, PERMISSION_GRANTED) it either explains and
     * then asks, or asks at once. The type 1, 2 or 3 doubles as the request code for
     * onRequestPermissionsResult. With permission it applies the sound immediately and clears the
     * pending request.
     */
    private void setRingtoneWithPermission(final int ringtoneType, final int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(Shoutcastradio_1608870148_bce4fd868f.this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1608870148_bce4fd868f.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int button) {
                        // On the positive button the pending fields stay set, because the permission
                        // result still needs them.
                        switch (button) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1608870148_bce4fd868f.this, new String[]{
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                }, pendingRingtoneType);
                                return;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }

            // The answer arrives in onRequestPermissionsResult, which reads pendingTrackIndex
            // because the request code carries only the type.
            ActivityCompat.requestPermissions(Shoutcastradio_1608870148_bce4fd868f.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
        } else {
            // Menu type 3 (alarm) becomes sound type 4 here; types 1 and 2 pass unchanged,
            // matching the cases soundTypeName accepts.
            switch (ringtoneType) {
                case 1:
                    setTrackAsSound(trackIndex, 1);
                    break;
                case 2:
                    setTrackAsSound(trackIndex, 2);
                    break;
                case 3:
                    setTrackAsSound(trackIndex, 4);
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Null or empty messages are dropped; the single Toast is created with empty text once and
     * then retitled for each message.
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
     * A colour of -1 means resolve the toolbar theme attribute and read its colour; if the
     * attribute does not resolve, the previous toolbarColor stays. The accent starts as
     * toolbarColor and is replaced by the theme's value when one exists. The play, pause and stop
     * icons are tinted with SRC_IN, so only their shapes take the colour, and the title and time
     * texts are recoloured.
     */
    private void applyToolbarTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                this.toolbarColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            this.toolbarColor = color;
        }

        this.toolbarAccentColor = this.toolbarColor;
        int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.toolbarAccentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, themeResId), this.toolbarColor);
        }

        ImageView buttonIcon = (ImageView) this.findViewById(R.id.play);
        if (buttonIcon != null) {
            buttonIcon.setColorFilter(this.toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        buttonIcon = (ImageView) this.findViewById(R.id.pause);
        if (buttonIcon != null) {
            buttonIcon.setColorFilter(this.toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        buttonIcon = (ImageView) this.findViewById(R.id.stop);
        if (buttonIcon != null) {
            buttonIcon.setColorFilter(this.toolbarColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }

        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.toolbarColor);
        }
    }

    /**
     * Parks the request, then offers the system write-settings screen for this package. Request
     * code 50 returns to onActivityResult, which continues with the storage permission only if
     * writing settings is now allowed. Declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1608870148_bce4fd868f.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608870148_bce4fd868f.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        Shoutcastradio_1608870148_bce4fd868f.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1608870148_bce4fd868f.this.pendingRingtoneType = -1;
                        Shoutcastradio_1608870148_bce4fd868f.this.pendingTrackIndex = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1608870148_bce4fd868f.this.pendingRingtoneType = -1;
                Shoutcastradio_1608870148_bce4fd868f.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the time view up once and silently skips the update if the layout has none.
     */
    private void setTimeText(String timeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeText);
        }
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and sends the play action with
     * the track index. The item is read from the adapter, so the list must already have one; with
     * no adapter item or no service nothing is sent. trackTitleView is nulled so the next
     * refreshPlayerUi rewrites the title. If not yet bound, the same intent is bound so the
     * connection callback can refresh the UI.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // The activity always marks the service with player type 3 before asking it to play.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1608870148_bce4fd868f.this, audioService.getClass());
            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                // Binding with the play intent itself means the service is running and bound in
                // one step; the connect callback then calls refreshPlayerUi.
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid item, not a live stream, and,
     * for a ringtone (type 1), a phone radio; each failure shows its own long toast and stops.
     * Only when all pass does it start SetRingtoneService with the item, the playlist folder and
     * the type (1, 2 or 4).
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (isStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            if (audioItem.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }

            // Notification and alarm sounds are still allowed on devices without telephony; only
            // type 1 is blocked.
            if (!hasTelephony() && type == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always stores the text in statusText, even when the view is missing, so it can be saved and
     * restored later.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Accepts only the sound types used by setTrackAsSound; any other value, including the menu's
     * alarm group 3, throws IllegalArgumentException.
     */
    private String soundTypeName(int soundType) {
        int soundTypeResourceId;
        switch (soundType) {
            case 1:
                soundTypeResourceId = R.string.ringtone;
                break;
            case 2:
                soundTypeResourceId = R.string.notification_sound;
                break;
            case 4:
                soundTypeResourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return this.getString(soundTypeResourceId);
    }

    /**
     * Lowercases the activity type, giving "radio_event".
     */
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A skeleton
     * playlist carrying the path, automatic expansion, the current shuffle mode, repeat OFF and
     * this class's name is placed in the manager's static slot before the service starts. The
     * intent also carries the array ids and requests a save after expanding. The manager answers
     * with PLAYLIST_EXPANDED or ERROR, both of which stop the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent playlistManagerIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(Shoutcastradio_1608870148_bce4fd868f.this);
        playlistExpander.path = "Shoutcastradio_1608870148_bce4fd868f/radio_playlist_130";
        playlistExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = Shoutcastradio_1608870148_bce4fd868f.this.getClass().getName();
        Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608870148_bce4fd868f_track_files);
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608870148_bce4fd868f_track_titles);
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608870148_bce4fd868f_track_descriptions);
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608870148_bce4fd868f_track_types);
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608870148_bce4fd868f_playlist.json");
        playlistManagerIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistManagerIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll position. Autoplay happens once: a requested track, or else track 0 when
     * autoPlayFirst is set. It plays when the service is stopped, or paused on a different
     * playlist, because && binds tighter than ||. The flags are cleared either way.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608870148_bce4fd868f);
            recyclerView.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            boolean samePlaylist;
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.matches(audioService.getPlaylist());
                // Example: autoPlayTrack 2 with the service paused on this same playlist does not
                // play; with the service stopped it plays track 2.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }

                autoPlayFirst = false;
            }
        }
    }

    /**
     * A preferences file named after AudioActivity, distinct from the activity-private
     * getPreferences store used for the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Takes the mode from the activity's playlist first, then from the bound service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1 from the layout
     * manager). With a playlist it also stores the playback state name and current index. Nothing
     * is written before the layout manager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * Despite the name, true whenever the service holds a playlist matching this activity's,
     * whatever its playback state; many UI paths use it to ignore another screen's playback.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before Android M, apps could write system settings without asking, so this is true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as "has telephony"; only an explicit PHONE_TYPE_NONE
     * blocks ringtone actions.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares with the "mounted" state string from Environment.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Before the options menu is built there is no item to expand, so the request is remembered
     * and onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a menu built later will not start a stale animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    // Brings the service's playlist in line with a newly loaded or expanded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or one whose item differs from what the service is playing,
                    // cannot be trusted, so the position is found by content instead.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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

                    // An index that is -1 or out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                startService(intent);
                eventName();
                getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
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
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist the cycle
            // starts from OFF, so the next mode is ONE_TRACK.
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
        }
    }

    // Groups 11-19 are download, playback and cache actions on a single track.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        // Each sound group is ignored unless its feature flag is on; the group number 1, 2 or 3 is
        // passed as the pending type.
        switch (groupId) {
            case 1:
                if (supportsRingtone) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (supportsNotificationSound) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (supportsAlarmSound) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (supportsShare) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = buildShareText(audioItem);
                            // Falls back to a "listening to" line with the theme name when the
                            // built text is empty.
                            String text = shareText.length() == 0
                                    ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.playerType)) : shareText;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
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
            // Downloads the track and starts playback when the download finishes. The play intent
            // names the track, player type, playlist id and manager prefix, plus a PendingIntent
            // that starts the manager's load of the saved JSON file. All of it is wrapped in a
            // PendingIntent for the cache service. Live streams and non-downloadable items are
            // ignored.
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Android treats PendingIntents with the same request code and equal
                        // intents as one, without comparing extras. Taking a request code from
                        // RequestCodes.next for each PendingIntent keeps them apart as long as the
                        // codes differ.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1608870148_bce4fd868f_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // With the cache service bound it is called directly; otherwise a DOWNLOAD
                        // intent starts it with the same uri, autoplay flag and PendingIntent.
                        if (autoplayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download with no autoplay: a direct call when the cache service is bound, else
            // a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it the action does nothing.
            case 13:
                if (this.playlist != null && audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                eventName();
                getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
                break;
            // Pause (16) and stop (17) only act when the chosen row is the current track of the
            // playlist the service is playing, so acting on another row has no effect.
            case 16:
                if (audioService != null && this.playlist != null
                        && this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && this.playlist != null
                        && this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resets the stored progress of the track to 0. If it is the current track of the
            // active playlist, playback is stopped first. The rows are redrawn only when something
            // changed, which for a non-current track requires the bound cache service.
            case 18:
                if (audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file for the track: a direct call when the cache service is
            // bound, else a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
        // The controls stub is filled with radio_controls. setInflatedId(View.NO_ID)
        // keeps the id given in that layout on the inflated root.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The stub is replaced by radio_controls; if inflation gives no view the stub is
            // hidden instead.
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows have a fixed size here, so RecyclerView can skip re-measuring itself when the
        // adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (playerType == -1) {
            playerType = ThemeHelper.getThemeId(this);
        }
        boolean trackInfoPending;
        // The info dialog counts as pending if it was showing or if a fetch item was saved; that
        // later chooses a load age of 0 instead of a day.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        if (!Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.isWorking(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1608870148_bce4fd868f_track_types,
                    R.array.Shoutcastradio_1608870148_bce4fd868f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The first argument is 86400000 ms (one day) unless the info dialog is pending,
                // in which case it is 0.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is assembled directly from the track files, titles,
                // descriptions and types arrays, so no manager round trip or refresh action is
                // needed.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.path = "Shoutcastradio_1608870148_bce4fd868f/radio_playlist_130";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.addTracks(this,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_files,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_titles,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_descriptions,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_types);
                loadedExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                loadedExpander.shuffleMode = getPlaylistMode();
                loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
                loadedExpander.ownerClassName = getClass().getName();
                playlist = loadedExpander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; after recreation the values restored from
                // the bundle are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_types,
                        R.array.Shoutcastradio_1608870148_bce4fd868f_track_files);
            }
            if (Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // 3 is the value of AudioManager.STREAM_MUSIC, so the hardware volume keys control media
        // volume on this screen.
        setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 makes applyToolbarTheme read the colour from the toolbar theme attribute.
        applyToolbarTheme(-1);
    }

    // Dialog 2 shows the track info, dialog 3 is the progress shown while it is fetched.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int button) {
                        Shoutcastradio_1608870148_bce4fd868f.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1608870148_bce4fd868f.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog with no fetch running leaves the dialog
                        // managed and the state as it was.
                        if (Shoutcastradio_1608870148_bce4fd868f.this.trackInfoTask != null) {
                            Shoutcastradio_1608870148_bce4fd868f.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1608870148_bce4fd868f.this.trackInfoTask = null;
                            Shoutcastradio_1608870148_bce4fd868f.this.trackInfoItem = null;
                            Shoutcastradio_1608870148_bce4fd868f.this.removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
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
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Saved first so that refreshList, which runs when the expanded playlist arrives,
                // can scroll back to the same row.
                saveListPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1608870148_bce4fd868f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Each repeat item is handled only with a playlist; without one it falls through
                // to super.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(playlist.getCurrentItem());
                }
                String text = shareText.length() == 0
                        ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.playerType)) : shareText;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title string instead of a blank line.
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
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // scrollTo is posted because the new text has not been laid out yet;
                            // scrolling immediately would be clamped to the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1608870148_bce4fd868f.this.trackInfoScrollY);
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
            }
        } else if (id == 3) {
            // Live streams query stream info unless their uri last failed, in which case dialog 2
            // opens with empty stream data. Assets are read from an opened file descriptor, and
            // other tracks through RemoteInfoTask with the uri. With no item the progress dialog
            // is removed and an error toast shown.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (differsFromLastBad(item.uri)) {
                        this.trackInfoItem = item;
                        StreamInfoTask shoutcastTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                // A null result marks this uri as bad, so the next request for it
                                // skips the query.
                                if (streamInfo == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfoDialog(item, streamInfo);
                            }
                        });
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfoDialog(item, StreamInfo.empty());
                    return;
                }
                this.trackInfoItem = item;
                TrackInfoTask.Listener trackInfoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String artist, final String album, final String year) {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    // A missing or empty title from the file falls back to the
                                    // playlist item's title.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String audioFolder = playlist != null ? playlist.folder : null;
                        // Assets sit under the playlist folder when it is set and non-empty, for
                        // example folder "a" and uri "b.mp3" give "a/b.mp3"; otherwise the uri is
                        // used as the asset path.
                        String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfoDialog(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask urlTask = new RemoteInfoTask(trackInfoListener);
                trackInfoTask = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                        Toast.makeText(Shoutcastradio_1608870148_bce4fd868f.this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAsSound(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.getStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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

    @Override
    public void onStart() {
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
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
     * Sets the defaults the rest of the class relies on: -1 for "none" in the player type, pending
     * request, rotation and autoplay fields, and share as the only enabled context feature. It
     * also creates the handler, both service connections, the blink timer and the progress
     * runnable.
     */
    public Shoutcastradio_1608870148_bce4fd868f() {
        this.playerType = -1;
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
        this.streamType = PlayerType.STREAM;
        this.toast = null;
        this.toolbarColor = -536870913;
        this.toolbarAccentColor = -536870913;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.supportsRingtone = false;
        this.supportsNotificationSound = false;
        this.supportsAlarmSound = false;
        this.supportsShare = true;
        this.showShareMenu = true;
        this.titleVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;

        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                serviceBound = true;

                refreshPlayerUi();
                if (audioService != null && isCurrentPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }

                // Adopt the service's playlist when it matches ours, otherwise hand ours to the service.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // The service's playlist is adopted rather than ours because it carries the
                    // live current index and playback state.
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.matches(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }

                    if (Shoutcastradio_1608870148_bce4fd868f.this.autoPlayTrack >= 0) {
                        // Plays the requested track only when the service is stopped, or paused on
                        // a different playlist; && binds tighter than ||.
                        if (Shoutcastradio_1608870148_bce4fd868f.this.audioService.isStopped() || (Shoutcastradio_1608870148_bce4fd868f.this.audioService.isPaused() && !Shoutcastradio_1608870148_bce4fd868f.this.playlist.matches(Shoutcastradio_1608870148_bce4fd868f.this.audioService.getPlaylist()))) {
                            Shoutcastradio_1608870148_bce4fd868f.this.playTrack(Shoutcastradio_1608870148_bce4fd868f.this.autoPlayTrack);
                        }
                        Shoutcastradio_1608870148_bce4fd868f.this.autoPlayTrack = -1;
                        Shoutcastradio_1608870148_bce4fd868f.this.autoPlayFirst = false;
                    } else if (Shoutcastradio_1608870148_bce4fd868f.this.autoPlayFirst) {
                        Shoutcastradio_1608870148_bce4fd868f.this.playTrack(0);
                        Shoutcastradio_1608870148_bce4fd868f.this.autoPlayFirst = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                serviceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                cacheBound = true;
                audioCacheService.select("audio_cache.dat");
                audioCacheService.mergeFile("Shoutcastradio_1608870148_bce4fd868f_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // Dropping pendingAction here means work queued for the cache service does not run
                // against a service that went away.
                cacheBound = false;
                pendingAction = null;
            }
        };

        // Blinks the elapsed time while playback is paused.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (timeCurrentView != null) {
                    if (titleVisible) {
                        timeCurrentView.setVisibility(View.VISIBLE);
                    } else {
                        timeCurrentView.setVisibility(View.INVISIBLE);
                    }

                    titleVisible = !titleVisible;
                }
            }
        });

        // Shows the position while the service exists; -1 resets the display to "0:00". It reposts
        // itself one second later only while isPlaying is true, using the seek bar's queue when
        // the seek bar exists and the time view's otherwise, so pausing or stopping ends the loop.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int position = audioService.getPosition();
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setTimeText("0:00");
                        }

                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000L);
                        }
                    } else {
                        int position = audioService.getPosition();
                        if (position != -1) {
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            setTimeText("0:00");
                        }

                        if (audioService.isPlaying()) {
                            timeCurrentView.postDelayed(progressUpdater, 1000L);
                        }
                    }
                }
            }
        };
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

    /**
     * Applies the manager's results: LOADED and EXPANDED adopt the manager's current playlist,
     * NOT_LOADED falls back to expanding from resources, and ERROR stops the refresh animation
     * when the status is ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when a service exists and
                // either has no playlist or holds one matching the old playlist, meaning the
                // service was following this screen and should follow the new list too.
                boolean attachToService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the assignment below, so the new playlist keeps the old playlist's
                // shuffle mode while repeat is reset to OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist currentPlaylist = Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist = currentPlaylist;
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1608870148_bce4fd868f.this.playlist);
                    refreshList();
                    // Loaded playlists are written back at once; expanded ones are not saved here
                    // because the expand request already asked the manager to save after
                    // expanding.
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayerUi();
                    // Restarts the blink when the service is paused on this playlist, since the
                    // new playlist object may have just been handed over.
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean attachToService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist currentPlaylist = Shoutcastradio_1608870148_bce4fd868f_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist = currentPlaylist;
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1608870148_bce4fd868f.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1608870148_bce4fd868f.this.playlist);
                    refreshList();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            } else if (!"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870148_bce4fd868f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra is parsed by enum name; an unknown name makes valueOf throw
                    // IllegalArgumentException.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this activity's playlist, so playback
     * from another screen never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra is parsed by enum name; a missing extra (null) or an unknown
                // name makes valueOf throw.
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // A new track is starting: the title comes from the service, pause is shown,
                    // blinking stops with the time left visible, and the position resets to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;
                    case Playing:
                        // refreshPlayerUi reads the real position and starts the once-a-second
                        // progress updates.
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Resets the seek bar and time to zero and shows play. The title is blanked
                    // unless it already shows the no_track placeholder, which is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws all rows, so per-row play state indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder. A real text that arrives while
                // the service is stopped and the title is not the placeholder is blanked, matching
                // the Stopped handler.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            } else if (!"com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // Service errors are shown in the title line; an error without a message changes
                // nothing.
                String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Reconciles the cache state of each playlist track with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608870148_bce4fd868f activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // When caching is off, hasLocalFile stays false below, so every cached entry is
                // marked incomplete and every DOWNLOADED entry is reset to NONE.
                boolean autoCacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadQueuedTracks = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean currentPlaylistPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service holds another playlist, the current track is the empty
                    // item, so no row counts as current and every PLAYING or STREAMING mark is
                    // reset to STOPPED.
                    AudioItem currentTrack = currentPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                        // Cancellation is checked once per track, so onStop's cancel ends the walk
                        // after the track being processed.
                        if (!this.isCancelled()) {
                            AudioItem audioItem = activity.playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String audioUri = audioItem.uri;
                                boolean isCurrentItem = audioItem.isSameAs(currentTrack);
                                if (activity.audioCacheService.hasItem(audioUri)) {
                                    CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                                    if (cacheItem.cached) {
                                        boolean hasLocalFile = false;
                                        if (autoCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.audioCacheService.getPath(cacheItem.fileName));
                                            hasLocalFile = cacheFile.exists();
                                        }

                                        if (!hasLocalFile) {
                                            activity.audioCacheService.setComplete(audioUri, false);
                                            changed = true;
                                        }
                                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean hasLocalFile = false;
                                        if (autoCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.audioCacheService.getPath(cacheItem.fileName));
                                            hasLocalFile = cacheFile.exists();
                                        }

                                        if (hasLocalFile) {
                                            activity.audioCacheService.setComplete(audioUri, true);
                                        } else {
                                            activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                        }

                                        changed = true;
                                    }

                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    if (autoDownloadQueuedTracks && cacheState == CacheItem.CacheState.QUEUED) {
                                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                            activity.audioCacheService.download(audioItem.uri);
                                        }
                                    } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        // Only the current track of the playlist being played may
                                        // keep a PLAYING or STREAMING mark.
                                        if (!currentPlaylistPlaying || !isCurrentItem) {
                                            activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }

                                // The current track gets STREAMING or PLAYING while the service
                                // plays and PAUSED while it is paused; a stopped service leaves
                                // its mark as is.
                                if (currentPlaylistPlaying && isCurrentItem) {
                                    AudioCacheService cacheService;
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            cacheService = activity.audioCacheService;
                                            cacheService.setState(audioUri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            cacheService = activity.audioCacheService;
                                            cacheService.setState(audioUri, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        cacheService = activity.audioCacheService;
                                        cacheService.setState(audioUri, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }

                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run, since there is no
                    // player state to mirror.
                    int trackCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                        if (this.isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = activity.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            if (activity.audioCacheService.hasItem(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                                if (cacheItem.cached) {
                                    boolean hasLocalFile = false;
                                    if (autoCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File cacheFile = new File(activity.audioCacheService.getPath(cacheItem.fileName));
                                        hasLocalFile = cacheFile.exists();
                                    }

                                    if (!hasLocalFile) {
                                        activity.audioCacheService.setComplete(audioUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasLocalFile = false;
                                    if (autoCacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File cacheFile = new File(activity.audioCacheService.getPath(cacheItem.fileName));
                                        hasLocalFile = cacheFile.exists();
                                    }

                                    if (hasLocalFile) {
                                        activity.audioCacheService.setComplete(audioUri, true);
                                    } else {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
