/*
 * Declares one callback that receives a named event, with an optional JSON payload and an optional
 * Event.
 */
package com.syvonex.player.ui.event

import com.syvonex.player.core.presentation.model.Event

import org.json.JSONObject

interface EventSink {
    fun emit(eventName: String, jsonObject: JSONObject?, event: Event?)
}
