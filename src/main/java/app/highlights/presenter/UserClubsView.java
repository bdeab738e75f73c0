/*
 * Shows a user's profile and their clubs split into administered, joined and pending lists, plus
 * the error display it inherits.
 */
package app.highlights.presenter;

import app.player.control.ErrorView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.User;

import java.util.List;

public interface UserClubsView extends ErrorView {
    void showUser(User user);

    void showJoinedClubs(List<Club> clubs);

    void showPendingClubs(List<Club> pendingClubs);

    void showAdminClubs(List<Club> adminClubs);
}
