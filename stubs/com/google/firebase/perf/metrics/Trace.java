// Stand-in for Firebase Performance Monitoring's com.google.firebase.perf.metrics.Trace: a locally
// timed trace.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

/**
 * Keeps its timing locally (-1 until stopped after a start), whereas Firebase's Trace uploads it.
 */
public class Trace {
    private final String name;
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0) {
            durationMillis = SystemClock.elapsedRealtime() - startMillis;
        }
    }

    public String getName() {
        return name;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
