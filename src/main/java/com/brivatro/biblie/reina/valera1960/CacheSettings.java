/*
 * Fixed cache switches. Caching and auto download always answer true, and only canDownload varies,
 * with the external storage state.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.Environment;

/**
 * The cache policy: downloaded files are kept, queued tracks are fetched automatically, and
 * downloads need mounted external storage, where the cache directory lies.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return true;
    }

    public static boolean canDownload() {
        // MEDIA_MOUNTED means mounted with read and write access, so read-only or removed storage
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
