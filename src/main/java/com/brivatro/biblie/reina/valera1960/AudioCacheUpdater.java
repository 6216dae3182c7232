/*
 * A foreground IntentService that records one finished download for a given cache file. It prefers
 * the AudioCacheMap registered in memory under that file name, otherwise reads the file, otherwise
 * starts an empty map. It then marks the key as downloaded with its path and writes the whole map
 * back through AudioCacheSaver.write, broadcasting SAVED or ERROR with the request's extras.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download (KEY, PATH) in the cache file named by
 * AUDIO_CACHE_FILENAME, which need not be the current one, and broadcasts SAVED or ERROR with the
 * request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read from AUDIO_CACHE_FILENAME, not FILENAME as the loader and saver use.
        String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.KEY");
        String action = "SAVED";
        try {
            // A registered map is changed in place, so its users and listener see the update; a
            // map read from disk here is not registered, so the change reaches only the file.
            AudioCacheMap cacheMap = AudioCacheService.getCache(filename);
            if (cacheMap == null) {
                try {
                    cacheMap = AudioCacheLoader.read(this, filename);
                } catch (FileNotFoundException e) {
                    // No file yet: an empty map with the default capacity, which write then
                    // creates.
                    cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // Path and completion are set before the state, so the listener notified by setState
            // sees the finished item.
            cacheMap.setPath(key, intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.PATH"));
            cacheMap.setComplete(key, true);
            cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.write(this, filename, cacheMap);
        } catch (IOException | JSONException e) {
            action = "ERROR";
        }
        Intent broadcastIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCacheUpdater.broadcast." + action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
