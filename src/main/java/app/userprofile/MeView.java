/*
 * Callbacks that show a user's EventModel2 info or report a load failure.
 */
package app.userprofile;

import app.model.EventModel2;

public interface MeView {
    void showUserInfo(EventModel2 model);
    void showError();
}
