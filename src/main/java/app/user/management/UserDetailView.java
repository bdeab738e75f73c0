package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import app.player.control.ErrorView;

/**
 * Receives the user once the request removing them from the club delivers.
 */
public interface UserDetailView extends ErrorView {

    void onUserRemoved(UserToManage user);

}
