/*
 * Runs a radio screen that shows a track list in a RecyclerView and controls playback through a
 * bound AudioService, a cache service held by cacheConnection, and a playlist manager service.
 * onCreate either builds the playlist in place from resource arrays or asks the manager to load or
 * expand it; PlaylistManagerReceiver then swaps in the manager's copy, and syncServicePlaylist
 * keeps the service's current track lined up with it. AudioServiceReceiver turns the service's
 * local broadcasts into button, title, time and blink updates, and progressRunnable polls the
 * position once a second while playing. Context-menu groups route to a track-info lookup,
 * permission chains for setting sounds, sharing, and download and cache actions. onStart binds the
 * service and registers the receivers; onStop saves the playlist, unbinds and unregisters, so
 * those two must stay paired.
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

public class Shoutcastradio_1608865368_c6da3285cc extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean controlsEnabled = true;
    /**
     * Static, so one helper is shared by every instance of this screen; shouldShowAds asks it with
     * the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    /**
     * Created in onCreate; later handlers call getAdapter() on it directly, so they rely on
     * onCreate having run first.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * URI of the last live stream whose metadata lookup returned null or the shared empty
     * StreamInfo. isNewUrl compares against it, and onPrepareDialog skips a fresh lookup for that
     * URI and shows empty info instead. It is saved under "LastBad7Html", so the rule survives
     * recreation.
     */
    volatile String lastBadHtml;
    /**
     * True while info dialog 2 is open. The dialog's OK and cancel listeners clear it, it is saved
     * across recreation, and onPrepareDialog fills the dialog's rows only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's ScrollView. onSaveInstanceState captures it and
     * onPrepareDialog re-applies it after layout. Each fresh lookup result resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the content of dialog 2. Every result path assigns all of them before
     * showDialog(2). A null or empty value hides that row's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    private int backgroundColor;
    /**
     * Overwritten by applyThemeColor with the toolbar theme's secondary color, falling back to
     * primaryColor when the theme gives none.
     */
    private int secondaryColor = -536870913;
    /**
     * Tint for the play, pause and stop buttons and color of the title and time text.
     * applyThemeColor replaces it with an explicit foreground color or with the toolbar theme's
     * color.
     */
    private int primaryColor = -536870913;
    /**
     * Inflated each time dialog 2 is created; onPrepareDialog and onSaveInstanceState find the row
     * views and the scroll view inside it.
     */
    private View trackInfoView;
    /**
     * Item whose info is being looked up. It is set before showDialog(3) and cleared when a result
     * arrives or the lookup is cancelled. It is saved as a parcelable, so a recreated screen
     * reopens the lookup.
     */
    AudioItem trackInfoItem;
    /**
     * Running info lookup. The progress dialog's cancel listener and onDestroy cancel it through
     * this reference, and every result path nulls it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Refresh action found in onCreateOptionsMenu. It is null until the menu exists, or when
     * needRefresh is false; spinner requests made meanwhile are parked in progressPending.
     */
    private MenuItem refreshItem;
    private boolean shareAllowed = true;
    private boolean showShare = true;
    // 1=ringtone, 2=notification, 3=alarm, 4=share
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Set when a non-configuration instance is retained, and cleared again in onPause.
     */
    private boolean retaining;
    private Playlist playlist;
    /**
     * Records a request to start the refresh spinner made before refreshItem existed.
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh action in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefresh;
    /**
     * Result of Playlist.isExpandable for this screen's track arrays. It chooses between loading
     * or expanding through the manager service and building the list in place, and it makes onStop
     * save and onRestart reload.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshList or the service connection plays track 0 once and then clears it;
     * onCreate starts it at false.
     */
    private boolean pendingAutoPlay;
    private PlaylistLoader observer;
    /**
     * Created with the activity on the main thread, so posted runnables run there; task callbacks
     * use it to remove and show dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * -1 means no theme id has been read yet.
     */
    int themeId = -1;
    /**
     * Sound type waiting on a permission (1 ringtone, 2 notification, 3 alarm), or -1 for none.
     * The same value is used as the permission request code, so the case numbers in
     * onRequestPermissionsResult must match.
     */
    private int pendingPermRequest = -1;
    /**
     * Playlist index for the pending sound request, or -1. It is always reset together with
     * pendingPermRequest on a decline, a cancel or a permission result.
     */
    private int pendingTrackIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Last text given to the title view. It is saved across recreation and compared with the
     * no_track string to decide whether a stop or a new now-playing text blanks the title.
     */
    private String statusText;
    /**
     * Looked up lazily and nulled in onStop. The progress code falls back to updating only the
     * time text when it is null.
     */
    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Toast toast = null;
    /**
     * Flipped on each BlinkTimer tick, so the time view alternates between visible and invisible
     * while playback is paused.
     */
    private boolean blinkVisible = false;
    private int displayRotation = -1;
    /**
     * Every receiver registered through it in onStart is unregistered through it in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null only between onStart and onStop; the null check in onStart prevents a double
     * registration.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Refreshes the title, elapsed time and play/pause buttons, but only when the service is bound
     * and playing this screen's playlist. While the service is playing it posts progressRunnable
     * on the time view after 1000 ms, and that runnable keeps rescheduling itself.
     */
    private void updateControls() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title comes from the service only while titleView has not been looked up
                // yet; onStop and playTrack null titleView to force this refresh.
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                // getPosition returns -1 when there is no position, and that case shows "0:00".
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            boolean playing = audioService.isPlaying();
            updatePlayButtons(playing);
        }
    }

    /**
     * Hands the playlist to the manager through its static setter before starting the SAVE action,
     * so it is in place when the intent is handled. The file name must match the one used by
     * loadPlaylist and expandPlaylist.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865368_c6da3285cc_playlist.json");
        Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the manager's LOAD action for the saved playlist file, with maxAgeMilliseconds as the
     * max-age extra. The reply arrives in PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865368_c6da3285cc_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

        startService(intent);
    }

    /**
     * Builds the share text. The title comes first, then whichever of artist, album and year are
     * non-empty, in parentheses and joined by ", ". Remote items add their URI after a space. For
     * example, title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". The
     * result is always passed through the listening_to format.
     */
    private String describeTrack(AudioItem item) {
        String description = "";

        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtistAlbumOrYear = hasArtist || hasAlbum || hasYear;
                description = name;
                // The nested branches only decide where ", " separators go, so a missing part
                // never leaves a stray comma. With only a year, "Song" becomes "Song (1999)".
                if (hasArtistAlbumOrYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                            if (hasYear) {
                                description += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                description += ", " + year;
                            }
                        }
                    } else {
                        if (hasAlbum) {
                            description += album;
                            if (hasYear) {
                                description += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }
                // A remote item also gets its URI appended, with a space first when text already
                // precedes it.
                if (item.isRemote()) {
                    String desp = item.uri;
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += desp;
                }
            } else {
                String desp = item.uri;
                if (desp != null && desp.length() > 0) {
                    description = item.uri;
                }
            }
        }

        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Result path for live streams. It clears the pending-lookup fields, then on the main thread
     * removes progress dialog 3 and opens info dialog 2. Null info, or the exact
     * StreamInfo.empty() instance, gives the title only. Otherwise the song title is appended
     * after two line separators, and the status, listener counts, peak, maximum and bitrate fill
     * the stream text.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String desp = "";
                    // The comparison is by identity, so only the shared empty instance counts as
                    // empty here.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String lineSep = System.getProperty("line.separator");

                        trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + info.getSongTitle() : item.title;
                        // A status of 0 is shown as offline; any other value is shown as online.
                        desp += (info.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + lineSep;
                        desp += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep;
                        desp += getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep;
                        desp += getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep;
                        desp += getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoShoutcast = desp;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * Writes the mode both to this screen's playlist and to the service's live playlist, since
     * those can be separate objects. It persists the mode under PLAYLIST_MODE with a synchronous
     * commit and shows a toast only when a message is given; menu items pass null and change the
     * mode silently.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist livePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (livePlaylist != null) {
            livePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same steps for repeat mode: the service's setter first, then this playlist, then REPEAT_MODE
     * in the shared preferences. PlaylistManagerReceiver forces repeat to OFF whenever it installs
     * a new playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows exactly one of play and pause. The argument is combined with isPlayingThisPlaylist, so
     * passing true while another playlist plays still shows play.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist() ? true : false;
        if (playButton == null) {
            // Buttons are looked up on demand, so the method works before or after onCreate has
            // cached them.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only for a non-null url that differs from lastBadHtml. While lastBadHtml is
     * null, every non-null url counts as new.
     */
    private boolean isNewUrl(String url) {
        boolean isNewUrl;
        if (url != null) {
            isNewUrl = !url.equals(lastBadHtml);
        } else {
            isNewUrl = false;
        }

        return isNewUrl;
    }

    /**
     * Yes and No share one listener, which tells them apart through its which argument; the cancel
     * listener covers back presses and taps outside the dialog.
     */
    private void showChoiceDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, onClickListener).setNegativeButton(android.R.string.no, onClickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Records the type and index, then takes one of three routes. If storage write permission is
     * already granted, the sound is applied at once and the pending pair is cleared. If a
     * rationale is due, the user is asked first and the request is made only on Yes. Otherwise the
     * permission is requested directly, with the type as request code, and
     * onRequestPermissionsResult later reads pendingTrackIndex back.
     */
    private void requestStoragePermission(final int type, final int trackIndex) {
        pendingPermRequest = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showChoiceDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingPermRequest still holds the type here, so the
                                        // request code lines up with the cases in
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1608865368_c6da3285cc.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermRequest);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                    default: {
                                        pendingPermRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            }
        } else {
            // A type outside 1 to 3 falls through the switch and only clears the pending pair.
            switch (type) {
                case 1: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * A color of -1 means use the toolbar theme's color; any other value is used directly. If -1
     * is passed and the theme attribute resolves to 0, primaryColor keeps its previous value.
     * Views that are not in the layout are skipped.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            primaryColor = color;
        }

        // The secondary color starts as the primary color and is replaced only when the toolbar
        // theme resolves.
        secondaryColor = primaryColor;
        int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, theme), primaryColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(primaryColor);
        }
        TextView timeTextView = (TextView) findViewById(R.id.time_current);
        if (timeTextView != null) {
            timeTextView.setTextColor(primaryColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Caches the time view on first use; without one, the call does nothing.
     */
    private void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is absent, so saved state still holds the
     * latest title.
     */
    private void setTitleText(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label string. Any other type throws
     * IllegalArgumentException, so callers must pass one of the three.
     */
    private String soundTypeName(int type) {
        int nameType;

        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                nameType = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                nameType = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                nameType = R.string.ringtone;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return getString(nameType);
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * After the base ads, loads the content ad into contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
    }

    @Override
    protected final String getActivityType() { return "Radio"; }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A background of -1 leaves the controls' background alone. The foreground goes to
     * applyThemeColor, where -1 again selects the theme's color.
     */
    @Override
    protected final void applyColors(int background, int foreground) {
        if (background != -1) {
            backgroundColor = background;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColor(foreground);
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it records
     * progressPending so onCreateOptionsMenu can start the spinner later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * progressPending is cleared even without a menu item, so a cancelled request is not replayed
     * later.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * Polls once a second. It copies the service position into the seek bar, when there is one,
     * and into the time text, and reposts itself only while the service is playing, so the loop
     * ends on its own after a pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                int seekPosition;
                if (seekBar != null) {
                    seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Background pass that reconciles cache records with the files on disk and with live playback,
     * returning whether any record changed. It reads the activity's fields directly, so activity
     * must be set before execute. For each track, a cached record with no file is marked
     * incomplete, and a DOWNLOADED one becomes complete or NONE depending on whether its file
     * exists. Queued items start downloading under auto-download, stale PLAYING or STREAMING marks
     * become STOPPED, and the current item gets STREAMING, PLAYING or PAUSED.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608865368_c6da3285cc activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean hasChanged = false;

            Playlist playlist = activity.playlist;
            if (playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                final AudioService service = activity.audioService;
                if (service != null) {
                    boolean playingThisPlaylist = (activity.playlist.matches(service.getPlaylist()));
                    // When the service plays another playlist, the checks below also test
                    // playingThisPlaylist, so no track here is treated as current whatever
                    // currentItem matches.
                    AudioItem currentItem = playingThisPlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    // The isCancelled check lets onStop's cancel end the loop between tracks.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String link = audioItem.uri;
                            boolean self = audioItem.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(link)) {
                                CacheItem cacheItem = activity.cacheService.getItem(link);
                                if (cacheItem.cached) {
                                    boolean fromCache = false;
                                    // fromCache needs caching to be enabled, a non-empty file
                                    // name, and an existing file at the service's path; failing
                                    // any of these counts as missing.
                                    if (cacheEnabled && activity.cacheService != null) {
                                        if (cacheItem.fileName != null) {
                                            if (cacheItem.fileName.length() > 0) {
                                                String cachePath = activity.cacheService.getPath(cacheItem.fileName);
                                                if (new File(cachePath).exists()) {
                                                    fromCache = true;
                                                }
                                            }
                                        }
                                    }
                                    // A record that claims to be cached but has no file is marked
                                    // incomplete.
                                    if (!fromCache) {
                                        activity.cacheService.setComplete(link, false);
                                        hasChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fromCache = false;
                                    if (cacheEnabled && activity.cacheService != null) {
                                        if (cacheItem.fileName != null) {
                                            if (cacheItem.fileName.length() > 0) {
                                                String cachePath = activity.cacheService.getPath(cacheItem.fileName);
                                                if (new File(cachePath).exists()) {
                                                    fromCache = true;
                                                }
                                            }
                                        }
                                    }
                                    if (fromCache) {
                                        activity.cacheService.setComplete(link, true);
                                    } else {
                                        activity.cacheService.setState(link, CacheItem.CacheState.NONE);
                                    }
                                    hasChanged = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Auto-download starts only for queued, downloadable tracks that
                                // are not live streams.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable()) {
                                        if (!audioItem.type.isLiveStream()) {
                                            activity.cacheService.download(audioItem.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A play mark left on a track that is not the current item of
                                    // this playlist is set to STOPPED.
                                    if (!playingThisPlaylist || !self) {
                                        activity.cacheService.setState(link, CacheItem.CacheState.STOPPED);
                                        hasChanged = true;
                                    }
                                }
                            }
                            // The current track takes the service's live state. If the service is
                            // neither playing nor paused, its mark is left as is.
                            if (playingThisPlaylist && self) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.cacheService.setState(link, CacheItem.CacheState.STREAMING);
                                        hasChanged = true;
                                    } else {
                                        activity.cacheService.setState(link, CacheItem.CacheState.PLAYING);
                                        hasChanged = true;
                                    }
                                } else if (service.isPaused()) {
                                    activity.cacheService.setState(link, CacheItem.CacheState.PAUSED);
                                    hasChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String link = audioItem.uri;
                            if (activity.cacheService.hasItem(link)) {
                                CacheItem cacheItem = activity.cacheService.getItem(link);
                                if (cacheItem.cached) {
                                    boolean fromCache = false;
                                    if (cacheEnabled && activity.cacheService != null) {
                                        if (cacheItem.fileName != null) {
                                            if (cacheItem.fileName.length() > 0) {
                                                String cachePath = activity.cacheService.getPath(cacheItem.fileName);
                                                if (new File(cachePath).exists()) {
                                                    fromCache = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!fromCache) {
                                        activity.cacheService.setComplete(link, false);
                                        hasChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fromCache = false;
                                    if (cacheEnabled && activity.cacheService != null) {
                                        if (cacheItem.fileName != null) {
                                            if (cacheItem.fileName.length() > 0) {
                                                String cachePath = activity.cacheService.getPath(cacheItem.fileName);
                                                if (new File(cachePath).exists()) {
                                                    fromCache = true;
                                                }
                                            }
                                        }
                                    }
                                    if (fromCache) {
                                        activity.cacheService.setComplete(link, true);
                                    } else {
                                        activity.cacheService.setState(link, CacheItem.CacheState.NONE);
                                    }
                                    hasChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            return hasChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean hasChanged = (Boolean) result;
            if (!isCancelled() && hasChanged && activity.recyclerView != null) {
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

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Turns the audio service's local broadcasts into UI updates, and ignores all of them unless
     * the service is bound and playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name, so
                // senders must always include a valid one.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Paused shows play and starts blinking the time. The other states stop the
                    // blink and force the time view visible, so it is not left hidden halfway
                    // through a blink.
                    case Paused: {
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    // Preparing shows pause and resets the seek bar and time to the start before
                    // any position arrives.
                    case Preparing: {
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);

                        if (blinkTimer != null) {
                            if (timeView != null) {
                                blinkTimer.stop();
                                timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        updateControls();
                        updatePlayButtons(true);
                        if (blinkTimer != null) {
                            if (timeView != null) {
                                blinkTimer.stop();
                                timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case Stopped: {
                        // Stopped looks up the seek bar if needed and resets it and the time.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            if (timeView != null) {
                                blinkTimer.stop();
                                timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // After a stop the title is cleared unless it is showing the no_track
                        // text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    }
                }
                // Every state change redraws the list, so the row indicators follow the state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent, which shows "0:00".
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Non-empty text that arrives while the
                // service is stopped is blanked unless the title currently shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTitleText(nowPlayingText);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                // Only a non-null error message replaces the title.
                String errorMsg = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTitleText(errorMsg);
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Checks conditions before starting SetRingtoneService: external storage must be mounted, a
     * playlist and a valid item must exist, live streams are refused, and ringtones need
     * telephony. Each refusal shows a long toast. On success the item, the playlist folder and the
     * sound type go to the service as extras.
     */
    private void setAsSound(final int index, final int which) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Cannot make stream Ringtone, Alarm or Notification
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(which)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && which == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", which);
                        startService(intent);
                    }
                } else {
                    // Item not found
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(which)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below API 23 there is no separate write-settings grant, so it returns true.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * Records the pending pair, then asks. Yes opens the system write-settings screen for this
     * package with request code 50, and onActivityResult checks again and continues into
     * requestStoragePermission. No or cancel clears the pair.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        pendingPermRequest = type;
        pendingTrackIndex = trackIndex;

        showChoiceDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Launch into settings
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                pendingPermRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false,
     * which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without telephony return TelephonyManager.PHONE_TYPE_NONE
        boolean hasTelephony = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return hasTelephony;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only media does not count.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Named preferences file holding the shuffle and repeat settings. It is separate from
     * getPreferences, which holds the list scroll state.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.brivatro.biblie.reina.valera1960.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * Priority order: this screen's playlist, then the service's mode, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode;
        if (playlist != null) {
            mode = playlist.shuffleMode;
        } else if (audioService != null) {
            mode = audioService.getShuffleMode();
        } else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * False whenever the service is unbound or the playlist is not loaded yet.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Defaults to row 0 when no index was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, turning NO_POSITION into 0, plus the playback state and
     * current index. Only listIndex is read back here.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * The ViewStub must be inflated before the buttons are looked up, and recyclerView must exist
     * before refreshList runs. Saved state brings back the dialog text and flags. One of three
     * paths then fills the list. With the manager idle and the playlist expandable, the saved file
     * is loaded and the reply arrives by broadcast. With the manager idle otherwise, the playlist
     * is built in place from resource arrays. With the manager busy, only the flags are recomputed
     * and the spinner starts if it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);

        // The stub is replaced by the radio controls layout. setInflatedId(View.NO_ID) keeps the ids of
        // the inflated layout instead of overriding them.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relaying out itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no theme id has been read yet, so it comes from ThemeHelper.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A lookup that was in progress also counts as pending info, which makes the load
                // below pass a max age of 0.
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
                setTitleText(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no auto-play request; refreshList or the service connection uses it once.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play of track 0 is never requested at creation; only an explicit AutoPlayTrack
        // index can start playback.
        pendingAutoPlay = false;

        if (!Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865368_c6da3285cc_track_types, R.array.Shoutcastradio_1608865368_c6da3285cc_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Passes a max age of 0 while an info dialog is showing or pending, and 86400000
                // ms, one day, otherwise.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // The in-place path builds the playlist synchronously from the file, title,
                // description and type arrays, so the list appears without waiting for the
                // manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608865368_c6da3285cc/radio_playlist_84";
                Playlist.PlaylistExpander filled = expander.addTracks(this,
                        R.array.Shoutcastradio_1608865368_c6da3285cc_track_files,
                        R.array.Shoutcastradio_1608865368_c6da3285cc_track_titles,
                        R.array.Shoutcastradio_1608865368_c6da3285cc_track_descriptions,
                        R.array.Shoutcastradio_1608865368_c6da3285cc_track_types);
                filled.expandMode = Playlist.ExpandMode.AUTOMATIC;
                filled.shuffleMode = getPlaylistMode();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.ownerClassName = getClass().getName();
                playlist = filled.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start only; after recreation the saved flags are kept.
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1608865368_c6da3285cc_track_types, R.array.Shoutcastradio_1608865368_c6da3285cc_track_files);
            }
            // The spinner reflects an expansion that is still running from an earlier instance.
            if (Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 selects the toolbar theme's color.
        applyThemeColor(-1);
    }

    /**
     * Id 2 is the info dialog built around a freshly inflated trackInfoView; its OK and cancel
     * clear showingTrackInfo. Id 3 is an indeterminate progress dialog whose cancel aborts the
     * running lookup and removes the dialog so it is rebuilt on next use.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancel does nothing when no lookup is registered, which leaves the
                        // dialog to close by the default cancel behavior.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * For id 2, fills each row from the trackInfo fields, hides the rows that are empty, and
     * restores the scroll. For id 3, this is where the lookup starts: live streams use
     * StreamInfoTask unless the URI failed last time, assets use AssetInfoTask on an opened file
     * descriptor, and other items use RemoteInfoTask. Their listeners remove dialog 3 and open
     * dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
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
                            // Restore the scroll position once the dialog has been laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A URI that gave no stream info last time is not fetched again; empty info is
                    // shown directly.
                    if (isNewUrl(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoTask.Listener streamInfoListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                if (info == null || info == StreamInfo.empty()) {
                                    // Remembering the failed URI is what lets isNewUrl skip it
                                    // next time.
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(streamInfoListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                trackInfoItem = item;
                TrackInfoTask.Listener trackInfoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String artist, String album, String year) {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(3);
                        // Falls back to the playlist title when the file has no title tag; artist,
                        // album and year are taken as returned.
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoArtist = artist;
                        trackInfoAlbum = album;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                // Assets are opened from folder/uri, or the bare uri when no folder is set.
                // If the file cannot be opened, the info dialog still appears with the title and
                // description.
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(trackInfoListener);
                    trackInfoTask = task;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // For example, folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null
                        // or empty folder gives "a.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // The fallback is posted to the handler rather than shown inline, so the
                        // dialog changes happen after onPrepareDialog returns.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item is read from its URI by RemoteInfoTask.
                RemoteInfoTask task = new RemoteInfoTask(trackInfoListener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // A null item, for example after a cancelled lookup, only removes the progress dialog.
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

    @Override
    public void onDestroy() {
        // Cancels any running info lookup, stops the blinking and drops the service reference
        // before the base teardown.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen opened by requestWriteSettingsPermission. If
        // permission now holds and a request is still pending, the flow continues into the storage
        // permission step; otherwise the pending pair is cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermRequest != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingPermRequest, pendingTrackIndex);
                }
            } else {
                pendingPermRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the sound types used as request codes. A grant applies the sound to the
        // pending track; a denial does nothing visible.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending pair is reset after every result, including codes passed to the base class.
        pendingPermRequest = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, so the scroll row and play position are stored before the screen
        // can be killed.
        saveListState();
        retaining = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key names must match the reads in onCreate.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is not written and onCreate reads its default of 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Index taken from the AutoPlayTrack extra, or -1; it is reset to -1 after one attempt to
     * play.
     */
    private int autoPlayTrack = -1;
    /**
     * Stops onStart from issuing a second bind while one is already in flight; onStop resets it
     * after unbinding.
     */
    private boolean bindRequested = false;
    private boolean serviceBound = false;
    private AudioService audioService;
    /**
     * On connect, takes the service from the binder, refreshes the controls, and restarts the
     * blink if the service is paused on this playlist. An empty service gets this playlist. A
     * matching one replaces this screen's playlist object and the adapter's, so both share the
     * service's state. Any pending auto-play then runs once.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            updateControls();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                if (autoPlayTrack >= 0) {
                    // The requested track plays only when the service is stopped, or is paused on
                    // another playlist; an active session on this playlist is left alone.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * On connect, selects "audio_cache.dat" and then calls mergeFile with this screen's own cache
     * file name.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            cacheService.select("audio_cache.dat");
            cacheService.mergeFile("Shoutcastradio_1608865368_c6da3285cc_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // Disconnect also drops the observer.
            observer = null;
        }
    };

    /**
     * Binds to the audio service with a START intent only when neither bound nor already binding,
     * and registers each local receiver only if it is not registered yet. updateControls then acts
     * only if a service is already bound; the connection callback refreshes again when it arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updateControls();
    }

    /**
     * Mirror of onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds, unregisters all three receivers, forgets cached
     * views so they are looked up again, and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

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

        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Each tick shows or hides the time view and flips blinkVisible; nothing happens before the
     * time view has been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeView != null) {
                timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Hands newPlaylist to the service while keeping its current track. The comparison uses this
     * screen's playlist field, which the receiver callers have already set to newPlaylist. If the
     * service's list is a different object and does not match newPlaylist, nothing changes.
     * Otherwise a stale index is recomputed from the now-playing item, and the service's playback
     * state is copied over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist livePlaylist = audioService.getPlaylist();
            if (livePlaylist != null) {
                Playlist.prepare();
                if (!livePlaylist.isIdentical(playlist)) {
                    if (!livePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = livePlaylist.getCurrentIndex();
                    // The index is recomputed when it is -1 or points at an item other than the
                    // one playing. For example, if index 4 holds X but the service plays Y, and Y
                    // is at 2 in the new list, the index becomes 2. The lookup goes by item first,
                    // then by URI.
                    if (currentTrack == -1 || !AudioItem.areSame(livePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        final AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            currentTrack = newPlaylist.indexOf(nowPlaying);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves newPlaylist's own cursor
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * LOADED and EXPANDED replace this screen's playlist with the manager's copy, force repeat off
     * and apply the shuffle mode. switchService is computed against the old playlist, before the
     * swap.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // True when the service has no playlist or holds one matching the old list; only
                // then is the service switched to the new list after syncServicePlaylist.
                boolean switchService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist managerPlaylist = Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.getPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Unlike the EXPANDED branch, LOADED immediately starts a save of the newly
                    // installed playlist.
                    savePlaylist();
                    if (switchService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or rejected saved file falls back to expanding from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean switchService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist managerPlaylist = Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.getPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (switchService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager had no playlist to hand over.
                stopRefreshAnimation();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws on a status name it does not know; only ERROR_EXPANDING stops
                    // the spinner, and other statuses are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Gives the manager, through its static setter, a playlist built here with the path, modes and
     * owner class but no tracks added. It then starts EXPAND with the four track resource arrays
     * and asks for a save afterwards. PLAYLIST_EXPANDED or ERROR later stops the spinner started
     * here.
     */
    private void expandPlaylist() {
        // Begin populating the track list in the background
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865368_c6da3285cc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608865368_c6da3285cc/radio_playlist_84";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        Playlist setupPlaylist = expander.build();
        Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.setPlaylist(setupPlaylist);

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1608865368_c6da3285cc_track_files);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1608865368_c6da3285cc_track_titles);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1608865368_c6da3285cc_track_descriptions);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1608865368_c6da3285cc_track_types);

        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", "Shoutcastradio_1608865368_c6da3285cc_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call or swaps the playlist into the existing one, then
     * restores the scroll. With a bound service it consumes a pending auto-play: autoPlayTrack
     * when set, otherwise track 0 if pendingAutoPlay. autoPlayTrack is reset even when nothing
     * plays, so it is tried only once.
     */
    private void refreshList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1608865368_c6da3285cc));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreListScroll();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    // Start playing when the service is stopped, or paused on another playlist
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else {
                    // Returns early when no auto-play is pending.
                    if (!pendingAutoPlay) {
                        return;
                    }
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                        playTrack(0);
                    }
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Reuses a single Toast object and updates its text on each call; null or empty messages are
     * ignored.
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
     * Chooses the share text in order. First the service's now-playing text, unless it is
     * no_track, plus the remote URI. Next the playlist's current item through describeTrack. Last
     * the theme name in listening_to. The text is sent as a plain-text ACTION_SEND.
     */
    private void shareClicked() {
        Intent sendIntent = null;
        String songDesc = "";
        if (audioService != null && audioService.hasTrack()) {
            String streamName = audioService.getNowPlayingText();
            if (streamName != null && streamName.length() > 0 && !streamName.equals(getString(R.string.no_track))) {
                songDesc = getString(R.string.listening_to, streamName);
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null && nowPlaying.isRemote()) {
                if (songDesc.length() > 0) {
                    songDesc += " ";
                }
                songDesc += nowPlaying.uri;
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                songDesc = describeTrack(playlist.getCurrentItem());
            }
        }
        if (songDesc.length() == 0) {
            songDesc = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }

        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, songDesc);
        startActivity(sendIntent);
    }

    /**
     * Share is either pinned as an always-shown action with its icon or removed. The refresh item
     * stays only when needRefresh is set, and a spinner request parked in progressPending is
     * replayed now that refreshItem exists. The method finishes through the base class's
     * createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShare) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shuffle items leave handled false, so the base class also sees them. Repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int id = item.getItemId();
        switch (id) {
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.refresh: {
                // Saves the scroll row before re-expanding, so refreshList can return to it when
                // the new list arrives.
                saveListState();
                expandPlaylist();
                String eventName = getEventName();
                String eventType = getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
                handled = true;
                break;
            }
            case R.id.share: {
                shareClicked();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Acts only for expandable playlists: status EXPANDED re-runs the expansion, SAVED reloads
     * with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Context items carry the track index as item id and the action as group id. Group 6 starts
     * the info lookup through dialog 3. Groups 1 to 3 check their flag, then go through the
     * write-settings and storage permission steps before setAsSound. 4 shares, 11 downloads then
     * plays, 12 downloads, 13 cancels a download, 14 and 15 play, 16 and 17 pause or stop only the
     * current track of this playlist, 18 resets progress, and 19 asks the cache to delete. Unknown
     * groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Items with id -1 carry no track index and go straight to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // Group 6 is handled before the switch and always reports the item as consumed, even
        // without a playlist.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String songDesc = describeTrack(audioItem);
                            // An empty description falls back to the theme name in listening_to.
                            String shareText = songDesc.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : songDesc;
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            // Builds a PLAY intent with the track index, playlist id, manager prefix, optional
            // title and a PendingIntent that loads the playlist file. It wraps that intent in a
            // PendingIntent and hands it to the cache as the autoplay action, through the
            // connected cache service or a DOWNLOAD intent when none is connected. Each
            // PendingIntent uses its own RequestCodes.next() value, so they do not replace each
            // other.
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608865368_c6da3285cc_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1608865368_c6da3285cc_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlay != null) {
                            if (cacheService != null) {
                                cacheService.requestDownload(audioItem.uri, false, true, pendingPlay);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", pendingPlay);
                                startService(downloadIntent);
                            }
                            String eventName = getEventName();
                            String eventType = getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Without a cache service, a DOWNLOAD intent with AUTOPLAY false does the
                        // same job.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrack(itemId);
                String eventName = getEventName();
                String eventType = getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
                break;
            }
            case 16: {
                // Pause is sent only when this playlist is the service's list and the chosen row
                // is its current track.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // If the row is the track currently loaded in the service, playback stops first.
            // Either way its stored progress is set to 0 when a cache service exists, and the list
            // redraws only when something was done.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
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
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Adds entries with the action as group and the track index as item id, matching
     * onContextItemSelected. The info entry appears only for a real item, and the ringtone entry
     * also needs telephony. An invalid index adds nothing.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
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

    /**
     * Play hands the whole playlist to the service and starts at its current index, or 0 without a
     * playlist. Prev and next go through the service only when it plays this playlist; otherwise
     * they move this playlist's cursor and redraw. The shuffle indicator toggles between
     * SEQUENTIAL and SHUFFLE with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    String eventName = getEventName();
                    String eventType = getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // showing a toast at each step; without a playlist it starts from OFF.
                final Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves this playlist's cursor first. Only when the adapter has an item at that index and a
     * service is connected does it give the service the playlist and start PLAY at that index.
     * titleView is nulled so the next updateControls takes the title from the service. When
     * unbound, the same intent is reused for the bind.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(index);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);
            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    @Override
    public void onTrackClick(int index) {
        // Negative indexes, for example from a row without a position, are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        String eventName = getEventName();
        String eventType = getString(R.string.Shoutcastradio_1608865368_c6da3285cc_activity_title);
    }
}
