package com.syvonex.player.core.api.model.events

/**
 * Body of a cut clip update; only the name changes.
 */
class UpdateCutClipData(var name: String?)
