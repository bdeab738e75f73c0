/*
 * ErrorView that also displays user data delivered as EventModel2.
 */
package app.userprofile;

import app.model.EventModel2;
import app.player.control.ErrorView;

public interface UserDataView extends ErrorView {
    void showUserData(EventModel2 user);
}
