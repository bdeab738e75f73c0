package app.analytics

import android.content.Context
import analytics.EventBuilder
import app.api.ApiHelper
import app.api.Environment2
import app.util.ExceptionLogger
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.EventLabel
import org.json.JSONObject

/**
 * Properties shared by the player and list analytics events: where in the app the content was
 * opened from.
 */
class MixpanelEventHelper(private val exceptionLogger: ExceptionLogger?) {

    /**
     * The feed a clip or event belongs to, as its label's value.
     */
    fun toFeedSource(label: EventLabel?): String? = label?.value

    /**
     * extra, when given, is copied first; the navigation page and feed source are added to it.
     */
    @JvmOverloads
    fun buildProperties(navigationMenuPage: Int, label: EventLabel?, extra: JSONObject? = null): JSONObject =
        EventBuilder(exceptionLogger, extra)
            .withProperty("NavigationPage", navigationMenuPage)
            .withProperty("FeedSource", toFeedSource(label))
            .build()

    companion object {
        /**
         * Only PRODUCTION reports to the live project; every other environment uses the test one.
         */
        fun getToken(context: Context, apiHelper: ApiHelper): String =
            context.getString(
                if (apiHelper.getEnvironmentType() == Environment2.PRODUCTION) R.string.mixpanel_token_live
                else R.string.mixpanel_token_test
            )
    }
}
