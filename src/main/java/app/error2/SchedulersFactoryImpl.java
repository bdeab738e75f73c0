package app.error2;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests run on the io scheduler; results are delivered on the Android main thread.
 */
public class SchedulersFactoryImpl implements SchedulersFactory {
    @Override
    public Scheduler backgroundScheduler() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
