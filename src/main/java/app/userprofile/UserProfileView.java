/*
 * ErrorView that can also display a loaded User.
 */
package app.userprofile;

import com.syvonex.player.core.presentation.model.User;

import app.player.control.ErrorView;

public interface UserProfileView extends ErrorView {
	void showUser(User user);
}
