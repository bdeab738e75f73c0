/*
 * Holds an events list and a teams list, both null until assigned.
 */
package com.syvonex.player.core.presentation.model.player_highlight

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.team.Team

class PPHEventHolder {
      var events: List<Event>? = null
      var teams: List<Team>? = null
}
