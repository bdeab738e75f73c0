/*
 * Turns each EventModel2 emitted to the create-event details fragment into fragment state. It
 * replaces the fragment's user. When admin clubs are present, it rebuilds the club list from them
 * in sorted order. It then reconfigures the club chooser.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import analytics.Analytics
import app.error2.DefaultErrorSubscriber
import app.model.EventModel2
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.ui.createEvent.picker.clubpicker.ClubListItem
import errorhandling.ExceptionProcessor

class AdminClubsObserver(
    private val fragment: CreateEventDetailsFragment,
    exceptionProcessor: ExceptionProcessor
) : DefaultErrorSubscriber<EventModel2>(fragment, "CreateEventDetailsFrag", exceptionProcessor) {

    override fun onNext(eventModel: EventModel2) {
        super.onNext(eventModel)

        fragment.user = UserInfoMapper.fromModel(eventModel)

        // If the user or its admin clubs are null, the existing list is left as it is, but the
        // chooser is still reconfigured below.
        if (fragment.user != null && fragment.user!!.adminClubs != null) {
            fragment.clubListItems.clear()
            for (club in fragment.user!!.adminClubs!!) {
                fragment.clubListItems.add(ClubListItem(club.clubID, club.name))
                // The matching club's name is copied into the event data and analytics properties
                // only while the camera type is editable.
                if (fragment.isCameraTypeEditable() && fragment.eventData.clubId == club.clubID) {
                    Analytics.putProperty(fragment.eventProperties, "ClubName", club.name)
                    fragment.eventData.clubName = club.name
                }

            }
            // Sorting relies on ClubListItem's own ordering, because MutableList.sort needs a
            // Comparable element type.
            fragment.clubListItems.sort()
        }

        fragment.configureClubChooser()
    }
}
