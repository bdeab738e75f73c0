/*
 * Receives each statistics result that the club statistics presenter loads, in addition to
 * ErrorView's callbacks.
 */
package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;

import app.player.control.ErrorView;

public interface ClubStatisticsView extends ErrorView {

    void showStatistics(ClubStatisticInfo clubStatisticInfo);
}
