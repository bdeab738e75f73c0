/*
 * Builds the comma-separated sort parameter for an event list, where a leading "-" marks
 * descending order. The buffer is never cleared, so each call on one instance appends to the
 * previous result.
 */
package app.api

import com.syvonex.player.core.presentation.model.EventLabel

class SortQueryBuilder {
    private val sortQuery = StringBuilder()

    private fun appendOption(option: String): SortQueryBuilder {
        if (sortQuery.isNotEmpty()) {
            sortQuery.append(",")
        }
        sortQuery.append(option)
        return this
    }

    /**
     * Adds a comma only after an existing entry, so "a" then "-b" gives "a,-b".
     */
    private fun appendDescendingOption(option: String): SortQueryBuilder {
        if (sortQuery.isNotEmpty()) {
            sortQuery.append(",")
        }
        sortQuery.append("-$option")
        return this
    }

    fun build(): String = sortQuery.toString()

    /**
     * DISCOVER_LIVE_GAMES and UPCOMING sort ascending as "startDateTime", while every other label
     * gives "-startDateTime". A second call on the same builder returns, for example,
     * "startDateTime,-startDateTime".
     */
    fun sortFor(label: EventLabel): String {
        return when (label) {
            EventLabel.MY_TEAM -> appendDescendingOption(
                "startDateTime"
            ).build()
            EventLabel.DISCOVER_LIVE_GAMES -> appendOption(
                "startDateTime"
            ).build()
            EventLabel.UPCOMING -> appendOption(
                "startDateTime"
            ).build()
            EventLabel.MORE_VIDEOS -> appendDescendingOption(
                "startDateTime"
            ).build()
            else -> appendDescendingOption(
                "startDateTime"
            ).build()
        }
    }
}
