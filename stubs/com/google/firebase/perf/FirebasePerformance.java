// Stand-in for Firebase Performance Monitoring's com.google.firebase.perf.FirebasePerformance (its
// traces go to Google's servers): traces are timed locally.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
