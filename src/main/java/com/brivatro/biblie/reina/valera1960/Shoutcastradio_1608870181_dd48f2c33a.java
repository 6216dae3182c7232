/*
 * Runs a screen that lists the tracks of one audio playlist, drives playback through a bound
 * AudioService, and hands playlist loading, expanding and saving to the playlist manager service
 * through intents whose results come back as local broadcasts. onCreate either builds the playlist
 * directly from resource arrays or asks the manager for a saved copy; PlaylistManagerReceiver then
 * installs the result, merges it with the service's copy and refreshes the RecyclerView adapter.
 * onStart binds the service and registers three receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so those calls must stay paired. The fields playlist, audioService and
 * serviceBound are shared by almost every method. pendingRequestType and pendingTrackIndex carry a
 * "set as sound" request across the permission dialogs. The trackInfo fields carry the track info
 * dialog across recreation.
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

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the playback buttons and also the adapter's track-click
 * and context-menu callback, which is why refreshList passes this to PlaylistAdapter three times.
 */
public class Shoutcastradio_1608870181_dd48f2c33a extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Assigned in onCreate without a null check; many later methods call playlistView.getAdapter()
     * directly and rely on it being set.
     */
    protected RecyclerView playlistView = null;
    protected LinearLayoutManager layoutManager = null;
    /**
     * The cached views trackTitleText, currentTimeText, seekBar, playButton and pauseButton are
     * looked up lazily by the setters that use them. onStop clears trackTitleText and seekBar so
     * they are found again after a restart.
     */
    private TextView trackTitleText;
    private TextView currentTimeText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Only written when applyColors receives a background color other than -1; otherwise it keeps
     * its previous value.
     */
    private int barColor;
    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper, and the share actions use it
     * to name the theme when no track text is available.
     */
    int themeId = -1;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * These flags gate the ringtone, notification-sound and alarm-sound context menu entries, and
     * they are checked again when an entry is picked. With the initial values only share and track
     * info appear.
     */
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;

    private Playlist playlist;
    /**
     * When true, the next refreshList or service connection starts track 0. Both of those places
     * reset it to false once they reach their playback decision.
     */
    private boolean needsPlaylistLoad;
    private AudioService audioService;
    /**
     * serviceBound becomes true only in onServiceConnected. bindRequested is set before each
     * bindService call so onStart does not bind a second time while a connection is still pending,
     * and onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean retainingInstance;
    private PlayerType playerType = PlayerType.STREAM;
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    /**
     * Holds the last text passed to setTrackTitle, even when the view was missing. It is saved in
     * the bundle and compared with the no_track string to decide whether a stopped player should
     * blank the title.
     */
    private String statusText;
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts the animation and startRefreshAnimation clears the flag.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether the refresh entry stays in the options menu; it is true only for playlists
     * that can be expanded.
     */
    private boolean refreshPending;
    private boolean playlistExpandable;
    private boolean shareMenuShown = true;
    /**
     * The item whose info the progress dialog (id 3) is fetching. Non-null means a lookup is in
     * flight; it is saved in the bundle so onCreate can tell that a lookup was running.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * -1 in either pending field means no "set as sound" request is waiting. The request methods
     * fill them, and every end of the permission flow (granted, denied, dialog cancelled, settings
     * screen returned) sets them back to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Created on first use and reused, so showToast never builds more than one Toast.
     */
    private Toast toast = null;

    /**
     * The showingTrackInfo flag and the trackInfo* strings that follow are the contents of the
     * track info dialog (id 2). They are written to the bundle in onSaveInstanceState and read
     * back in onCreate, so the dialog can be filled again after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    private PlaylistLoader playlistLoader;
    TrackInfoTask trackInfoTask;
    /**
     * Static, so one AdHelper is shared by every instance of this activity.
     */
    private static boolean enabled = true;

    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    @Override
    protected boolean shouldShowAds() {
        // The ad decision is delegated to the shared helper with the key "none" and this activity.
        return adHelper.isEnabled(this, "none");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void loadAds() {
        // Calls super first, then also fills the content ad container, as onCreate does.
        super.loadAds();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Recorded from the default display in onCreate; it stays -1 if no display is returned.
     */
    private int rotation = -1;
    private boolean blinkOn = false;
    private final Handler handler = new Handler();
    /**
     * Each tick flips blinkOn and sets the elapsed-time text visible or invisible to match, so
     * while paused the time alternates on and off. The tick does nothing if the time view has not
     * been found yet.
     */
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                if (blinkOn) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * show or load corresponding toast
     * @param text string for being loaded in toast
     */
    private void showToast(String text) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
    /**
     * With splashColor -1, the play/pause/stop tint and text color are read from the theme
     * referenced by the toolbar_theme attribute. If that attribute resolves to 0, themeColor keeps
     * its current value. Any other splashColor is used as given.
     */
    private void applyThemeColors(int splashColor) {
        if (splashColor == -1) {
            int splashTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (splashTheme != 0) {
                themeColor = ThemeUtils.getColor(ThemeUtils.getThemedContext(this, splashTheme));
            }
        } else {
            themeColor = splashColor;
        }

        // The accent starts equal to themeColor and is replaced only when the themed context
        // supplies a color. getColorOrDefault falls back to themeColor, so the accent never ends
        // up unset.
        themeAccentColor = themeColor;
        int accentTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (accentTheme != 0) {
            themeAccentColor = ThemeUtils.getColorOrDefault(ThemeUtils.getThemedContext(this, accentTheme), themeColor);
        }

        // Each control is looked up and tinted separately with SRC_IN, so the drawable's shape
        // keeps its alpha but takes the theme color. A view that is missing from the inflated
        // controls layout is simply skipped.
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }

        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(themeColor);
        }

        ImageView stop = (ImageView)findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }
    @Override
    protected void applyColors(int splashBackgroundColor, int splashColor) {
        // -1 means "no background given", so the bar keeps its layout color. Any other value is
        // stored and painted onto the music_controls container.
        if (splashBackgroundColor != -1) {
            barColor = splashBackgroundColor;
            LinearLayout bar = (LinearLayout)findViewById(R.id.music_controls);
            if (bar != null) {
                bar.setBackgroundColor(barColor);
            }
        }

        // The foreground colors are applied in every case, whether or not a background color was
        // given.
        applyThemeColors(splashColor);
    }

    /**
     * Writes to the activity-private preferences from getPreferences, not to the named file used
     * by getPrefs. It stores the first fully visible row, the playlist's playback state name and
     * its current index. commit() writes synchronously before onPause returns.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // No fully visible row, for example with an empty list, is stored as row 0 so
            // restoreScrollPosition always gets a valid start.
            if (topIndex == RecyclerView.NO_POSITION) {
                topIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", topIndex);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }

        }
    }
    /**
     * This named preferences file holds REPEAT_MODE and PLAYLIST_MODE. It is separate from the
     * scroll data that saveScrollPosition writes with getPreferences.
     */
    private SharedPreferences getPrefs() {
        String name = "com.brivatro.biblie.reina.valera1960.AudioActivity";

        return getSharedPreferences(name, MODE_PRIVATE);
    }
    private static boolean isExternalStorageMounted() {
        boolean result = false;

        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and yields false.
        result = Environment.MEDIA_MOUNTED.equals(state);

        return result;
    }

    /**
     * Lower-cases the activity type and appends "_event", giving "radio_event".
     */
    private static String eventName() {
        String name = "Radio";
        name = name.toLowerCase() + "_event";
        return name;
    }
    /**
     * Maps the sound type codes used by setAsSound (1 ringtone, 2 notification sound, 4 alarm
     * sound) to display names. Any other code throws IllegalArgumentException. Note that the
     * permission request types 1, 2 and 3 are converted to these codes before they reach here.
     */
    private String soundTypeName(int soundType) {
        int id = 0;
        switch (soundType) {
            case 1:
                id = R.string.ringtone;
                break;
            case 2:
                id = R.string.notification_sound;
                break;
            case 4:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(id);
    }
    private boolean hasCellularRadio() {
        // Starts from true, so a device whose TelephonyManager is unavailable is treated as having
        // a radio. Only an explicit PHONE_TYPE_NONE makes the result false.
        boolean result = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }

        return result;
    }
    private boolean canWriteSettings() {
        boolean result = true;
        // Before Android 6.0 (API 23) the write-settings check does not exist, so the method
        // reports true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }
    /**
     * Request codes 1, 2 and 3 come from requestStoragePermission and map to sound types 1, 2 and
     * 4. The action runs only when the first result is PERMISSION_GRANTED. An empty grantResults
     * array, as when the request is interrupted, does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // The pending pair is cleared after every branch, including the superclass one, so a
        // stored index is used at most once.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }
    /**
     * Sets the seek bar to 0 if it can be found and always resets the time text to "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    /**
     * Started only on the Paused broadcast, or after connecting or loading while the service
     * reports Paused.
     */
    private void startBlink() {
        if (progressBlinker != null) {
            progressBlinker.start();
        }
    }
    private void stopBlink() {
        // Stopping only while the time view exists, then forcing it VISIBLE, avoids leaving the
        // time hidden when the blinker stopped on its invisible phase.
        if (progressBlinker != null && currentTimeText != null) {
            progressBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only when playback is active and the service's playlist
        // matches this one. For example, if the service is playing another screen's playlist, this
        // screen still shows play.
        boolean showPause = isPlaying && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Builds "title (album, artist, year)" with empty parts left out, adds the URI after a space
     * for remote items, and uses the bare URI when there is no title. The result is then placed
     * into the listening_to string. Example: title "Song", album "", artist "Choir", year "1999"
     * gives "Song (Choir, 1999)". With no album, artist or year it gives just "Song". A null item
     * still yields listening_to formatted with "".
     */
    private String describeTrack(AudioItem item) {
        final String Prefix = " (";
        final String Comma = ", ";
        final String Suffix = ")";
        final String Space = " ";
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                result = title;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    result += Prefix;
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += Comma + artist;
                        }
                        if (hasYear) {
                            result += Comma + year;
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasYear) {
                            result += Comma + year;
                        }
                    } else {
                        result += year;
                    }
                    result += Suffix;
                }
                if (item.isRemote()) {
                    if (result.length() > 0) {
                        result += Space;
                    }
                    result += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Background pass that reconciles AudioCacheService entries for this playlist with the files
     * on disk and, when the audio service is bound, with the current playback state. It returns
     * whether any entry changed. onPostExecute then redraws the list. The activity field must be
     * assigned before execute, because doInBackground dereferences it directly.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1608870181_dd48f2c33a activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean refresh = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Read once per run. When preferLocal is false, localFileExists is always false
                // below, so every cached entry is marked incomplete and DOWNLOADED entries fall
                // back to NONE.
                final boolean preferLocal = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service holds a different playlist, the current-item comparison is
                    // made against AudioItem.empty() instead of the service's item.
                    boolean currentIsPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = currentIsPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    // isCancelled() is checked on each iteration, so cancelling in onStop ends the
                    // loop between items.
                    for (int i = 0; i < n && !isCancelled(); i += 1) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(
                                        uri);
                                // An entry flagged as cached whose file is not ready is marked
                                // incomplete. A ready file needs no change.
                                if (cacheItem.cached) {
                                    boolean localFileExists = preferLocal
                                            && activity.isCacheFileReady(
                                            cacheItem.fileName);
                                    if (!localFileExists) {
                                        activity.audioCacheService.setComplete(
                                                uri, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean localFileExists = preferLocal
                                            && activity.isCacheFileReady(
                                            cacheItem.fileName);
                                    if (localFileExists) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    refresh = true;
                                }
                                // Uses the state field of the CacheItem fetched at the top of this
                                // iteration.
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED entry starts downloading only when auto-download is on
                                // and the item is downloadable and not a live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(
                                                item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!currentIsPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                            // The service's current track is marked STREAMING or PLAYING according
                            // to isStreaming(), or PAUSED. A stopped service leaves its entry as
                            // it is.
                            if (currentIsPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    refresh = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                } else {
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i += 1) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(
                                        uri);
                                if (cacheItem.cached) {
                                    boolean localFileExists = preferLocal
                                            && activity.isCacheFileReady(
                                            cacheItem.fileName);
                                    if (localFileExists) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem
                                            .CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean localFileExists = preferLocal
                                            && activity.isCacheFileReady(
                                            cacheItem.fileName);
                                    if (localFileExists) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                refresh = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The boolean is boxed because the raw AsyncTask returns Object; onPostExecute unboxes
            // it again.
            return refresh;
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean refresh = (boolean)result;
            // A cancelled task or a pass with no changes leaves the adapter alone.
            if (!isCancelled() && refresh) {
                if (activity.playlistView != null) {
                    RecyclerView.Adapter generic = activity.playlistView.getAdapter();
                    if (generic != null) {
                        generic.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }

    }
    /**
     * Returns true only when the cache service is bound, the name is non-empty and a file exists
     * at the path the service builds. The file's size is not checked.
     */
    private boolean isCacheFileReady(String filename) {
        boolean result = false;
        if (audioCacheService != null) {
            if (filename != null && filename.length() > 0) {
                String path = audioCacheService.getPath(filename);
                File file = new File(path);
                result = file.exists();
            }
        }
        return result;
    }
    /**
     * volatile because the value is read from the dialog code and written from the restored
     * bundle. The track info lookup compares item URIs with this value through isNewHtml.
     */
    volatile String lastBadHtml;

    /**
     * Returns true only for a non-null string that differs from lastBadHtml. A null string always
     * gives false.
     */
    private boolean isNewHtml(String html) {
        boolean result = false;

        if (html != null) {
            result = !html.equals(lastBadHtml);
        }
        return result;
    }
    /**
     * Polls the service once a second while it reports isPlaying(), reposting itself on the seek
     * bar or, without one, on the time view. The loop ends on its own once playback stops. A
     * position of -1 is shown as "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        String time = TimeFormatter.format(seekPosition);
                        setCurrentTime(time);
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        String time = TimeFormatter.format(seekPosition);
                        setCurrentTime(time);
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeText.postDelayed(this, 1000);
                    }
                }
            }
        }
    };
    /**
     * Looks the time view up on first use, so it can be called before or after onStop cleared the
     * other cached views.
     */
    private void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }
    private void setTrackTitle(String title) {
        // statusText is stored before the view lookup, so the text survives into the saved state
        // even if the view is missing.
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    /**
     * Does nothing unless this playlist is the one the service holds. The title is reread only
     * when trackTitleText is null, which playTrack and onStop arrange. When playing,
     * progressRunnable is posted after 1000 ms to start the once-a-second updates.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (trackTitleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTrackProgress = audioService.getPosition();
                if (currentTrackProgress != -1) {
                    setCurrentTime(TimeFormatter
                            .format(currentTrackProgress));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeText != null) {
                        currentTimeText.postDelayed(
                                progressRunnable, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            // The buttons are updated even when the service has no track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    /**
     * Every broadcast is ignored unless the service's playlist matches this activity's playlist,
     * so another screen's playback never changes this UI.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.STATE");
                intent.getIntExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws if the STATE extra is missing or names no constant,
                // so the sender must always include a valid state name.
                AudioService.PlaybackState playState = AudioService.PlaybackState.valueOf(state);
                switch (playState) {
                    // Preparing shows the new title from the service, switches to the pause button
                    // and resets progress before any position arrives.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(
                                    0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        refreshPlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    }
                    case Stopped: {
                        // On Stopped, progress is reset and the title is blanked, unless it
                        // currently shows the no_track text, which stays visible.
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The list is redrawn after every state change so rows can show the new state.
                RecyclerView.Adapter generic = playlistView.getAdapter();
                if (generic != null) {
                    generic.notifyDataSetChanged();
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra(
                            "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String text = TimeFormatter.format(seekPos);
                    setCurrentTime(text);
                } else {
                    int seekPos = intent.getIntExtra(
                            "com.brivatro.biblie.reina.valera1960.extra.SEEK_POSITION", 0);
                    String text = TimeFormatter.format(seekPos);
                    setCurrentTime(text);
                }
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Empty or missing text becomes no_track. When the service is Stopped and the
                // title is not already no_track, the text is blanked instead. For example, text
                // "Song" while Stopped with status "Song" gives "".
                String text = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        AudioService.PlaybackState playState = audioService
                                .getState();
                        if (playState == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText
                                    .equals(getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.brivatro.biblie.reina.valera1960.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }
    /**
     * Receives the manager's results for this activity's playlist. LOADED and EXPANDED install the
     * manager's current playlist; NOT_LOADED falls back to expanding from resources; ERROR with
     * ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // The merge decision is taken before playlist is replaced, because matches() is
                // checked against the old playlist. The service takes the new one only if it has
                // none or holds the old one.
                boolean mergeWithService = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService
                            .getPlaylist().matches(playlist)) {
                        mergeWithService = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // defaultPlaylistMode runs while playlist is still the old object, so the previous
                // shuffle mode carries over to the loaded playlist. Repeat is always reset to OFF.
                Playlist.ShuffleMode shuffleMode = defaultPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    // After a load, the playlist is written back through the manager in its merged
                    // form.
                    savePlaylist();
                    if (mergeWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackUi();

                    // If the service was left paused on this playlist, the time starts blinking
                    // again.
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved copy was usable, so the playlist is rebuilt from the resource arrays;
                // that result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same install steps as LOADED, but without savePlaylist, because expandPlaylist
                // already asks the manager to save after expanding. The animation is stopped even
                // when no playlist is returned.
                boolean mergeWithService = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService
                            .getPlaylist().matches(playlist)) {
                        mergeWithService = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = defaultPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    if (mergeWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status name is turned back into a PlaylistStatus with valueOf, so it must
                // name an existing constant.
                String statusString = intent.getStringExtra(
                        "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusString);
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

    /**
     * The playlist is published through the manager's static setCurrentPlaylist before the SAVE
     * intent starts, so the manager service finds it there. The file name is the same one that
     * load and expand use.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.class);
        String filename = "Shoutcastradio_1608870181_dd48f2c33a_playlist.json";
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * maxAge is in milliseconds; onCreate and onRestart pass 86,400,000 (24 × 60 × 60 × 1000), or
     * 0 while track info is involved.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1608870181_dd48f2c33a_playlist.json");
        intent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
     * position. With both playlist and service present it may start playback. autoPlayTrack wins
     * over needsPlaylistLoad and is consumed (set to -1) even when playback is not started.
     */
    private void refreshList() {
        if (playlistView == null) {
            return;
        }
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout
                    .audio_list_row_shoutcastradio_1608870181_dd48f2c33a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)
                    playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            // Playback starts only when the service is stopped or paused on another playlist. For
            // example, autoPlayTrack 3 while the service is paused on this same playlist plays
            // nothing, and autoPlayTrack still becomes -1.
            boolean isCurrent = playlist.matches(audioService
                    .getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isCurrent)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (needsPlaylistLoad) {
            boolean isCurrent = playlist.matches(audioService
                    .getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isCurrent)) {
                playTrack(0);
            }
        }
        // Reached only when playlist and service both exist; the early returns above leave
        // needsPlaylistLoad unchanged for the service connection to handle.
        needsPlaylistLoad = false;
    }
    /**
     * Reads the row saved by saveScrollPosition, or 0 when none was saved. It has no effect before
     * the layout manager exists.
     */
    private void restoreScrollPosition() {
        int topIndex = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            topIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topIndex);
            }
        }
    }
    /**
     * Builds an expander with no tracks added and publishes it as the manager's current playlist.
     * The four resource array ids travel in the intent so the manager service does the expansion
     * and then saves. The result returns as PLAYLIST_EXPANDED or ERROR, and the refresh animation
     * runs until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1608870181_dd48f2c33a/radio_playlist_132";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = defaultPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Playlist playlist = expander.build();
        Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.setCurrentPlaylist(playlist);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
                R.array
                .Shoutcastradio_1608870181_dd48f2c33a_track_files);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
                R.array
                .Shoutcastradio_1608870181_dd48f2c33a_track_titles);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array
                .Shoutcastradio_1608870181_dd48f2c33a_track_descriptions);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array
                .Shoutcastradio_1608870181_dd48f2c33a_track_types);
        String filename = "Shoutcastradio_1608870181_dd48f2c33a_playlist.json";
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME", filename);
        expandIntent.putExtra("com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }
    private int autoPlayTrack = -1; // Track index passed in the starting intent.
    /**
     * The playlist's current index changes even if nothing can be played. The item comes from the
     * adapter, so nothing plays before refreshList has installed one. The playlist is handed to
     * the service before the play intent is sent, so TRACK_INDEX refers to this playlist.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            // playerType 3 matches the PLAYER_TYPE extra this activity sends.
            // setAutoPlay(false) goes with every hand-over of this playlist to the service.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackUi reread the
            // now-playing text for the new track.
            trackTitleText = null;
            // When not bound yet, the play intent itself is used to bind; onServiceConnected then
            // refreshes the UI.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }
    /**
     * Applies the mode to the service and the local playlist and stores its name under REPEAT_MODE
     * in getPrefs. A toast appears only for a non-empty description, so the options-menu callers,
     * which pass null, show none.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor =
                    prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE",
                        repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }
    /**
     * True means the service holds a playlist that matches this one, not that audio is currently
     * playing.
     */
    private boolean isPlaylistPlaying() {
        boolean result = audioService != null && playlist != null && playlist.matches(audioService
                .getPlaylist());
        return result;
    }
    /**
     * The same listener receives both buttons and tells them apart by the button id, while the
     * cancel listener handles back or an outside tap.
     */
    private void showMessageDialog(String message,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, okListener)
                .setNegativeButton(android.R.string.no, okListener)
                .setOnCancelListener(cancelListener)
                .create();
        dlg.show();
    }
    /**
     * Takes the service from the binder's serviceRef, marks it bound and refreshes the UI. It then
     * reconciles playlists. A non-empty matching playlist in the service replaces the local
     * object, so both share one index and state. An empty or missing service playlist receives
     * ours. A different non-empty playlist is left untouched.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null && isPlaylistPlaying() && audioService.getState() ==
                    AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist playlistCopy = audioService.getPlaylist();
                if (playlistCopy != null && playlistCopy.size() != 0) {
                    boolean isCurrent = playlist.matches(playlistCopy);
                    if (isCurrent) {
                        // Take over the playlist state kept by the service
                        playlist = playlistCopy;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter =
                                (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(
                                    playlistCopy);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A pending auto-play track takes priority. It plays only if the service is
                // stopped or paused on another playlist, and it clears both pending flags either
                // way.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    needsPlaylistLoad = false;
                    return;
                }
                // Unlike refreshList, this path starts track 0 without checking whether the
                // service is already playing.
                if (needsPlaylistLoad) {
                    playTrack(0);
                    needsPlaylistLoad = false;
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag changes here; bindRequested stays as it was.
            serviceBound = false;
        }
    };
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for a ringtone, that the device has a phone radio. Only
     * then does it start SetRingtoneService with the item, the playlist folder and the sound type.
     * Each failed check shows its own long toast.
     */
    private void setAsSound(int index, int soundType) {
        String toastText = null;
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(
                            index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, soundTypeName
                                        (soundType)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasCellularRadio = hasCellularRadio();
                        // For example, soundType 2 (notification) is allowed on a device without a
                        // radio, while soundType 1 (ringtone) gets the wifi-only refusal.
                        if (hasCellularRadio || soundType != 1) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            toastText = getString(R.string.unable_to_set_no_external_storage, soundTypeName(
                    soundType));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The pending pair is stored first so that the dialog callbacks and onRequestPermissionsResult
     * can use it. With the permission already granted, the action runs at once (types 1, 2, 3 map
     * to sound types 1, 2, 4) and the pair is cleared.
     */
    private void requestStoragePermission(int requestType, int index) {
        pendingRequestType = requestType;
        pendingTrackIndex = index;
        final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        int writeStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string
                        .file_save_permission_request);
                showMessageDialog(message, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is the pending request type, so
                                // onRequestPermissionsResult can map it back to a sound type.
                                ActivityCompat.requestPermissions(
                                        Shoutcastradio_1608870181_dd48f2c33a.this,
                                        permissions, pendingRequestType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        permissions, requestType);
            }
        } else {
            switch (requestType) {
                case 1:
                    setAsSound(index, 1);
                    break;
                case 2:
                    setAsSound(index, 2);
                    break;
                case 3:
                    setAsSound(index, 4);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }
    /**
     * On the positive button it opens the system write-settings screen for this package with
     * request code 50. onActivityResult then rechecks the permission and continues with the
     * storage permission step. Negative or cancel clears the pending pair.
     */
    private void requestWriteSettingsPermission(int requestType, int index) {
        pendingRequestType = requestType;
        pendingTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        showMessageDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.brivatro.biblie.reina.valera1960"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Prefers the current playlist's shuffle mode, then the service's, and otherwise SEQUENTIAL.
     * Callers use it to carry the existing mode into a rebuilt playlist and to decide which way
     * the shuffle button toggles.
     */
    private Playlist.ShuffleMode defaultPlaylistMode() {
        Playlist.ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode
                        .SEQUENTIAL;
            }
        }
        return result;
    }
    /**
     * Dialog 2 shows track info and keeps its inflated view in trackInfoView for onPrepareDialog
     * to fill. Dialog 3 is the indeterminate progress shown while info is fetched. Cancelling it
     * stops the task and removes the dialog so it is built fresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: { // Show track info.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 3: { // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialogInterface) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    gettingTrackInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
                dialog = progressDialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart registers the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
        // The controls stub is inflated before the buttons are looked up. NO_ID lets the inflated
        // layout keep the id from its own root instead of taking the stub's id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        // The theme is resolved only once per instance.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        boolean gettingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The bundle keys here must match those written in onSaveInstanceState, including
            // "LastBad7Html" as it is spelled there.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                gettingTrackInfo = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);  // Playback starts once
                                                                        // the service is
                                                                        // connected.
            intent.getBooleanExtra("fromNotification", false);
        }

        needsPlaylistLoad = false;
        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist.
        if (!Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array
                            .Shoutcastradio_1608870181_dd48f2c33a_track_types,
                    R.array.Shoutcastradio_1608870181_dd48f2c33a_track_files);
            // An expandable playlist is loaded from the saved JSON if it is younger than 24 hours
            // (86,400,000 ms). maxAge 0 is used when the track info dialog was showing or being
            // fetched before recreation.
            if (playlistExpandable) {
                refreshPending = true;
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built right away from the four resource
                // arrays and shown. The service is usually not bound yet, so refreshList stops
                // after restoring the scroll position.
                Playlist.PlaylistExpander expander = new
                        Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1608870181_dd48f2c33a/radio_playlist_132";
                expander = expander.addTracks(this,
                        R.array.Shoutcastradio_1608870181_dd48f2c33a_track_files,
                        R.array
                                .Shoutcastradio_1608870181_dd48f2c33a_track_titles,
                        R.array
                                .Shoutcastradio_1608870181_dd48f2c33a_track_descriptions,
                        R.array
                                .Shoutcastradio_1608870181_dd48f2c33a_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = defaultPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // On a fresh start the refresh and expandable flags are computed here; after
            // recreation the restored values are kept.
            if (savedInstanceState == null) {
                refreshPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1608870181_dd48f2c33a_track_types,
                        R.array
                                .Shoutcastradio_1608870181_dd48f2c33a_track_files);
            }
            if (Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 makes the theme colors come from the toolbar_theme attribute.
        applyThemeColors(-1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onUserLeaveHint() {
    }
    @Override
    public void onDestroy() {
        // Cancels any running info lookup so its callback cannot try to show a dialog on a
        // destroyed activity. Unbinding from the service is handled by onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        progressBlinker.stop();
        audioService = null;
        super.onDestroy();
    }
    /**
     * Makes the service adopt newPlaylist while keeping its current track. If the service playlist
     * is identical to the current field, the index is not remapped. If it does not match
     * newPlaylist, the method returns without handing anything over. Otherwise the service's
     * current item is located in newPlaylist by item, then by URI. For example, a track that was
     * at index 4 and is now at 2 gets index 2. The service's playback state is also copied over.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist playlistCopy = audioService.getPlaylist();
            if (playlistCopy != null) {
                Playlist.prepare();
                if (!playlistCopy.isIdentical(playlist)) {
                    if (!playlistCopy.matches(newPlaylist)) {
                        return;
                    }
                    int audioServiceCurrentIndex = playlistCopy.getCurrentIndex();
                    // Remapping is needed when the service has no index, or when its stored index
                    // no longer points at the item it is actually playing.
                    if (audioServiceCurrentIndex == -1
                            || !AudioItem.areSame(playlistCopy.getItem(audioServiceCurrentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem =
                                audioService.getCurrentItem();
                        if (currentItem != null) {
                            audioServiceCurrentIndex =
                                    newPlaylist.indexOf(currentItem);
                            if (audioServiceCurrentIndex == -1) {
                                audioServiceCurrentIndex =
                                        newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            audioServiceCurrentIndex = -1;
                        }
                    }
                    // An index not found in the new playlist (-1) leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(audioServiceCurrentIndex)) {
                        newPlaylist.setCurrentIndex(audioServiceCurrentIndex);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service had no playlist at all, so a fresh service always
            // receives newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
    /**
     * Sets the mode directly on both the local and the service playlist objects and stores its
     * name under PLAYLIST_MODE in getPrefs. A non-empty description is shown as a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode,
                                 String description) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor =
                    prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE",
                        shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only once per start; the START intent carries PLAYER_TYPE 3.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so start/stop cycles never register twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.broadcast.STATE_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver,
                        filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivatro.biblie.reina.valera1960.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver,
                        filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608870181_dd48f2c33a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver,
                        filter);
            }
        }
        // Before the service connects this does nothing; onServiceConnected repeats it.
        refreshPlaybackUi();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code used when opening the write-settings screen. The result code is ignored
        // and the permission is checked again. If granted, the flow goes on to the storage
        // permission with the stored request; if not, the request is dropped.
        if (requestCode == 50) {
            boolean granted = canWriteSettings();
            if (granted) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestType,
                            pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Scroll position and playback index are saved each time the screen loses focus, so
        // restoreScrollPosition finds them after a reload.
        saveScrollPosition();
        // Cleared here and set again in onRetainCustomNonConfigurationInstance.
        retainingInstance = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding, which would
        // write the file itself.
        if (playlistExpandable && !Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The cache pass is cancelled so its onPostExecute does not touch the list after stop.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding resets both bind flags so onStart binds again next time.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Dropping these cached views makes refreshPlaybackUi reread the title after a restart.
        trackTitleText = null;
        seekBar = null;
        stopRefreshAnimation();
    }


    /**
     * Pause and stop go to the service as intents. Previous and next go to the service only when
     * it holds this playlist; otherwise they just move the local playlist's index and redraw the
     * list. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter genericAdapter =
                                playlistView.getAdapter();
                        if (genericAdapter != null) {
                            genericAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(
                                Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter genericAdapter =
                                playlistView.getAdapter();
                        if (genericAdapter != null) {
                            genericAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = defaultPlaylistMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    String description = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, description);
                } else {
                    String description = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, description);
                }
            } else if (id == R.id.indicator_repeat) {
                // With no playlist, the mode counts as OFF, so the first press selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        String description = getString(R.string.repeating_current_song);
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, description);
                        break;
                    }
                    case ONE_TRACK: {
                        String description = getString(R.string.repeating_all_songs);
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, description);
                        break;
                    }
                    case ALL_TRACKS: {
                        String description = getString(R.string.repeat_is_off);
                        setRepeatMode(Playlist.RepeatMode.OFF, description);
                        break;
                    }
                    default:
                        break;
                }
            } else if (id == R.id.play) {
                // Play hands the playlist to the service and starts it at the playlist's current
                // index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", index);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    eventName();
                    getString(R.string
                            .Shoutcastradio_1608870181_dd48f2c33a_activity_title);
                }
            }

        }
    }
    @Override
    public void onTrackClick(int index) {
        // Negative indexes from the adapter are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        eventName();
        getString(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
    }
    /**
     * The menu item id carries the track index, and the group id selects the action: 6 track info,
     * 1 ringtone (only with a phone radio), 2 notification sound, 3 alarm sound, 4 share. Nothing
     * is added for an invalid index.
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
            if (ringtoneAllowed && hasCellularRadio()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 has no track index and is left to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Stores the item and shows the progress dialog; onPrepareDialog for id 3 then starts the
        // lookup.
        if (groupId == 6) { // Track info
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    gettingTrackInfoItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        // Groups 1 to 3 first need the write-settings permission, then storage permission. Group 4
        // shares a description of the track. Groups 11 to 19 handle download and play, download,
        // cancel download, play, pause, stop, resetting the saved progress, and deleting the
        // cached file.
        switch (groupId) {
            case 1:
                if (ringtoneAllowed) {
                    // If write access is already allowed, the flow goes straight to the storage
                    // permission. Otherwise it passes through the system settings screen first.
                    if (canWriteSettings()) {
                        requestStoragePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationSoundAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmSoundAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String text = describeTrack(selected);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11: { // Download and play
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        // Each PendingIntent gets its own code from RequestCodes.next(). With
                        // flags 0, a match on an existing PendingIntent would return it with its
                        // old extras.
                        int requestCode = RequestCodes.next();
                        String title = selected.title;
                        Intent playIntent = new Intent("com.brivatro.biblie.reina.valera1960.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1608870181_dd48f2c33a_playlist.json");
                        playIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        // The play intent is only run after the download finishes. It goes to the
                        // bound cache service's requestDownload, or to a DOWNLOAD intent with
                        // AUTOPLAY when the cache service is not bound.
                        PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlay != null) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(selected.uri, false, true, pendingPlay);
                            } else {
                                Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT",
                                        pendingPlay);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: { // Download
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(selected.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            }
            case 14:
            case 15:
                playTrack(itemId);
                eventName();
                getString(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
                break;
            case 16: {
                // Pause and stop act only when the chosen row is the service's current track in
                // this playlist.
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
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the current track, playback is stopped before the saved progress is
                    // reset to 0. For any other track only the progress is reset, and only if the
                    // cache service is bound.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: { // Delete from cache
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        // Without a bound cache service, deletion is sent as a DELETE intent;
                        // otherwise the service is called directly.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(selected.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    /**
     * Pins share to the action bar with its icon, or removes it. The refresh entry is kept only
     * while refreshPending is true, and an animation requested before the menu existed is started
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuShown) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }
    /**
     * Returning false passes the item to the superclass. The repeat options report handled only
     * when a playlist exists. The shuffle options apply the mode but still report false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before re-expanding so that refreshList can restore
                // it when the expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.share: {
                String text = "";
                // Share text prefers the service's now-playing text (skipping the no_track
                // placeholder), adds the URI for remote items, then falls back to describing the
                // playlist's current item. As a last resort it names the theme.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = describeTrack(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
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
    /**
     * Expands the refresh item's action view as the busy indicator. If the menu is not built yet,
     * progressWhenReady is set so onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The flag is cleared even when no menu item exists, so a finished operation does not
        // start an animation later.
        progressWhenReady = false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1608870181_dd48f2c33a_activity_title);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The keys must match those read in onCreate. The dialog's scroll offset is captured only
     * while the track info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }


    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status re-expands, and
        // SAVED reloads a copy up to 24 hours old. Any other status leaves the playlist alone.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status =
                    Shoutcastradio_1608870181_dd48f2c33a_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Set whenever the activity is kept across a configuration change; onPause clears it again.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * For dialog 2, each optional section (artist, album, year, the trackInfoShoutcast details,
     * description) has its heading, divider and text shown only when its value is non-empty, and
     * hidden with GONE otherwise. For dialog 3 it starts the lookup suited to the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(
                        R.id.title_text);
                if (titleText != null) {
                    String title = trackInfoTitle;
                    // An empty title falls back to the track_has_no_title string, so the title
                    // line is never blank.
                    if (title == null || title.length() <= 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleText.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(
                        R.id.description_text);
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
                        // Restore the saved scroll position of the dialog
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog's layout has
                            // measured the new text; scrolling earlier could be clamped to 0.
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
            // The item is captured in a final local so the asynchronous callbacks use it even
            // after gettingTrackInfoItem is cleared.
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    String html = item.uri;
                    // A live stream whose URI equals lastBadHtml skips the network request and
                    // shows the dialog with empty stream info.
                    boolean isNew = isNewHtml(html);
                    if (isNew) {
                        gettingTrackInfoItem = item;
                        StreamInfoTask.Listener callback = new
                                StreamInfoTask.Listener() {
                                    @Override
                                    public void onStreamInfo(StreamInfo info) {
                                        showTrackInfo(item, info);
                                    }
                                };
                        StreamInfoTask task = new
                                StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{html});
                    } else {
                        StreamInfo streamInfo = StreamInfo.empty();
                        showTrackInfo(item, streamInfo);
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackInfoTask.Listener callback = new
                            TrackInfoTask.Listener() {
                                @Override
                                public void onTrackInfo(final String title, final String artist, final String album, final String year) {
                                    // The task's callback may arrive off the main thread, so all
                                    // dialog and field updates are posted to the handler.
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                                gettingTrackInfoItem = null;
                                                trackInfoTask = null;
                                                // A tag title wins when it is non-empty, otherwise
                                                // the playlist title is used. The trackInfoShoutcast
                                                // section is blanked so it stays hidden for
                                                // non-stream tracks.
                                                trackInfoTitle = title != null && title.length() > 0
                                                        ? title : item.title;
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
                        AssetInfoTask task = new
                                AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String fullName = uri;
                            // Assets are opened relative to the playlist folder. For example,
                            // folder "music" with uri "a.mp3" opens "music/a.mp3". A null or empty
                            // folder uses the uri alone.
                            if (folder != null) {
                                if (!"".equals(folder)) {
                                    fullName = folder + "/" + uri;
                                }
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fullName);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask task = new
                                RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no item to look up, the progress dialog is removed on the next main-loop
                // pass.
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
    }
    /**
     * When the cache service connects, the shared "audio_cache.dat" is selected before this
     * activity's own cache file is merged into it. Disconnecting clears the bound flag and the
     * loader reference.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.select("audio_cache.dat");
            audioCacheService.mergeFile("Shoutcastradio_1608870181_dd48f2c33a_cache.dat");
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            playlistLoader = null;
        }
    };
    /**
     * With stream info that is not the StreamInfo.empty() instance (a reference comparison), the
     * title becomes the item title, two line separators and the current song title. The
     * trackInfoShoutcast details list online status (online when status is non-zero), current and
     * unique listeners, peak, maximum and bitrate, one per line. Artist, album and year are
     * blanked so those sections hide.
     */
    private void applyTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String details = "";
        if (streamInfo != null && streamInfo != StreamInfo
                .empty()) {
            String eol = System.getProperty("line.separator");
            String nowPlayingTitle = streamInfo.getSongTitle();
            String title = item.title;
            if (nowPlayingTitle.length() > 0) {
                title = title + eol + eol + nowPlayingTitle;
            }
            trackInfoTitle = title;
            details += getString(streamInfo.status != 0? R.string.metadata_status_online: R.string.metadata_status_offline);
            details += eol;
            details += getString(R.string.metadata_current_listeners,
                    streamInfo.currentListeners, streamInfo.uniqueListeners);
            details += eol;
            details += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
            details += eol;
            details += getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
            details += eol;
            details += getString(R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            // Without stream info only the item title is used, and details stay "", which hides
            // that section.
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = details;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }
    /**
     * The task references are cleared immediately, so a dialog cancel arriving later finds no task
     * to stop. The dialog swap then happens on the main thread: the progress dialog is removed,
     * the fields are filled with the scroll offset reset to 0, and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    applyTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }
}
