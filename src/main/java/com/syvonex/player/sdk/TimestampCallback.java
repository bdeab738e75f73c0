/*
 * Adapts the Kotlin function callback used by TimeStampService to the TimeStampListener API: each
 * invocation wraps itself in a TimestampResultListener and lets the Outcome call it back, so the
 * listener receives the original request data with the result.
 */
package com.syvonex.player.sdk;

import com.syvonex.core.model.Failure;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.timestamp.TimeStamp;
import core.common.Outcome;
import stream.timestamp.TimeStampData;
import app.player.TimeStampListener;

class TimestampCallback implements Function1<Outcome<TimeStamp, ? extends Failure>, Unit> {
    final SyvonexPlayerController controller;
    final TimeStampListener listener;
    final TimeStampData data;

    TimestampCallback(SyvonexPlayerController controller, TimeStampListener listener, TimeStampData data) {
        this.controller = controller;
        this.listener = listener;
        this.data = data;
    }


    @Override
    public Unit invoke(Outcome<TimeStamp, ? extends Failure> timeStampOutcome) {
        TimestampResultListener timestampResultListener = new TimestampResultListener(this);
        timeStampOutcome
                .observe(timestampResultListener)
        ;
        return Unit.INSTANCE;
    }
}
