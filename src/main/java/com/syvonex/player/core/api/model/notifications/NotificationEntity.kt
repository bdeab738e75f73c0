/*
 * Gson model of one notification. The outer object has a type and an id, and attributes carries a
 * category, status, message, params and actions. params names a club and an actionStatus, and
 * actions holds approve and reject strings. Every field is nullable, so a notification without
 * params or actions leaves those properties null.
 */
package com.syvonex.player.core.api.model.notifications

import com.google.gson.annotations.SerializedName

class NotificationEntity {

    @SerializedName("type")
    var type: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    class AttributesEntity {

        /**
         * This is separate from the outer type. Both are read from keys named "type", but at
         * different levels of the JSON.
         */
        @SerializedName("type")
        var type: String? = null

        @SerializedName("category")
        var category: String? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("message")
        var message: String? = null

        @SerializedName("params")
        var params: ParamsEntity? = null

        @SerializedName("actions")
        var actions: ActionsEntity? = null

        class ParamsEntity {

            @SerializedName("clubId")
            var clubId: String? = null

            @SerializedName("clubName")
            var clubName: String? = null

            @SerializedName("actionStatus")
            var actionStatus: String? = null
        }

        class ActionsEntity {

            @SerializedName("approve")
            var approve: String? = null

            @SerializedName("reject")
            var reject: String? = null
        }
    }
}
