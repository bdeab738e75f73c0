/*
 * Subscribes a UserDataView to the user-info stream observed from ClubRepository and forwards each
 * EventModel2 emission to showUserData(). start() stores the resulting rx Subscription. destroy()
 * unsubscribes it only when it is still active.
 */
package app.userprofile;

import app.events3.ClubRepository;

import rx.Subscription;

import app.model.EventModel2;
import app.error2.DefaultErrorSubscriber;
import app.player.control.Lifecycle;

public class UserPresenter implements Lifecycle {

    private final UserDataView view;
    private final ClubRepository userRepository;
    private Subscription subscription;

    public UserPresenter(UserDataView view, ClubRepository userRepository) {
        this.view = view;
        this.userRepository = userRepository;
    }

    // **************************************************
    // Lifecycle

    @Override
    public void destroy() {
        // Covers destroy() before start(), where there is no subscription yet, and a stream that
        // has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void start() {
        subscribeToUser();
    }

    // ******************************************************
    // Support

    private void subscribeToUser() {
        subscription = userRepository.observeUserInfo()
                .subscribe(new UserDataSubscriber(view));
    }

    /**
     * Only onNext is overridden, so errors are left to DefaultErrorSubscriber, with the same view
     * acting as its ErrorView.
     */
    private class UserDataSubscriber extends DefaultErrorSubscriber<EventModel2> {

        private UserDataView view;

        public UserDataSubscriber(UserDataView view) {
            super(view, "UserPresenter");
            this.view = view;
        }

        @Override
        public void onNext(EventModel2 user) {
            view.showUserData(user);
        }
    }

}
