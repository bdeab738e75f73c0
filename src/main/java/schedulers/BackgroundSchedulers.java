package schedulers;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The two schedulers every request and use case runs with: work in the background, results on
 * the main thread.
 */
public final class BackgroundSchedulers {
    private BackgroundSchedulers() {
    }

    /** Where the request's work runs. */
    public static Scheduler get() {
        return Schedulers.io();
    }

    /** Where the request's results are delivered. */
    public static Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
