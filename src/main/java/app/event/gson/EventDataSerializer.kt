/*
 * Builds the JSON for a CreateUpdateEventData by hand and writes only the fields that are
 * non-null, so a missing value is left out instead of being written as JSON null. serialize builds
 * the top-level object. It hands system and the two date-times to the shared Gson from
 * EventGsonProvider, and it hands the nested game info to gameInfoToJson. Permission, payment, and
 * the game's name and type are written as their toString text.
 */
package app.event.gson

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import java.lang.reflect.Type

class EventDataSerializer : JsonSerializer<CreateUpdateEventData> {
    /**
     * Builds the gameInfo sub-object with the same rule: any null source field is left out of the
     * result.
     */
    private fun gameInfoToJson(gameInfo: CreateUpdateEventData.GameInfo): JsonObject {
        val gsonJsonResult = JsonObject()

        if (gameInfo.name != null) {
            gsonJsonResult.addProperty("name", gameInfo.name.toString())
        }

        if (gameInfo.type != null) {
            gsonJsonResult.addProperty("type", gameInfo.type.toString())
        }

        if (gameInfo.team1Id != null) {
            gsonJsonResult.addProperty("team1Id", gameInfo.team1Id)
        }

        if (gameInfo.cameraAutoProduction != null) {
            gsonJsonResult.addProperty("cameraAutoProduction", gameInfo.cameraAutoProduction)
        }

        if (gameInfo.team2Id != null) {
            gsonJsonResult.addProperty("team2Id", gameInfo.team2Id)
        }

        if (gameInfo.autoProduction != null) {
            gsonJsonResult.addProperty("autoProduction", gameInfo.autoProduction)
        }

        // The two scores are written together, and only when sendScore is exactly true; a null or
        // false sendScore skips both.
        if (gameInfo.sendScore == true) {
            gsonJsonResult.addProperty("score1", gameInfo.score1)

            gsonJsonResult.addProperty("score2", gameInfo.score2)
        }

        return gsonJsonResult
    }

    override fun serialize(
        eventData: CreateUpdateEventData,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // This is the null-serializing instance, so null fields inside the nested system tree are
        // kept even though top-level nulls are skipped here.
        val gson = EventGsonProvider.getGson()
        val gsonJsonResult = JsonObject()

        if (eventData.name != null) {
            gsonJsonResult.addProperty("name", eventData.name)
        }

        if (eventData.system != null) {
            gsonJsonResult.add("system", gson.toJsonTree(eventData.system))
        }

        // Dates go through the shared Gson, so the date pattern set on its builder decides their
        // string form.
        if (eventData.startDateTime != null) {
            gsonJsonResult.add(
                "startDateTime",
                gson.toJsonTree(eventData.startDateTime)
            )
        }

        if (eventData.endDateTime != null) {
            gsonJsonResult.add(
                "endDateTime",
                gson.toJsonTree(eventData.endDateTime)
            )
        }

        if (eventData.permission != null) {
            gsonJsonResult.addProperty("permission", eventData.permission.toString())
        }

        if (eventData.payment != null) {
            gsonJsonResult.addProperty("payment", eventData.payment.toString())
        }

        if (eventData.clubId != null) {
            gsonJsonResult.addProperty("clubId", eventData.clubId)
        }

        val gameInfo = eventData.gameInfo
        if (gameInfo != null) {
            gsonJsonResult.add("gameInfo", gameInfoToJson(gameInfo))
        }

        Log.d("UpdateEventDataConvert", "convert: $gsonJsonResult")

        return gsonJsonResult
    }
}
