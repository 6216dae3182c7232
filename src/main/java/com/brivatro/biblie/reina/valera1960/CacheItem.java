/*
 * Per-track cache record with public fields that callers change directly: a CacheState, whether
 * the file is kept, the file name and the saved progress.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * One entry of an AudioCacheMap: the state of a track (keyed by its URI) and, once downloaded,
 * the name of its file in the cache directory.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public CacheState state = CacheState.NONE;
    /** True while the downloaded file is kept in the cache. */
    public boolean cached;
    /** Name of the file inside the cache directory; empty until a download is queued. */
    public String fileName = "";
    /** Saved progress (playback position) of the track. */
    public int progress;

    /**
     * A fresh record: state NONE, not cached, empty file name, progress 0.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
