/*
 * Gives empty bodies to the ClubsView callbacks and showError, so a subclass overrides only what
 * it needs. Among the ClubsView methods, only showClubs is left abstract for subclasses to
 * implement.
 */
package app.highlights.presenter;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.util.List;

public abstract class ClubsViewAdapter<T> implements ClubsView<T> {

    @Override
    public void updateClubStatus(int position, Club club, ClubStatus clubStatus) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void hideLoadingMore(T purpose) {

    }

    @Override
    public void showLoadingMore(T purpose) {

    }

    @Override
    public void clearClubs() {

    }

    @Override
    public void appendClubs(List list) {

    }
}
