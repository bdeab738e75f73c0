/*
 * Shows loaded club details, either plainly or with a caller-chosen purpose value, and inherits
 * error display.
 */
package app.highlights.presenter;

import app.player.control.ErrorView;
import com.syvonex.player.core.api.model.clubs.ClubEntity;

public interface ClubInfoView<T> extends ErrorView {
    void showClubInfo(ClubEntity data);

    void showClubInfoForPurpose(ClubEntity data, T purpose);
}
