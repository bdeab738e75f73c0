/*
 * Copies the user fields of a reset-code check response into a parcelable model, mapping the data
 * item's id to userId and the picture attribute to photoUrl.
 */
package app.api

import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable

object CheckResetCodeMapper {
    fun toParcelable(response: CheckResetCodeEntity): CheckResetCodeEntityParcelable {

        // response.data must be non-null; otherwise !! throws a NullPointerException.
        val dataItem = response.data!!
        val attributes = dataItem.attributes

        val documentParcelable = CheckResetCodeEntityParcelable().apply {
            userId = dataItem.id
            country = attributes.country
            email = attributes.email
            fullName = attributes.fullName
            photoUrl = attributes.picture
        }
        return documentParcelable
    }
}
