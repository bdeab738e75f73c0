/*
 * Receives users to show, flagged true by the list presenter for next pages, and a signal that a
 * refresh has ended.
 */
package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

import app.player.control.BaseView;

public interface UserListView extends BaseView<Void> {

    void showUsers(List<UserToManage> users, boolean isSearchMode);

    void finishRefresh();
}
