package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import app.player.control.ErrorView;

/**
 * Receives the user to display once the details request delivers.
 */
public interface UserDetailView extends ErrorView {

    void showUser(UserToManage user);

}
