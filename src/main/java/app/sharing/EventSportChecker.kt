/*
 * Reports whether an event is present and has a sport type other than UNDEFINED.
 */
package app.sharing

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.SportType

object EventSportChecker {
    fun hasValidSportType(event: Event?): Boolean =
            event != null && event.sportType != SportType.UNDEFINED
}
