/*
 * Keeps a map of downloadable audio items for one named cache file at a time and runs the
 * downloads, loads and saves for it through other services. Requests arrive as direct calls from
 * bound clients or as start commands. Results come back as local broadcasts, which four inner
 * receivers registered in onCreate turn into map updates, foreground bookkeeping and AudioCache
 * broadcasts of their own. A static registry keyed by cache file name holds maps between services,
 * and startSave fills it before starting the saver. Any item status change stamps lastLoadTime, a
 * confirmed save stamps lastSaveTime, and the map is saved again when the first is newer, on the
 * last foreground release and on destroy. Only one load and one save are tracked at a time, by
 * file name, so a repeated request for the same file is ignored until its result arrives.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only one map is current; other maps exist only in the static registry until select or a merge
 * makes one current, and every public item method below acts on the current map alone.
 */
public class AudioCacheService extends Service implements PlaylistLoader
{
    /**
     * Name of the cache file the current map belongs to, or empty before any select. Load and
     * download results are compared with it to decide whether they concern the current map.
     */
    private String currentFile = "";
    /**
     * A file to load once the running save ends; each saver result loads it when it is non-empty
     * and then clears it, and loadCache or a LOADED broadcast for the same name also clears it.
     */
    private String pendingFile = "";
    /**
     * Keys of downloads that count toward the foreground notification. The set is null whenever it
     * is empty, so every reader checks for null first.
     */
    private Set<String> activeDownloads;

    /**
     * Built once and reused, so progress updates change the one notification the service shows in
     * the foreground.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * The cache is dirty while lastLoadTime is later than lastSaveTime; both start at 0, so a new
     * service is clean until the first status change or load.
     */
    private long lastLoadTime;
    private long lastSaveTime;
    /**
     * Guards against starting the same load or save twice. Each is reset to empty when its result
     * arrives and when the receivers are registered in onCreate or removed in onDestroy.
     */
    private String loadingFile;
    private String savingFile;
    /**
     * Optional extra listener; cacheListener passes each status change on to it after sending the
     * broadcast, and only when it is non-null.
     */
    private PlaylistLoader.StatusListener statusListener;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Set in onCreate before anything else uses it; every broadcast sent or received here goes
     * through it, so all of them stay inside the app process.
     */
    LocalBroadcastManager broadcaster;

    /**
     * Static, so registered maps outlive any one service instance. It is created on the first
     * registerCache call, and getCache returns null until then.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * The current map. It is null after onDestroy, which is why each accessor below falls back to
     * a default value.
     */
    private AudioCacheMap cache;
    private NotificationManager notificationManager;
    /**
     * Number of showForegroundNotification calls not yet matched by releaseForeground; the
     * foreground notification is removed when it falls to zero.
     */
    private int foregroundCount;

    /**
     * Size given to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() { return 1024; }

    /**
     * Each started download adds one to the count, but every call reuses the same notification id,
     * so several downloads share one notification while each still needs its own release.
     */
    private void showForegroundNotification(Notification notification)
    {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private void updateLastLoadTime()
    {
        lastLoadTime = System.currentTimeMillis();
    }

    private void updateLastSaveTime()
    {
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Installed on every map this service creates or adopts; it turns the map's file removals into
     * a DELETED broadcast or, on failure, an ERROR broadcast that carries the path.
     */
    private AudioCacheMap.FileRemovalListener deleteListener = new AudioCacheMap.FileRemovalListener()
    {
        @Override
        public final void onFileRemoved(String key, String path, boolean success)
        {
            if (success)
            {
                broadcastDeleted(key, path);
            }
            else
            {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Installed on the current map, so every item state change is broadcast as STATUS_CHANGE with
     * the state's enum name as a string.
     */
    private PlaylistLoader.StatusListener cacheListener = new PlaylistLoader.StatusListener()
    {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheState status)
        {
            // A status change counts as a modification: moving lastLoadTime past lastSaveTime
            // makes isCacheDirty true, so the next saveIfChanged writes the map.
            updateLastLoadTime();
            Intent intent = new Intent();
            intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.STATUS", status.name());
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILE", key);
            broadcaster.sendBroadcast(intent);
            if (statusListener != null)
            {
                statusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Hands a download that finished for another cache file to the AudioCacheUpdater service,
     * whose SAVED, CANCELLED or ERROR broadcast AudioCacheUpdaterReceiver later handles. Nothing
     * happens unless the cache name, key and path are all non-empty.
     */
    private void updateDownloaded(String downloadKey, String key, String path, Intent sourceIntent)
    {
        if (downloadKey != null && !downloadKey.isEmpty() && key != null && !key.isEmpty() && path != null && !path.isEmpty())
        {
            Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
            if (sourceIntent != null) {
                // The downloader's extras are copied first, so AUTOPLAY and AUTOPLAY_INTENT go
                // along with the request; the three extras set after this replace any copied
                // values of the same name.
                intent.putExtras(sourceIntent.getExtras());
            }
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUDIO_CACHE_FILENAME", downloadKey);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.KEY", key);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PATH", path);

            // ContextCompat starts it as a foreground service on Android O and later and as a
            // plain service on older releases.
            ContextCompat.startForegroundService(this, intent);
        }
    }
    /**
     * The channel id "audio_cache" must match the channel that onCreate creates on Android O and
     * later.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Runs before onCreate, so this map has no status listener yet; onCreate attaches
     * cacheListener.
     */
    public AudioCacheService()
    {
        currentFile = "";
        pendingFile = "";
        cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    }

    /**
     * An empty name is ignored. A null map removes the entry instead of storing it, because
     * ConcurrentHashMap does not accept null values.
     */
    public static void registerCache(String filename, AudioCacheMap cacheMap)
    {
        if (filename == null || filename.length() <= 0)
        {
            return;
        }
        if (caches == null)
        {
            caches = new ConcurrentHashMap<>();
        }
        if (caches != null)
        {
            if (cacheMap != null)
            {
                caches.put(filename, cacheMap);
            }
            else
            {
                caches.remove(filename);
            }
        }
    }

    /**
     * Returns null for an empty or null name, for an unknown name, and before any map has been
     * registered.
     */
    public static AudioCacheMap getCache(String filename)
    {
        return (filename != null && filename.length() > 0 && caches != null) ? caches.get(filename) : null;
    }

    /**
     * Stores the flag "notfound_" plus the name, for example "notfound_old.cache", in the
     * "AudioCacheService" preferences; mergeFile reads it and skips files that are already merged
     * or known to be missing. apply writes the change in the background.
     */
    private static void markNotFound(Context context, String filename)
    {
        if (filename == null || filename.length() <= 0)
        {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", 0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * The map is registered under the name before the saver starts, because the intent carries
     * only the file name. Only one savingFile is tracked, so starting a save of another file
     * replaces the guard, and only that last file's saver result is acted on.
     */
    private void startSave(String filename, AudioCacheMap cacheMap)
    {
        if (filename == null || filename.length() <= 0 || cacheMap == null || filename.equals(savingFile))
        {
            return;
        }

        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(filename, cacheMap);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", filename);
        savingFile = filename;

        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * If nothing is registered under filename, an empty map (or, with deleteOld, the current map)
     * becomes current right away and a load is started. When the loader later reports LOADED for
     * the current file, this runs again with deleteOld true and finds the registered map.
     */
    private void switchCache(String filename, boolean deleteOld)
    {
        AudioCacheMap cacheMap = getCache(filename);
        if (cacheMap == null)
        {
            // With deleteOld true and a current map present, that map is kept and registered under
            // the new name, so items gathered before the switch survive. Otherwise the file starts
            // from an empty map while its load runs.
            if (!deleteOld || cache == null)
            {
                cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            }
            cache.listener = cacheListener;
            registerCache(filename, cache);
            loadCache(filename);
        }
        else
        {
            // A registered map is adopted: its listeners are rewired to this service before it
            // becomes current, so its removals and status changes are broadcast from here.
            cacheMap.removalListener = deleteListener;
            cacheMap.listener = cacheListener;
            // If the registry still holds the current map itself, for example because it was
            // registered under this name when the load started, cacheMap equals cache and no merge
            // happens.
            if (deleteOld && cache != null && cacheMap != cache)
            {
                cacheMap.mergeFrom(cache);
            }
            cache = cacheMap;
        }
        // Set in both branches, so a later LOADED for this name passes the currentFile check in
        // AudioCacheLoaderReceiver.
        currentFile = filename;
    }
    /**
     * filename must not be null. With currentFile "a", select("b") registers and saves the current
     * map as "a", then switchCache("b", false) adopts a map registered as "b" without merging, or
     * starts from an empty map and loads "b". Selecting the current name does nothing, and the
     * first selection keeps the current map's items under the new name.
     */
    public final void select(String filename)
    {
        if (filename.length() > 0)
        {
            if (cache != null)
            {
                boolean merge = !filename.equals(currentFile);
                if (!merge)
                {
                    return;
                }
                if (currentFile == null || currentFile.length() <= 0)
                {
                    switchCache(filename, true);
                    return;
                }
                registerCache(currentFile, cache);
                saveCache(currentFile);
            }
            switchCache(filename, false);
        }
    }
    /**
     * filename must not be null. The loader is started with MERGE_AND_DELETE, so its LOADED
     * broadcast goes to mergeCache and its FILE_NOT_FOUND to markNotFound. Files flagged as not
     * found and the current file are skipped.
     */
    public final void mergeFile(String filename)
    {
        if (filename.length() <= 0)
        {
            return;
        }
        boolean exists = false;
        if (filename.length() > 0)
        {
            SharedPreferences preferences = getSharedPreferences("AudioCacheService", 0);
            if (preferences != null)
            {
                // exists holds the notfound flag, which is false when the file has never been
                // flagged.
                exists = preferences.getBoolean("notfound_" + filename, false);
            }
        }
        if (!exists && !filename.equals(currentFile))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", filename);
            intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }
    /**
     * Returns false for an empty name, for the current file, or when the loader registered nothing
     * under filename. Otherwise the loaded map takes in the current items, becomes current under
     * currentFile, and the old file is deleted, flagged and dropped from the registry.
     */
    private boolean mergeCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || filename.equals(currentFile))
        {
            return false;
        }

        AudioCacheMap cacheMap = getCache(filename);
        if (cacheMap == null)
        {
            return false;
        }
        if (cacheMap != null)
        {
            cacheMap.removalListener = deleteListener;
            cacheMap.listener = cacheListener;
            // The current items are merged into the loaded map rather than the other way round, so
            // the loaded map's object becomes the one kept and registered.
            if (cacheMap != cache && cache != null)
            {
                cacheMap.mergeFrom(cache);
            }
            cache = cacheMap;
            // Re-registers under the current name so a later save of currentFile writes the merged
            // map; registerCache ignores this when currentFile is empty.
            registerCache(currentFile, cache);
        }

        // getFileStreamPath resolves the name inside the app's private files directory, where the
        // merged file is looked for and deleted. The deletion result is not used.
        File file = getFileStreamPath(filename);
        final String path = file.getAbsolutePath();
        if (file.exists())
        {
            new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                @Override
                public void onResult(boolean b) { }
            }).execute(path);
        }
        // The flag is set whether or not the file existed, so mergeFile will not load this name
        // again.
        markNotFound(this, filename);

        if (filename != null && filename.length() > 0 && caches != null)
        {
            caches.remove(filename);
        }

        return true;
    }
    /**
     * Strictly greater: a load and a save stamped in the same millisecond leave the cache clean.
     */
    private boolean isCacheDirty()
    {
        return lastLoadTime > lastSaveTime;
    }
    /**
     * Saves the current map under currentFile; startSave ignores the request when currentFile is
     * empty or a save of it is already running.
     */
    private void saveIfChanged()
    {
        if (isCacheDirty())
        {
            final long ts = System.currentTimeMillis();
            startSave(currentFile, cache);
        }
    }

    /**
     * Only one load is tracked, by name. A request for the file already loading returns at once,
     * and loadingFile is cleared by the loader receiver when the result arrives.
     */
    final void loadCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || filename.equals(loadingFile))
        {
            return;
        }

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", filename);
        loadingFile = filename;
        startService(intent);

        if (filename.equals(pendingFile))
        {
            pendingFile = "";
        }
    }
    /**
     * Always pairs the given name with the current map, so callers must pass the name the current
     * map belongs to, as select does before switching.
     */
    private void saveCache(String filename)
    {
        startSave(filename, cache);
    }
    /**
     * Keeps the text after the last forward slash, or after the last backslash when there is no
     * forward slash. For example "dir/sub/track.mp3" gives "track.mp3" and "C:\x\y.mp3" gives
     * "y.mp3"; a string with neither separator comes back unchanged, and null gives "".
     */
    private static String baseName(String url)
    {
        if (url == null)
        {
            return "";
        }

        int start = url.lastIndexOf('/');
        if (start < 0)
        {
            start = url.lastIndexOf('\\');
        }
        if (start >= 0)
        {
            url = url.substring(start + 1);
        }
        return url;
    }
    /**
     * This setter and the three after it forward to the current map and do nothing after onDestroy
     * has cleared it.
     */
    public final void setProgress(String key, int progress, CacheItem.CacheState status)
    {
        if (cache != null)
        {
            cache.setProgress(key, progress, status);
        }
    }
    public final void setProgress(String key, int progress)
    {
        if (cache != null)
        {
            cache.setProgress(key, progress);
        }
    }
    public final void setComplete(String key, boolean complete)
    {
        if (cache != null)
        {
            cache.setComplete(key, complete);
        }
    }
    public final void setState(String key, CacheItem.CacheState state)
    {
        if (cache != null)
        {
            cache.setState(key, state);
        }
    }
    /**
     * The set holds each key once, so adding a key that is already there, as the DOWNLOADING
     * broadcast does, changes nothing.
     */
    private void addActiveDownload(String key)
    {
        if (activeDownloads == null)
        {
            activeDownloads = new ArraySet<>();
        }
        activeDownloads.add(key);
    }
    /**
     * Resets the set to null once its last key is removed, so isActiveDownload stays false until
     * the next add.
     */
    private void removeActiveDownload(String key)
    {
        if (activeDownloads != null)
        {
            activeDownloads.remove(key);
            if (activeDownloads.isEmpty()) {
                activeDownloads = null;
            }
        }
    }
    /**
     * A null key is never active.
     */
    final boolean isActiveDownload(String key)
    {
        return ((activeDownloads != null) && key != null && activeDownloads.contains(key));
    }
    /**
     * Returns true when the key is already downloading, when a cached file for it still exists on
     * disk (state READY and an ALREADY_IN_CACHE broadcast), or when a new download starts. Returns
     * false when there is no current map, the key is empty, or CacheSettings.canDownload forbids
     * downloads. overwrite true skips the cached-file check.
     */
    public final boolean requestDownload(String key, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent)
    {
        boolean downloadWillStart = false;
        if (isActiveDownload(key))
        {
            // we're already downloading this file. do nothing more.
            downloadWillStart = true;
        }
        else
        {
            if (cache != null && key != null && key.length() > 0)
            {
                if (!overwrite && cache.isCached(key))
                {
                    String target = cache.getPath(key);
                    File file = new File(target);
                    if (file.exists())
                    {
                        cache.setState(key, CacheItem.CacheState.READY);
                        broadcastAlreadyCached(key, target);
                        downloadWillStart = true;
                    }
                }
                // a cached entry whose file is missing gets downloaded again
                if (!downloadWillStart && CacheSettings.canDownload())
                {
                    // QUEUED is set before the downloader starts, so cancelDownload, which acts
                    // only on QUEUED or DOWNLOADING, can cancel the download at once.
                    cache.setState(key, CacheItem.CacheState.QUEUED);
                    File directory = new File(cache.getDirectory());
                    // The mkdirs result is not checked; an existing directory leaves it false
                    // without causing any harm.
                    directory.mkdirs();
                    // The built path is stored in the map first and then read back for TO_PATH, so
                    // the item and the downloader agree on the target file.
                    String cachePath = cache.buildPath(key);
                    cache.setPath(key, cachePath);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", cache.getPath(key));
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", autoPlay);
                    // Tags the download with the file that is current now. FileDownloaderReceiver
                    // compares the value it gets back with currentFile, so a download that ends
                    // after select has changed files is passed to the updater.
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUDIO_CACHE_FILENAME", currentFile);
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoPlayIntent != null)
                    {
                        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT", autoPlayIntent);
                    }
                    intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra("com.brivatro.biblie.reina.valera1960.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    // Counted only when a download starts; releaseForeground is called from its
                    // result.
                    showForegroundNotification(getNotificationBuilder().setContentText("").build());
                    startService(intent);
                    addActiveDownload(key);
                    downloadWillStart = true;
                }
            }
        }
        return downloadWillStart;
    }
    /**
     * Shorthand: no overwrite, no autoplay, no autoplay intent.
     */
    public final boolean download(String key)
    {
        return requestDownload(key, false, false, null);
    }
    /**
     * Only sends the cancel request; state and foreground bookkeeping change when the downloader's
     * CANCELLED broadcast arrives. Keys in any other state, and every key when there is no current
     * map, are ignored.
     */
    public final void cancelDownload(final String key)
    {
        if (cache != null && key != null && key.length() > 0)
        {
            CacheItem.CacheState state = cache.getState(key);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING)
            {
                Intent intent = new Intent("com.brivatro.biblie.reina.valera1960.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(intent);
            }
        }
    }
    /**
     * Returns true whenever the key is cached and downloads are allowed, even if the path is empty
     * or the deletion later fails. The deletion runs as a task, and its result is broadcast from
     * the callback. A file that is already gone just resets the item to not complete and READY,
     * with no broadcast.
     */
    public final boolean delete(final String key)
    {
        if (cache != null && key != null && key.length() > 0 && CacheSettings.canDownload())
        {
            if (cache.isCached(key))
            {
                final String path = cache.getPath(key);
                if (path != null && path.length() > 0)
                {
                    File file = new File(path);
                    if (file.exists())
                    {
                        new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                            @Override
                            public void onResult(boolean b) {
                                if (b) {
                                    cache.setComplete(key, false);
                                    cache.setState(key, CacheItem.CacheState.READY);
                                    broadcastDeleted(key, path);
                                }
                                else {
                                    broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        }).execute(path);
                    }
                    else
                    {
                        cache.setComplete(key, false);
                        cache.setState(key, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Each accessor returns a default value (an empty item, false or "") once onDestroy has
     * cleared the map.
     */
    public final CacheItem getItem(String key)
    {
        return (cache != null) ? cache.getItem(key) : CacheItem.empty();
    }
    public final boolean hasItem(String key)
    {
        return (cache != null) ? cache.contains(key) : false;
    }
    public final boolean isCached(String key)
    {
        return (cache != null) ? cache.isCached(key) : false;
    }
    public final String getPath(String key)
    {
        return (cache != null) ? cache.getPath(key) : "";
    }
    public final String getFilename(String key)
    {
        return (cache != null) ? cache.getFilename(key) : "";
    }
    public final String getDirectory()
    {
        return (cache != null) ? cache.getDirectory() : "";
    }

    final void broadcastDownloaded(String key, String targetPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", targetPath);
        broadcaster.sendBroadcast(intent);
    }
    /**
     * Also used for cancelled loads and saves, so the FILENAME extra carries either a download key
     * or a cache file name.
     */
    final void broadcastCancelled(String key)
    {
        Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", key);
        broadcaster.sendBroadcast(intent);
    }
    private void broadcastAlreadyCached(String key, String filePath)
    {
        Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", filePath);
        broadcaster.sendBroadcast(intent);
    }
    /**
     * Sends ERROR with an empty FILE extra, for failures that have no key, such as loader and
     * saver errors.
     */
    final void broadcastError()
    {
        final String ACTION_ERROR = "com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.ERROR";
        final String EXTRA_FILE = "com.brivatro.biblie.reina.valera1960.extra.FILE";

        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        broadcaster.sendBroadcast(intent);
    }
    final void broadcastErrorMessage(String key, String errorMessage)
    {
        final String ACTION_ERROR = "com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.ERROR";
        final String EXTRA_FILE = "com.brivatro.biblie.reina.valera1960.extra.FILE";
        final String EXTRA_ERROR_MESSAGE = "com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE";

        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, key);
        broadcaster.sendBroadcast(intent);
    }
    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }
    final void broadcastDeleted(String key, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
        intent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", path);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new ServiceBinder built around this instance.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder<AudioCacheService>(this);
    }

    /**
     * broadcaster is set first because the receivers register with it and the listeners broadcast
     * through it. On Android O and later the channel must exist before any notification built on
     * "audio_cache" is shown.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The map from the constructor is replaced only if it is missing or is
        // AudioCacheMap.EMPTY; either way it receives cacheListener here.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        cache.listener = cacheListener;

        // Each receiver is created only when its field is null, so it is never registered twice.
        // The FileDownloader actions listed here are the ones FileDownloaderReceiver tells apart.
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                broadcaster.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                broadcaster.registerReceiver(saverReceiver, filter);
                // Any save recorded before the receiver existed could not be matched to its
                // result, so the guard is cleared.
                savingFile = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                broadcaster.registerReceiver(loaderReceiver, filter);
                // The load guard is cleared for the same reason as the save guard.
                loadingFile = "";
            }
        }

        if (updaterReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
            {
                broadcaster.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    /**
     * intent and its action are read without a null check. SAVE_CACHE and LOAD_CACHE fall back to
     * currentFile when FILENAME is empty, DOWNLOAD and DELETE read the key from FROM_URI, and
     * SET_ITEM and START do nothing. START_NOT_STICKY means the system does not restart the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();
        if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.START"))
        {
            // nothing to do on a plain start
        }
        else if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.SAVE_CACHE"))
        {
            String targetFile = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
            if (targetFile == null || targetFile.length() == 0)
            {
                if (currentFile != null && currentFile.length() > 0)
                {
                    targetFile = currentFile;
                }
            }

            // With ONLY_IF_CHANGED set, a clean cache is not saved. The current map is used for
            // the current file and the registered map for any other; a null map or empty name
            // makes startSave return.
            boolean onlyIfChanged = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || isCacheDirty())
            {
                startSave(targetFile, (targetFile != null && targetFile.equals(currentFile)) ? cache : getCache(targetFile));
            }
        }
        else if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.LOAD_CACHE"))
        {
            String newFile = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
            if (newFile == null || newFile.length() == 0)
            {
                if (currentFile != null && currentFile.length() > 0)
                {
                    newFile = currentFile;
                }
            }

            loadCache(newFile);
        }
        else if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.DOWNLOAD"))
        {
            String key =  intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT");
            requestDownload(key, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.brivatro.biblie.reina.valera1960.AudioCache.action.DELETE"))
        {
            String key =  intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
            boolean success = delete(key);
        }

        // Sent for every action, including unknown ones.
        return Service.START_NOT_STICKY;
    }
    /**
     * Receivers are removed first, so no late result reaches this instance. The save is started
     * next, while cache is still set, and its result is never received here. Last, the listeners
     * are cleared so a map left in the static registry no longer calls back into the destroyed
     * service.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            broadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            broadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }

        if (loaderReceiver != null)
        {
            broadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }

        if (updaterReceiver != null)
        {
            broadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (cache != null)
        {
            cache.listener = null;
            cache.removalListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The count never drops below zero, so an extra release, such as one for a current-cache
     * download that was never counted, is harmless. For example, two downloads raise it to 2; the
     * first release leaves 1 and keeps the notification, and the second saves a dirty cache and
     * removes the notification.
     */
    private void releaseForeground()
    {
        foregroundCount--;
        if (foregroundCount <= 0)
        {
            foregroundCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Acts only on results for savingFile. SAVED stamps lastSaveTime, making the cache clean, and
     * re-broadcasts as AudioCache SAVED. CANCELLED and ERROR leave the cache dirty. All three
     * clear the guard and then start any pending load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        public AudioCacheSaverReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    // Stamped when the result arrives, not when the save started.
                    updateLastSaveTime();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(savedIntent);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0)
                    {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0)
                    {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                if (filename != null && filename.equals(savingFile))
                {
                    broadcastError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0)
                    {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Results with MERGE_AND_DELETE come from mergeFile; the others come from loadCache and
     * concern only the current file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        public AudioCacheLoaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                if (filename != null && filename.length() > 0)
                {
                    // A merged load is broadcast as LOADED only if mergeCache actually adopted a
                    // map, and it marks the cache dirty so the merged items are saved later.
                    boolean mergeAndDelete = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete)
                    {
                        if (mergeCache(filename))
                        {
                            updateLastLoadTime();
                            broadcastLoaded(filename);
                        }
                    }
                    else
                    if (filename.equals(currentFile))
                    {
                        boolean merge = true;
                        switchCache(filename, merge);
                        if (filename.equals(pendingFile))
                        {
                            pendingFile = "";
                        }

                        // Marked dirty because the adopted map may now hold merged items that are
                        // not yet in its file.
                        updateLastLoadTime();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                // Only the load being tracked is reported as cancelled.
                if (filename != null && filename.equals(loadingFile))
                {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            } else if ("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.MERGE_AND_DELETE", false);
                // For a merge, a missing file is flagged so mergeFile skips it from then on; for a
                // plain load, it is reported as an error.
                if (mergeAndDelete)
                {
                    markNotFound(AudioCacheService.this, filename);
                }
                else
                if (filename != null && filename.equals(loadingFile))
                {
                    broadcastError();
                    loadingFile = "";
                }
            } else if ("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // Extract data included in the Intent
                String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.MERGE_AND_DELETE", false);
                // Merge errors are dropped without a flag, so mergeFile may try that file again
                // later.
                if (mergeAndDelete)
                {
                }
                else
                if (filename != null && filename.equals(loadingFile))
                {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles the updater's replies for downloads that belonged to other cache files. Only SAVED
     * is broadcast as DOWNLOADED; CANCELLED and ERROR only release the foreground count for a key
     * still marked active.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        public AudioCacheUpdaterReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    String path = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.PATH");

                    boolean autoplay = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        // A CanceledException means the pending intent can no longer be sent; it
                        // is ignored and processing continues.
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // If FileDownloaderReceiver already handled this key, it was removed from the
                    // active set there, so no second release happens here and only the DOWNLOADED
                    // broadcast repeats.
                    boolean exists = isActiveDownload(key);
                    if (exists)
                    {
                        removeActiveDownload(key);
                        broadcastDownloaded(key, path);
                        releaseForeground();
                    }
                    else
                    {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    boolean exists = isActiveDownload(key);
                    if (exists)
                    {
                        removeActiveDownload(key);
                        releaseForeground();
                    }
                }
            }
            else if ("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    boolean exists = isActiveDownload(key);
                    if (exists)
                    {
                        removeActiveDownload(key);
                        releaseForeground();
                    }
                }
            }
        }
    }

    /**
     * The map is used without a null check; this relies on onDestroy removing this receiver before
     * it clears cache. A broadcast changes the map only when the download is tagged with the
     * current file or its key is already in the current map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        public FileDownloaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            String downloadKey = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentCache = downloadKey != null && downloadKey.equals(currentFile);

            if ("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                // Extract data included in the Intent
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    // Adding the key again does nothing if requestDownload already added it.
                    if (isCurrentCache || cache.contains(key))
                    {
                        String path = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH");
                        cache.setState(key, CacheItem.CacheState.DOWNLOADING);
                        addActiveDownload(key);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", key);
                        downloadingIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", path);
                        broadcaster.sendBroadcast(downloadingIntent);
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // Extract data included in the Intent
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (isCurrentCache || cache.contains(key))
                    {
                        String path = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH");
                        // Marked complete before the state change, so a listener reacting to
                        // DOWNLOADED already sees a complete item.
                        cache.setComplete(key, true);
                        cache.setState(key, CacheItem.CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY", false);
                        if (autoplay)
                        {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.brivatro.biblie.reina.valera1960.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                            {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // A current-cache download that was never counted still releases, and the
                        // clamp in releaseForeground absorbs the extra release.
                        boolean exists = isCurrentCache || isActiveDownload(key);
                        removeActiveDownload(key);
                        broadcastDownloaded(key, path);
                        if (exists)
                        {
                            releaseForeground();
                        }
                    }
                    // Runs even when the block above handled the key, for example a download from
                    // another cache file whose key is also in the current map. The updater's later
                    // SAVED then finds the key inactive and only broadcasts again.
                    if (!isCurrentCache)
                    {
                        // The download belongs to another cache file, so hand it to the updater.
                        String path = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH");

                        updateDownloaded(downloadKey, key, path, intent);
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (isCurrentCache || cache.contains(key))
                    {
                        // Both counts default to 0 when the extra is missing, and both are
                        // narrowed to int for setProgress.
                        long progressBytes = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH");
                        String filename = path != null ? baseName(path) : "";

                        Notification notification = getNotificationBuilder().setContentText(filename).setProgress((int)totalBytes, (int)progressBytes, false).build();
                        // The same id as startForeground, so this updates the foreground
                        // notification in place instead of adding a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (isCurrentCache || cache.contains(key))
                    {
                        // No broadcast is sent for a cancelled download; listeners see it through
                        // the STATUS_CHANGE that setState triggers.
                        cache.setState(key, CacheItem.CacheState.CANCELLED);
                        boolean exists = isActiveDownload(key);
                        if (isCurrentCache || exists)
                        {
                            removeActiveDownload(key);
                            releaseForeground();
                        }
                    }
                }
            } else if ("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                if (key != null && key.length() > 0)
                {
                    if (isCurrentCache || cache.contains(key))
                    {
                        cache.setState(key, CacheItem.CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE");
                        // A non-empty message is sent as the FILE extra of the ERROR broadcast;
                        // without one, broadcastError sends an empty FILE.
                        if (errorMessage != null && errorMessage.length() > 0)
                        {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.brivatro.biblie.reina.valera1960.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FILE", errorMessage);
                            broadcaster.sendBroadcast(errorIntent);
                        }
                        else
                        {
                            broadcastError();
                        }
                        boolean exists = isActiveDownload(key);
                        if (isCurrentCache || exists)
                        {
                            removeActiveDownload(key);
                            releaseForeground();
                        }
                    }
                }
            }
        }
    }
}
