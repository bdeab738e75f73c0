/*
 * Builds one UserDetailsRequest for a user in the constructor and runs it on each start. When a
 * UserEntity arrives, the view is told onUserRemoved. The same request object is reused for every
 * start. destroy unsubscribes it and clears the view, so later starts do nothing.
 */
package app.user.management;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import api.UsersApi;

import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.event.gson.EventGsonProvider;
import app.player.control.Lifecycle;
import app.util.AppUtils;

import errorhandling.ExceptionProcessor;

import di.CommonFactory;

import requests.UserDetailsRequest;

public class UserDetailsPresenter implements Lifecycle {

    private static final String TAG = "c";

    private final UserToManage user;

    private final UserDetailsRequest detailsRequest;

    private final ExceptionProcessor scheduler;

    private UserDetailView view;


    public UserDetailsPresenter(CommonFactory factory, UserDetailView userDetailView, UserToManage user_, String sessionKey) {

        AppUtils.checkNotNull( userDetailView,"View cannot be null in constructor");
        AppUtils.checkNotNull( factory,"Factory can not be null");

        this.user = user_;

        this.view = userDetailView;

        final ApiHelper connectionHandle = factory.getApiHelper();
        // baseUrl holds the access token, while the sessionKey argument goes to the request
        // itself.
        final String baseUrl = factory.getTokenStore().getAccessToken();
        this.scheduler = factory.getExceptionProcessor();

        final UsersApi api = factory.getServiceFactory().getRxServiceWithConverter(connectionHandle, UsersApi.class, baseUrl, EventGsonProvider.INSTANCE.getGson());

        // user_ must be non-null because its userId is read here.
        detailsRequest = new UserDetailsRequest(api, user_.userId, sessionKey);

    }

    @Override
    public void destroy() {
        if(detailsRequest != null) {
            detailsRequest.unsubscribe();
        }

        view = null;
    }

    @Override
    public void start() {

        if (view != null) {
            detailsRequest.execute(new UserDetailsSubscriber(view, user, scheduler));
        }

    }

    /**
     * The class is static, so it holds no presenter reference, and the exception processor is
     * passed in.
     */
    private static class UserDetailsSubscriber extends DefaultErrorSubscriber<UserEntity> {
        final UserToManage user;
        private UserDetailView view;

        UserDetailsSubscriber(UserDetailView view_, final UserToManage user_, ExceptionProcessor scheduler) {
            super(view_, TAG, scheduler, true );

            this.view = view_;
            this.user = user_;
        }

        @Override
        public void onNext(UserEntity entity) {

            // This is the subscriber's own copy of the view. destroy nulls only the presenter's
            // field, so this check does not see that change.
            if (view != null) {
                view.onUserRemoved(user);
            }
        }

    }
}
