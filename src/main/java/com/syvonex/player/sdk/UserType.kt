/*
 * Lists the user access kinds, each paired with the label reported for analytics.
 */
package com.syvonex.player.sdk

import androidx.annotation.Keep

@Keep
enum class UserType constructor(val analyticValue: String) {
    PPV("PPV"),
    Subscription("Subscription"),
    Free("Free"),
    Member("Member");
}
