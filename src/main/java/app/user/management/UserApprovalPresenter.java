/*
 * Sends approve or reject actions for users of one club and reports each accepted action to a
 * UserApprovalView. Each call builds a fresh UsersApi and a UserStatusRequest carrying the action
 * string, and tracks the request in subscriptions until the subscriber completes. destroy
 * unsubscribes and drops whatever is still tracked. start does nothing, and the view is never
 * cleared, so calls made after destroy still send requests.
 */
package app.user.management;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import api.UsersApi;

import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.player.control.Lifecycle;
import app.util.AppUtils;

import di.CommonFactory;

import requests.UserStatusRequest;

public class UserApprovalPresenter implements Lifecycle {

    private final String clubId;

    private final String baseUrl;

    private final ApiHelper connectionHandle;

    private final CommonFactory componentFactory;

    private UserApprovalView view;

    private List<UseCase> subscriptions = new ArrayList<>();

    public UserApprovalPresenter(UserApprovalView view, CommonFactory factory, String clubId_) {

        AppUtils.checkNotNull(view, "View cannot be null in constructor");
        AppUtils.checkNotNull(factory, "Factory can not be null");

        this.clubId = clubId_;

        // baseUrl receives the access token from the token store and is passed where the other
        // presenters pass the token.
        this.baseUrl = factory.getTokenStore().getAccessToken();

        this.view = view;

        this.connectionHandle = factory.getApiHelper();

        this.componentFactory = factory;
    }


    public void approveUser(final UserToManage user) {
        if (view != null)
        {
            UsersApi usersApi = this.componentFactory.getServiceFactory().getRxServiceWithConverter(this.connectionHandle, UsersApi.class, this.baseUrl, EventGsonProvider.INSTANCE.getGson());

            // user must be non-null because userId is read here. The action string is also the
            // value onNext matches against.
            UseCase request_ = new UserStatusRequest(usersApi, clubId, user.userId, "approve");
            request_.execute(new ApprovalSubscriber(view, request_, user));
            subscriptions.add(request_);
        }

    }

    public void rejectUser(final UserToManage user) {
        if (view != null)
        {
            UsersApi usersApi = this.componentFactory.getServiceFactory().getRxServiceWithConverter(this.connectionHandle, UsersApi.class, this.baseUrl, EventGsonProvider.INSTANCE.getGson());

            UseCase request_ = new UserStatusRequest(usersApi, clubId, user.userId, "reject");
            request_.execute(new ApprovalSubscriber(view, request_, user));
            subscriptions.add(request_);
        }
    }

    @Override
    public void destroy() {
        // Removes through the iterator so the list can shrink while it is walked.
        for (Iterator<UseCase> it = subscriptions.iterator(); it.hasNext(); ) {
            UseCase useCase = it.next();
            useCase.unsubscribe();
            it.remove();
        }
    }

    @Override
    public void start() {

    }

    private class ApprovalSubscriber extends DefaultErrorSubscriber<String> {
        private UserApprovalView view;
        private final UseCase request;
        private final UserToManage user;

        ApprovalSubscriber(UserApprovalView view_, UseCase request_, UserToManage user_) {
            super(view_, "ApproveRejectSubscriber", componentFactory.getExceptionProcessor());

            this.view = view_;
            this.request = request_;
            this.user = user_;
        }

        @Override
        public void onNext(String s) {

            if (view == null)
                return;

            // Compares on the constant, so a null result is tolerated, and any string other than
            // the two actions is ignored.
            if ("approve".equals(s)) {
                view.onUserApproved(user);
            } else if ("reject".equals(s)) {
                view.onUserRejected(user);
            }


        }

        /**
         * Only completion untracks a request. There is no onError override, so a failed request
         * stays in subscriptions until destroy.
         */
        @Override
        public void onCompleted() {
            //Let UseCase go
            subscriptions.remove(request);
        }
    }

}
