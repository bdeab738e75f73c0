/*
 * Routes an Outcome to the listener held by its TimestampCallback, passing the request data along.
 * A success with a null timestamp is turned into an UnknownFailure, so the listener gets either a
 * non-null timestamp or an error.
 */
package com.syvonex.player.sdk;

import com.syvonex.core.model.Failure;

import app.timestamp.TimeStamp;
import core.common.OutcomeListener;

class TimestampResultListener implements OutcomeListener<Failure, TimeStamp> {

    final TimestampCallback callback;

    TimestampResultListener(TimestampCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onError(Failure failure) {
        callback.listener.onError(callback.data, failure);
    }

    @Override
    public void onSuccess(TimeStamp timeStamp) {
        if (timeStamp != null) {
            callback.listener.onTimeStamp(callback.data, timeStamp);
        } else {
            callback.listener.onError(callback.data, new Failure.UnknownFailure(new IllegalStateException("Missing converted timestamp")));
        }
    }
}
