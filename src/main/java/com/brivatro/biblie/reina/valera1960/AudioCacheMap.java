/*
 * Keeps a LinkedHashMap in access order from track URI to CacheItem, guarded by the map's own
 * lock, which AudioCacheLoader and AudioCacheSaver also take when they touch items directly. Every
 * put may evict the least recently used entry; before eviction the entry's file in the external
 * cache directory is deleted on a FileDeleteTask, and the result goes to removalListener. Setters
 * create missing items, while getters return CacheItem.empty() without adding one.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Track URI to CacheItem, in least recently used order. Past maxEntries the eldest entry is
 * dropped and its downloaded file deleted; removalListener hears how that went. Every state change
 * is told to listener.
 */
public class AudioCacheMap {

    public interface FileRemovalListener {
        void onFileRemoved(String key, String path, boolean success);
    }

    /**
     * With maxEntries 0, any entry that is put is evicted at once, so EMPTY stays empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Notified only by setState, and only when the state really changes.
     */
    public PlaylistLoader.StatusListener listener;
    public FileRemovalListener removalListener;
    /**
     * Package-private so AudioCacheLoader and AudioCacheSaver can fill and walk it; they
     * synchronize on this map while doing so.
     */
    final Map<String, CacheItem> items;

    public AudioCacheMap(final int maxEntries, FileRemovalListener removalListener) {
        this.removalListener = removalListener;
        // Access order (third argument true) means get and put move a key to the youngest end, so
        // the eldest entry is the least recently used one.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each put; e.g. with maxEntries 3, adding a fourth key makes size 4
                // and evicts the eldest.
                if (size() <= maxEntries) {
                    return false;
                }
                // Deletion of the file is only started here, and the entry is removed whatever the
                // outcome.
                removeFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void removeFile(final String key, CacheItem item) {
        // An item with an empty fileName has no file to delete.
        if (item.fileName.length() == 0) {
            return;
        }
        final String path = new File(getDirectory(), item.fileName).getPath();
        // A missing file is skipped quietly, so removalListener hears only about deletions that
        // were attempted.
        if (new File(path).exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                @Override
                public void onResult(boolean success) {
                    // Read when the result arrives, so the listener set at that moment is the one
                    // notified.
                    if (removalListener != null) {
                        removalListener.onFileRemoved(key, path, success);
                    }
                }
            }).execute(path);
        }
    }

    /**
     * Creating an item is a put, so it may evict another entry; callers hold the lock.
     */
    private synchronized CacheItem itemFor(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Does not add the key, but a hit still makes the key the most recently used one.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized boolean contains(String key) {
        // containsKey does not change the access order.
        return items.containsKey(key);
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.cached;
    }

    public String getDirectory() {
        // Under external storage at Android/data/<package>/cache/audio; item fileNames are
        // relative to this.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.brivatro.biblie.reina.valera1960/cache/audio").getPath();
    }

    /**
     * The path of the key's file. A string that is no key is taken as a file name in the cache
     * directory, so an item's fileName gives its path too.
     */
    public synchronized String getPath(String key) {
        // Traces: a known key with fileName "x.mp3" gives dir/x.mp3; an unknown string "x.mp3"
        // also gives dir/x.mp3; a known key with an empty fileName, or null, gives "".
        String name = getFilename(key);
        if (!items.containsKey(key) && key != null) {
            name = key;
        }
        return (name.length() > 0) ? new File(getDirectory(), name).getPath() : "";
    }

    public synchronized String getFilename(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.fileName : "";
    }

    /**
     * A file name made of the key's hash and the name at the end of the URI, so two URIs ending
     * in the same name keep apart.
     */
    public String buildPath(String key) {
        // toHexString treats the hash as unsigned, so a negative hash gives eight hex digits and
        // no minus sign; guessFileName supplies the last segment, e.g. "song.mp3", giving
        // "<hex>-song.mp3".
        String name = Integer.toHexString(key.hashCode()) + "-" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), name).getPath();
    }

    public synchronized void setPath(String key, String path) {
        // Only the last component is kept; getPath rebuilds the full path from getDirectory.
        itemFor(key).fileName = new File(path).getName();
    }

    public synchronized CacheItem.CacheState getState(String key) {
        return getItem(key).state;
    }

    /**
     * The listener is called after the lock is released, so its code does not run while the map is
     * locked.
     */
    public void setState(String key, CacheItem.CacheState state) {
        CacheItem item;
        synchronized (this) {
            item = itemFor(key);
            // Setting the state an item already has returns early, so the listener is not
            // notified.
            if (item.state == state) {
                return;
            }
            item.state = state;
        }
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    public synchronized void setProgress(String key, int progress) {
        itemFor(key).progress = progress;
    }

    /**
     * Two separately locked steps; another thread can act between the progress update and the
     * state change.
     */
    public void setProgress(String key, int progress, CacheItem.CacheState state) {
        setProgress(key, progress);
        setState(key, state);
    }

    public synchronized void setComplete(String key, boolean complete) {
        itemFor(key).cached = complete;
    }

    /**
     * Takes in the other map's entries: its states win, but a kept file here is not dropped for
     * an entry there that has none.
     */
    public synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                if (mine == null || !mine.cached || entry.getValue().cached) {
                    // Puts the other map's CacheItem object itself, so afterwards both maps share
                    // it; the put can also evict an entry here.
                    items.put(entry.getKey(), entry.getValue());
                } else {
                    mine.state = entry.getValue().state;
                }
            }
        }
    }
}
