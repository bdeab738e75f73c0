/*
 * Holds refresh periods as millisecond constants. oneMinuteMillis and retryDelayMillis are both
 * 60000 but are separate fields.
 */
package app.storage;

import java.util.concurrent.TimeUnit;

public final class RefreshIntervals {

    public static final long threeHoursMillis = TimeUnit.HOURS.toMillis(3);

    public static final long oneMinuteMillis = TimeUnit.MINUTES.toMillis(1);

    public static final long fiveMinutesMillis = TimeUnit.MINUTES.toMillis(5);

    public static final long retryDelayMillis = TimeUnit.MINUTES.toMillis(1);
}
