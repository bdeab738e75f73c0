/*
 * Contract for a club list screen: replace, append or clear clubs, update one club's status by
 * position, and show or hide a load-more indicator tagged with T.
 */
package app.highlights.presenter;

import app.player.control.BaseView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.util.List;

public interface ClubsView<T> extends BaseView<T> {
    void showClubs(List<Club> clubs);

    void appendClubs(List<Club> clubs);

    void updateClubStatus(int position, Club club, ClubStatus clubStatus);

    void clearClubs();

    void showLoadingMore(T purpose);

    void hideLoadingMore(T purpose);
}
