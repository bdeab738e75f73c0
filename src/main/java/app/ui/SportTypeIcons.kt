/*
 * Maps each listed sport type to its event icon drawable. Types without a branch are logged as
 * errors and fall back to the icon used for OTHER, so every call returns a drawable id.
 */
package app.ui

import android.util.Log
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.SportType

object SportTypeIcons {

    fun getIconResId(sportType: SportType): Int = when (sportType) {
        SportType.SOCCER -> R.drawable.icv_event_sport_type_football
        SportType.BASKETBALL -> R.drawable.icv_event_sport_type_basketball
        SportType.HANDBALL -> R.drawable.icv_event_sport_type_handball
        SportType.RUGBY -> R.drawable.icv_event_sport_type_rugby
        SportType.VOLLEYBALL -> R.drawable.icv_event_sport_type_volleyball
        SportType.AMERICAN_FOOTBALL -> R.drawable.icv_event_sport_type_american_football
        SportType.HOCKEY -> R.drawable.icv_event_sport_type_hockey
        SportType.FIELD_HOCKEY -> R.drawable.icv_event_sport_type_field_hockey
        SportType.FUTSAL -> R.drawable.icv_event_sport_type_futsal
        SportType.ROLLER_HOCKEY -> R.drawable.icv_event_sport_type_roller_hockey
        SportType.WRESTLING -> R.drawable.icv_event_sport_type_wrestling
        SportType.GYMNASTIC -> R.drawable.icv_event_sport_type_gymnastic
        SportType.LACROSSE -> R.drawable.icv_event_sport_type_lacrosse
        SportType.BASEBALL -> R.drawable.icv_event_sport_type_baseball
        SportType.BEACH_VOLLEYBALL -> R.drawable.icv_event_sport_type_beach_volleyball
        SportType.SNOOKER -> R.drawable.icv_event_sport_type_snooker
        // OTHER and the fallback below share one drawable, so the icon alone cannot tell an
        // unmapped type from OTHER.
        SportType.OTHER -> R.drawable.icv_event_sport_type_other
        else -> {
            // Logs the unmapped value at error level, so it shows up in logs while the UI still
            // gets the generic icon.
            Log.e("SportTypeHelper", "Not supported sport type in clubs adapter. sportType = $sportType")
            R.drawable.icv_event_sport_type_other
        }
    }
}
