/*
 * Told whether leaving a given club succeeded or failed.
 */
package app.highlights.presenter;

import app.player.control.ErrorView;
import com.syvonex.player.core.presentation.model.Club;

public interface ClubLeaveView extends ErrorView {
    void showLeaveError(Club club);

    void showClubLeft(Club club);
}
