package app.error2;

import rx.Scheduler;

/**
 * Gives the scheduler requests run on and the one their results are delivered on.
 */
public interface SchedulersFactory {
    Scheduler backgroundScheduler();

    Scheduler mainScheduler();
}
