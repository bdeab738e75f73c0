/*
 * Helpers for deep link handling: parsing a JSON array of club ids into strings, choosing the live
 * or test Branch key resource for the API environment, building a localised invite text from an
 * event's team names, and dropping club ids that were already added. Every function is stateless
 * and works only on its arguments, so they can be called in any order.
 */
package app.sharing

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import app.api.ApiHelper
import app.api.Environment2
import app.util.ValidationUtils
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import org.json.JSONArray
import org.json.JSONException
import java.util.LinkedList

/*
 * Utility class for branch io deep links.
 */
object DeepLinksUtils {

    /**
     * Never returns null: the list is empty when the input has no visible text or is not a JSON
     * array. Items are read with optString, so non-string values come back in string form, e.g.
     * ["12", 34] gives ["12", "34"].
     */
    fun parseClubsList(clubsListJson: String?): List<String> {

        val clubsList = LinkedList<String>()
        if (ValidationUtils.hasVisibleText(clubsListJson)) {
            try {
                // The constructor throws before any item is added, so a malformed string leaves
                // the list empty rather than partial.
                val jsonArray = JSONArray(clubsListJson)

                val jsonArrayLength = jsonArray.length()
                for (itemIndex in 0 until jsonArrayLength) {
                    clubsList.add(jsonArray.optString(itemIndex))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.e("DeepLinksUtils", "Cant parse clubs list; list=${clubsListJson!!}")
            }

        } else {
            Log.e("DeepLinksUtils", "Can't show clubs list.")
        }

        return clubsList
    }

    /**
     * Returns a string resource id, not the key itself. STAGING and DEVELOPMENT share the test
     * key, and any other environment also falls back to the test key with an error log.
     */
    @StringRes
    fun getBranchKey(apiHelper: ApiHelper): Int {

        @StringRes val branchKey: Int

        when (apiHelper.getEnvironmentType()) {
            Environment2.PRODUCTION -> branchKey = R.string.branch_key_live

            Environment2.STAGING, Environment2.DEVELOPMENT -> branchKey = R.string.branch_key_test

            else -> {
                branchKey = R.string.branch_key_test
                Log.e("DeepLinksUtils", "Unsupported server type. " +
                        "EnvironmentType = " + apiHelper.getEnvironmentType())
            }
        }

        return branchKey
    }

    /**
     * A team name is null when that team is absent. Both names visible picks the game template;
     * exactly one picks the training template with that name; neither picks the other template
     * with only the event name. For example, first team "Lions" and a blank second team gives the
     * training text with "Lions".
     */
    fun buildInviteText(context: Context, event: Event): String {
        val firstTeamName = if (event.firstTeam != null) event.firstTeam.name else null
        val secondTeamName = if (event.secondTeam != null) event.secondTeam.name else null

        val inviteText: String

        if (ValidationUtils.hasVisibleText(firstTeamName) && ValidationUtils.hasVisibleText(secondTeamName)) {
            inviteText = context.getString(R.string.share_link_invite_for_game,
                    event.name, firstTeamName, secondTeamName)
        } else if (ValidationUtils.hasVisibleText(firstTeamName)) {
            inviteText = context.getString(R.string.share_link_invite_for_training,
                    event.name, firstTeamName)
        } else if (ValidationUtils.hasVisibleText(secondTeamName)) {
            inviteText = context.getString(R.string.share_link_invite_for_training,
                    event.name, secondTeamName)
        } else {
            inviteText = context.getString(R.string.share_link_invite_for_other, event.name)
        }

        return inviteText
    }

    /**
     * Keeps the order and any duplicates of deepLinkClubId and drops ids found in
     * addedClubsIdList, e.g. ["1","2","3"] against ["2"] gives ["1","3"]. Each contains check
     * scans the whole added list.
     */
    fun filterNewClubIds(deepLinkClubId: List<String>, addedClubsIdList: List<String>): List<String> {
        val filteredList = LinkedList<String>()

        for (id in deepLinkClubId) {
            if (!addedClubsIdList.contains(id)) {
                filteredList.add(id)
            }
        }
        return filteredList
    }
}
