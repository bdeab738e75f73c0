/*
 * Callback that receives a single Club through onClubSelected.
 */
package app.setup;

import com.syvonex.player.core.presentation.model.Club;

public interface ClubSelectionListener {

    void onClubSelected(Club club);
}
