package app.error2;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber with empty success callbacks; an error not handled by a subclass is logged.
 */
public abstract class ErrorSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "ErrorSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Request failed", e);
    }

    @Override
    public void onNext(T t) {
    }
}
