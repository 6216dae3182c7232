/*
 * A foreground IntentService: it looks up the AudioCacheMap that AudioCacheService has registered
 * under the request's FILENAME, serializes it to JSON and overwrites that app-private file. It
 * finishes with a local broadcast whose action suffix is SAVED or ERROR and which carries the
 * request's extras. The static write and startForeground helpers are shared with
 * AudioCacheUpdater, and write produces the format that AudioCacheLoader.read parses.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the map registered under FILENAME to that file in the app's files and broadcasts SAVED
 * or ERROR with the request's extras.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes to the foreground in onCreate, before any request is handled.
        startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FILENAME");
        // No map is registered under that name: nothing is written and ERROR is broadcast.
        AudioCacheMap cacheMap = AudioCacheService.getCache(filename);
        // Starts as ERROR and becomes SAVED only after write returns.
        String action = "ERROR";
        try {
            if (cacheMap != null) {
                write(this, filename, cacheMap);
                action = "SAVED";
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        Intent broadcastIntent = new Intent("com.brivatro.biblie.reina.valera1960.AudioCacheSaver.broadcast." + action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * AudioCacheService starts the saver and the updater as foreground services, which must show
     * a notification at once; it goes with the service.
     */
    static void startForeground(Service service) {
        // Below Android O nothing happens; the notification uses channel "audio_cache".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The saver and the updater use the same notification id.
            service.startForeground(R.id.audio_cache_file_notification, new NotificationCompat.Builder(service, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .build());
        }
    }

    static void write(Context context, String filename, AudioCacheMap cacheMap) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // Builds the JSON while holding the map's lock so no other thread changes items
        // mid-iteration; iterating entrySet does not reorder an access-ordered map.
        synchronized (cacheMap) {
            for (Map.Entry<String, CacheItem> entry : cacheMap.items.entrySet()) {
                CacheItem item = entry.getValue();
                // Each key maps to the four fields AudioCacheLoader.read expects, with the state
                // stored by its enum name.
                json.put(entry.getKey(), new JSONObject()
                        .put("state", item.state.name())
                        .put("cached", item.cached)
                        .put("fileName", item.fileName)
                        .put("progress", item.progress));
            }
        }
        // MODE_PRIVATE replaces the file's contents, and the stream is opened only after the JSON
        // has been built.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }
}
