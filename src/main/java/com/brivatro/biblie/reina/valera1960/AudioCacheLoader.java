/*
 * Handles each request in turn on the IntentService worker: it reads the named file from app
 * storage, parses it as JSON into an AudioCacheMap, and registers the map with AudioCacheService
 * under the same name. It always ends with a local broadcast whose action suffix reports the
 * outcome and which carries all of the request's extras. read is static and is also used by
 * AudioCacheUpdater; its file format is the one AudioCacheSaver.write produces.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads the cache file named by FILENAME from the app's files, registers the map with
 * AudioCacheService.registerCache and broadcasts LOADED, FILE_NOT_FOUND or ERROR with the
 * request's extras.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The file name is used both as the app-private file to open and as the key under which
        // the map is registered.
        String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
        String action;
        try {
            // Registration happens only after read succeeds, so a failed read leaves any map
            // already registered untouched.
            AudioCacheService.registerCache(filename, read(this, filename));
            action = "LOADED";
        } catch (FileNotFoundException e) {
            action = "FILE_NOT_FOUND";
        } catch (IOException | JSONException e) {
            action = "ERROR";
        }
        // The outcome becomes the last part of the action, e.g.
        // "...AudioCacheLoader.broadcast.LOADED".
        Intent broadcastIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCacheLoader.broadcast." + action);
        // Adds CATEGORY_DEFAULT so receivers whose filters list that category match the broadcast.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every extra of the request, FILENAME included, so a receiver can tell which load
        // finished.
        broadcastIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /** The file holds one JSON object: track URI to {state, cached, fileName, progress}. */
    static AudioCacheMap read(Context context, String filename) throws IOException, JSONException {
        // The whole file is collected before decoding, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        // Gets the default capacity and no removal listener, so files deleted during this load are
        // not reported.
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject entry = json.getJSONObject(key);
            CacheItem item = new CacheItem();
            item.state = CacheItem.CacheState.valueOf(entry.getString("state"));
            item.cached = entry.getBoolean("cached");
            item.fileName = entry.getString("fileName");
            item.progress = entry.getInt("progress");
            // put runs removeEldestEntry: a file with more entries than the default capacity drops
            // the earliest-read keys and starts deleting their files.
            cacheMap.items.put(key, item);
        }
        return cacheMap;
    }
}
