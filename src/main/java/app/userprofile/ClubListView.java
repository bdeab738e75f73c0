/*
 * View contract for a paged club list: replacing or appending clubs, hiding the refresh and
 * load-more indicators, and showing an empty state.
 */
package app.userprofile;

import com.syvonex.player.core.presentation.model.Club;

import java.util.List;

import app.player.control.ErrorView;

public interface ClubListView extends ErrorView {

    void showClubs(List<Club> clubs);
    void appendClubs(List<Club> clubs);
    void hideRefreshing();
    void hideLoadMore();
    void showEmptyState();
}
