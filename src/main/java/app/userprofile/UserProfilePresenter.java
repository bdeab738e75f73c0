/*
 * Loads a User through UserFetcher and shows it on a UserProfileView. start() unsubscribes any
 * earlier fetch and starts a new one only while a view is attached. destroy() unsubscribes and
 * drops the view, after which start() does nothing.
 */
package app.userprofile;

import com.syvonex.player.core.presentation.model.User;

import app.util.AppUtils;
import auth.login.UserFetcher;
import app.error2.DefaultErrorSubscriber;
import app.player.control.Lifecycle;

public class UserProfilePresenter implements Lifecycle {

    private UserProfileView view;

    private UserFetcher userSubscription;

    public UserProfilePresenter(UserProfileView view) {
        AppUtils.checkNotNull(view, "View can not be null in constructor");
        this.view = view;
    }

    // *************************************************************
    // Lifecycle

    @Override
    public void destroy() {
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }

        view = null;
    }

    @Override
    public void start() {
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }

        if (view != null) {
            userSubscription = new UserFetcher();
            userSubscription.execute(new UserProfileSubscriber(view));
        }
    }

    // ************************************************************
    // Support

    static class UserProfileSubscriber extends DefaultErrorSubscriber<User> {

        private UserProfileView view;

        /**
         * The subscriber keeps its own view reference from start(), so destroy() nulling the
         * presenter's field does not clear it.
         */
        UserProfileSubscriber(UserProfileView view) {
            super(view, "UserSubscriber");
            this.view = view;
        }

        @Override
        public void onNext(User user) {
            if (view != null) {
                view.showUser(user);
            }
        }
    }

}
