/*
 * Chooses which navigation intent to open when the start intent is the home one, and passes any
 * other intent through unchanged. resolveDefaultTabIntent checks event counters in a fixed order
 * (upcoming, my team, live games, more videos) and opens the first tab whose count is positive.
 * resolveSettingsTabIntent instead redirects to a fixed page when the preference enables it.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import app.util.Preferences
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.event.EventsCounter
import com.syvonex.player.ui.main.NavigationActivity
import java.util.HashMap

object DefaultTabSelector {

    fun resolveDefaultTabIntent(
        context: Context,
        previousIntent: Intent,
        counterHashMap: HashMap<EventLabel, EventsCounter>
    ): Intent? {

        if (!NavigationActivity.isHomeIntent(previousIntent)) {
            return previousIntent
        }

        // In each check below, a present counter returns Unit from let, so the elvis is skipped. A
        // missing counter for a label reached so far makes the whole method return null rather
        // than the home intent.
        Log.d("DefaultTabSelectorUtil", " eventsCountPresenter.getCounterSet() size = ${counterHashMap.size}")

        // open "Upcoming" tab
        counterHashMap[EventLabel.UPCOMING]?.let { counter ->
            if (counter.eventsCount > 0) {
                return NavigationActivity.createIntentWithViewPager(
                    context,
                    8,
                    0
                )
            }
        } ?: return null

        // open "My Team" tab
        counterHashMap[EventLabel.MY_TEAM]?.let { counter ->
            if (counter.eventsCount > 0) {
                // Example: UPCOMING with count 0 and MY_TEAM with count 3 fall through the first
                // check and return the 8, 1 intent here.
                return NavigationActivity.createIntentWithViewPager(
                    context,
                    8,
                    1
                )
            }
        } ?: return null

        // open "Live games" tab
        counterHashMap[EventLabel.DISCOVER_LIVE_GAMES]?.let { counter ->
            if (counter.eventsCount > 0) {
                // Reached only when UPCOMING and MY_TEAM both exist with counts of zero or less.
                return NavigationActivity.createIntentWithViewPager(
                    context,
                    9,
                    0
                )
            }
        } ?: return null

        // open "More videos" tab
        counterHashMap[EventLabel.MORE_VIDEOS]?.let { counter ->
            if (counter.eventsCount > 0) {
                return NavigationActivity.createIntentWithViewPager(
                    context,
                    9,
                    1
                )
            }
        } ?: return null

        // Returned only when all four counters exist and none has a positive count.
        return previousIntent
    }

    /**
     * Decide whether intent should be redirected to another page
     */
    fun resolveSettingsTabIntent(
        context: Context,
        settings: Preferences,
        previousIntent: Intent
    ): Intent {
        if (!NavigationActivity.isHomeIntent(previousIntent)) {
            return previousIntent
        }

        // A disabled redirect leaves the home intent as is.
        if (settings.isRedirectEnabled()) {
            return NavigationActivity.createIntentWithViewPager(
                context,
                8,
                2
            )
        }
        return previousIntent
    }
}
