/*
 * Fetches the current user's EventModel2 through CurrentUserRequest and shows it on a MeView, or
 * calls showError() on failure. start() unsubscribes any earlier request before issuing a new one
 * and keeps the new request in userRequest. destroy() unsubscribes whatever request is stored and
 * does nothing before the first start(). The UsersApi is rebuilt on every start() from the
 * ApiHelper, the access token and the shared Gson instance.
 */
package app.userprofile;

import app.util.AppUtils;
import app.event.gson.EventGsonProvider;
import api.UsersApi;
import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.model.EventModel2;
import app.player.control.ErrorView;
import app.player.control.Lifecycle;
import auth.login.CurrentUserRequest;
import di.CommonFactory;

public class UserInfoPresenter implements Lifecycle {

    public static final String logTag = "c";

    private final ApiHelper scope;
    private final String accountId;
    private final ErrorView context;
    private final CommonFactory appComponent;

    private MeView view;

    private CurrentUserRequest userRequest;

    public UserInfoPresenter(CommonFactory appComponent, ErrorView context, MeView view) {
        AppUtils.checkNotNull(view, "MeView can not be null in constructor");

        // Access token passed to the service factory together with the ApiHelper whenever UsersApi
        // is built.
        accountId = appComponent.getTokenStore().getAccessToken();
        this.context = context;
        this.scope = appComponent.getApiHelper();
        this.view = view;
        this.appComponent = appComponent;
    }

    // ****************************************************
    // Lifecycle


    @Override
    public void destroy() {
        if (userRequest != null) {
            userRequest.unsubscribe();
        }
    }

    @Override
    public void start() {
        if (userRequest != null) {
            userRequest.unsubscribe();
        }

        UsersApi usersApi = appComponent.getServiceFactory().getRxServiceWithConverter(scope, UsersApi.class, accountId, EventGsonProvider.INSTANCE.getGson());
        userRequest = new CurrentUserRequest(usersApi);

        // Each callback runs DefaultErrorSubscriber's own handling, which uses the ErrorView
        // context and the exception processor, before it touches the MeView.
        userRequest.execute(new DefaultErrorSubscriber<EventModel2>(context, logTag, appComponent.getExceptionProcessor()) {
            @Override
            public void onNext(EventModel2 user) {
                super.onNext(user);
                if (view != null) {
                    view.showUserInfo(user);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (view != null) {
                    view.showError();
                }
            }
        });

    }
}
