/*
 * Marks which of the two team slots, home or guest, a container fills.
 */
package app.teams

enum class TeamLabel private constructor(private val label: String) {
    HOME_TEAM_LABEL("home_team_label"),
    GUEST_TEAM_LABEL("guest_team_label")
}
