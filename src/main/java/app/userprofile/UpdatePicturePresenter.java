/*
 * Sends a new picture URL for the current user and passes the updated UserInfoEntity to an
 * UpdatePictureView. start() builds a UsersApi from the factory, runs an UpdatePictureRequest and
 * keeps it in a field. destroy() unsubscribes that stored request, so it must only be called after
 * start().
 */
package app.userprofile;

import com.syvonex.player.core.api.model.user.UpdatePictureData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;

import api.UsersApi;
import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.event.gson.EventGsonProvider;
import app.player.control.ErrorView;
import app.player.control.Lifecycle;
import auth.login.UpdatePictureRequest;
import di.CommonFactory;

public class UpdatePicturePresenter implements Lifecycle {

    private UpdatePictureRequest pictureRequest;

    private final String userId;
    private final ErrorView context;
    private final ApiHelper scope;
    private final UpdatePictureView listener;
    private final String pictureUrl;
    private final CommonFactory appComponent;

    public UpdatePicturePresenter(CommonFactory appComponent, ErrorView context, String picture, UpdatePictureView updatePictureView) {
        // The access token from the token store, passed to the service factory when UsersApi is
        // built.
        this.userId = appComponent.getTokenStore().getAccessToken();
        this.context = context;
        this.scope = appComponent.getApiHelper();
        this.pictureUrl = picture;
        this.listener = updatePictureView;
        this.appComponent = appComponent;
    }

    @Override
    public void destroy() {
        pictureRequest.unsubscribe();
    }

    @Override
    public void start() {
        new UpdatePictureData().setPicture(pictureUrl);
        UsersApi usersApi = appComponent.getServiceFactory().getRxServiceWithConverter(scope, UsersApi.class, userId, EventGsonProvider.INSTANCE.getGson());

        pictureRequest = new  UpdatePictureRequest(usersApi, pictureUrl);
        // Failures go through DefaultErrorSubscriber, which reports them to the ErrorView; a
        // success runs the base handling first and then reaches the listener.
        pictureRequest.execute(new DefaultErrorSubscriber<UserInfoEntity>(context, "UpdatePicturePresenter", appComponent.getExceptionProcessor()) {
            @Override
            public void onNext(UserInfoEntity modelDescriptionAdapter) {
                super.onNext(modelDescriptionAdapter);
                listener.onPictureUpdated(modelDescriptionAdapter);
            }
        });
    }

    /**
     * Receives the user entity returned after the picture change.
     */
    public interface UpdatePictureView {
        void onPictureUpdated(UserInfoEntity updatedUser);
    }
}
