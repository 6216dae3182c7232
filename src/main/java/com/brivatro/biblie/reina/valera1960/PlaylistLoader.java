/*
 * Declares the callback that receives a key and its new CacheItem.CacheState.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Marks a component that loads cached track states, and names the listener that is told of each
 * state change.
 */
public interface PlaylistLoader {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }
}
