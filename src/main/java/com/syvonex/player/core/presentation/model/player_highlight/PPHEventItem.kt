/*
 * Pairs one event with an optional club; both properties stay reassignable.
 */
package com.syvonex.player.core.presentation.model.player_highlight

import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.Event

data class PPHEventItem (var event: Event, var club: Club?)
