package com.syvonex.player.core.presentation.model

class User {

    var id: String? = null

    var fullName: String? = null

    var type: String? = null

    /**
     * Favorite events of the user.
     */
    var favoriteEvents: List<String>? = null

    /**
     * Clubs the user administers.
     */
    var adminClubs: List<Club>? = null

    /**
     * All clubs of the user (admin and normal users).
     */
    var clubs: List<Club>? = null

    var countryCode: String? = null
    var provider: Provider? = null
    var photoUrl: String? = null
    var userToken: String? = null
    /**
     * Makes the Java getter hasDemoEvents() rather than getHasDemoEvents().
     */
    @get:JvmName("hasDemoEvents")
    var hasDemoEvents = false
    var isOtherClubEventsAllowed = false
    var userRole: UserRole? = null

    /**
     * Get if the user is administrator of the club of the given event.
     *
     * @return Is the user admin
     */
    fun isAdminOfEvent(event: Event): Boolean {
        // Returns false when adminClubs is null or empty, and true on the first club whose clubID
        // equals the event's clubId.
        var admin = false
        // A local copy lets the null check smart-cast the mutable property.
        val adminClubs = adminClubs
        if (adminClubs != null) {
            if (!adminClubs.isEmpty()) {
                for (club in adminClubs) {
                    if (club.clubID == event.clubId) {
                        admin = true
                        break
                    }
                }
            }
        }

        return admin
    }
}
