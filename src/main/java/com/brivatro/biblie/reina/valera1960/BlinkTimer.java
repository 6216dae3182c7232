/*
 * Calls the given tick on the main thread every 500 ms. start posts the loop once, each run of the
 * loop posts itself again while running is set, and stop clears the flag and drops the pending
 * post. Because the flag is checked after the tick, a stop called from inside the tick still ends
 * the loop.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick on the main thread every half second from start() until stop(). */
public class BlinkTimer {
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	private final Runnable loop = new Runnable() {
		public void run() {
			tick.run();
			if(running) {
				// Any queued copy is removed first, so there is only ever one pending post and
				// ticks never double up.
				handler.removeCallbacks(this);
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	public BlinkTimer(Runnable tick) {
		this.tick = tick;
	}

	public void start() {
		if(!running) {
			running = true;
			// The first tick comes one interval after start, not at once; a second start while
			// running does nothing.
			handler.postDelayed(loop, INTERVAL_MILLIS);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(loop);
	}
}
