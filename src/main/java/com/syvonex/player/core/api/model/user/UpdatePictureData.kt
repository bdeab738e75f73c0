package com.syvonex.player.core.api.model.user

/**
 * Body of the profile update that sets the user's picture URL.
 */
class UpdatePictureData {
    var picture: String? = null
}
