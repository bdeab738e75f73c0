/*
 * Holds two cache lifetimes as millisecond constants: five hours and fifteen minutes.
 */
package app.storage;

import java.util.concurrent.TimeUnit;

public class CacheTimeouts {

    public static final long fiveHoursMillis = TimeUnit.HOURS.toMillis(5);

    public static final long fifteenMinutesMillis = TimeUnit.MINUTES.toMillis(15);
}
