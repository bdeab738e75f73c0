/*
 * Host contract that attaches and detaches profile views, shows progress and exposes the current
 * User.
 */
package app.userprofile;

import com.syvonex.player.core.presentation.model.User;

public interface UserAccountView {
    void addProfileView(UserProfileView view);
    void removeProfileView(UserProfileView view);
    void showProgress();
    User getCurrentUser();
}
