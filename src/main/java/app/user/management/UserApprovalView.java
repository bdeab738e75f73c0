/*
 * Receives the user whose approve or reject action the server accepted, along with ErrorView's
 * callbacks.
 */
package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import app.player.control.ErrorView;

public interface UserApprovalView extends ErrorView {

    void onUserRejected(UserToManage user);

    void onUserApproved(UserToManage user);
}
