/*
 * Wraps a single ClubEntity found under the response's "data" key.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName

class GetClubInfoEntity {
    @SerializedName("data")
    var data: ClubEntity? = null
}
