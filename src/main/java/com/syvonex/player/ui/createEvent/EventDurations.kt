/*
 * Picks a default event length in milliseconds from a sport type and an event type.
 * getDurationMillis replaces a null sport or event type with OTHER and passes both to
 * selectDuration. selectDuration chooses a per-sport class and asks it for the duration of that
 * event type. Each class works in minutes converted with TimeUnit, and sport or event types
 * without their own case are logged and fall back to a default, usually 15 minutes. Nothing is
 * cached, so each call creates a fresh duration object.
 */
package com.syvonex.player.ui.createEvent

import android.util.Log
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType
import java.util.concurrent.TimeUnit

/**
 * Default event durations per sport type and event type
 */
internal object EventDurations {
    /**
     * Every log line in this object, including those from the nested classes, uses SportDuration's
     * simple name as its tag, not EventDurations.
     */
    private val tag: String = SportDuration::class.java.simpleName

    /**
     * Returns a value even for null input. For example, (null, null) logs twice and returns 15
     * minutes, which is 900000 ms.
     */
    fun getDurationMillis(sportType: SportType?, eventType: EventType?): Long {
        var st = sportType
        var et = eventType

        if (st == null) {
            Log.e(tag, " Setting sportType by default -> OTHER")
            st = SportType.OTHER
        }

        if (et == null) {
            Log.e(tag, " Setting eventType by default -> OTHER")
            et = EventType.OTHER
        }

        return selectDuration(st, et)
    }

    /**
     * The three hockey variants share one table. UNDEFINED, or any sport type not listed here, is
     * logged and uses OtherDuration.
     */
    private fun selectDuration(sportType: SportType, eventType: EventType): Long {
        return when (sportType) {
            SportType.SOCCER -> SoccerDuration().getDuration(eventType)
            SportType.BASKETBALL -> BasketballDuration().getDuration(eventType)
            SportType.HANDBALL -> HandballDuration().getDuration(eventType)
            SportType.HOCKEY, SportType.FIELD_HOCKEY, SportType.ROLLER_HOCKEY -> HockeyDuration().getDuration(
                eventType
            )
            SportType.VOLLEYBALL -> VolleyballDuration().getDuration(eventType)
            SportType.RUGBY -> RugbyDuration().getDuration(eventType)
            SportType.AMERICAN_FOOTBALL -> AmericanFootballDuration().getDuration(eventType)
            SportType.OTHER -> OtherDuration().getDuration(eventType)
            SportType.FUTSAL -> FutsalDuration().getDuration(eventType)
            SportType.WRESTLING -> WrestlingDuration().getDuration(eventType)
            SportType.GYMNASTIC -> GymnasticDuration().getDuration(eventType)
            SportType.LACROSSE -> LacrosseDuration().getDuration(eventType)
            SportType.BEACH_VOLLEYBALL -> BeachVolleyballDuration().getDuration(eventType)
            SportType.BASEBALL -> BaseballDuration().getDuration(eventType)
            SportType.SNOOKER -> SnookerDuration().getDuration(eventType)

            // UNDEFINED logs one extra line and then takes the same fallback as the else branch.
            SportType.UNDEFINED -> {
                Log.e(
                    tag,
                    "Redesign app_v2; Feature not implemented Provide time for new types; SportType = 16843169"
                )
                Log.e(tag, " Undefined sportType = $sportType")

                OtherDuration().getDuration(eventType)
            }
            else -> {
                Log.e(tag, " Undefined sportType = $sportType")

                OtherDuration().getDuration(eventType)
            }
        }
    }

    /**
     * Has no members. The subclasses each declare their own getDuration, so calls go through the
     * concrete type chosen in selectDuration rather than through this base.
     */
    abstract class SportDuration

    private class SoccerDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // 60 + 45 minutes is 105 minutes, which is 6300000 ms. The Long literal keeps the
                // sum a Long.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(60L + 45)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60L)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    // Covers any EventType value not named above, and gives it the same 15 minutes
                    // as OTHER.
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class BasketballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME -> TimeUnit.MINUTES.toMillis(120)
                // Training here is 90 minutes, 5400000 ms, where most sports in this object use
                // 60. Games are 120 minutes, 7200000 ms.
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(90)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class HandballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A game is 90 minutes (5400000 ms) and training is 60 minutes (3600000 ms).
                // Hockey, volleyball, wrestling, lacrosse and beach volleyball use the same
                // figures.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * Shared by HOCKEY, FIELD_HOCKEY and ROLLER_HOCKEY through selectDuration.
     */
    private class HockeyDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * Same figures as handball. Volleyball and beach volleyball are kept as separate classes with
     * equal values.
     */
    private class VolleyballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class RugbyDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A game is 120 minutes with 60-minute training. American football, futsal and
                // gymnastic use the same figures.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class AmericanFootballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // Same split as rugby: 120 minutes for a game, 60 for training and 15 otherwise.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * Ignores eventType, so every event type, GAME included, gets 15 minutes (900000 ms). It is
     * also the fallback for unlisted sports.
     */
    private class OtherDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return TimeUnit.MINUTES.toMillis(15)
        }
    }

    private class FutsalDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A futsal game defaults to 120 minutes, twice its 60-minute training.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class WrestlingDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A wrestling game defaults to 90 minutes, the same as handball.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class GymnasticDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A gymnastic event of type GAME defaults to 120 minutes, the same as rugby.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class LacrosseDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // A lacrosse game defaults to 90 minutes with 60-minute training.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class BeachVolleyballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // Same figures as indoor volleyball: 90, 60 and 15 minutes.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(15)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    private class BaseballDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // 60 * 3 is 180 minutes, 10800000 ms. Baseball uses it for GAME, TRAINING, OTHER
                // and unlisted types alike.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(60L * 3)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60L * 3)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(60L * 3)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    TimeUnit.MINUTES.toMillis(60L * 3)
                }
            }
        }
    }

    private class SnookerDuration : SportDuration() {
        fun getDuration(eventType: EventType): Long {
            return when (eventType) {
                // Snooker gives GAME, TRAINING and OTHER 60 minutes each, 3600000 ms.
                EventType.GAME -> TimeUnit.MINUTES.toMillis(60)
                EventType.TRAINING -> TimeUnit.MINUTES.toMillis(60)

                EventType.OTHER -> TimeUnit.MINUTES.toMillis(60)

                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")

                    // The fallback for unlisted event types here is 15 minutes, not the 60 used by
                    // the named types.
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }
}
