/*
 * Plain holder pairing a non-null target with its target ID.
 */
package com.syvonex.player.core.api.model.share

class ShareData(
    internal val target: String,
    internal val targetId: String)
