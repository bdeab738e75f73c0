/*
 * Sends a password-reset email request through a reactive use case and reports the outcome to an
 * attached view. start cancels any running request and sends the current data; success calls
 * onEmailSent with the data field, and errors are mapped to string resources for showMessage.
 * destroy cancels the request and detaches the view, after which a late result is only logged.
 */
package app.login;

import android.util.Log;

import com.syvonex.player.R;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;

import api.UsersApi;

import app.player.control.Lifecycle;

import app.storage.StringProvider;

import di.CommonFactory;

import app.event.gson.EventGsonProvider;

import app.api.ApiHelper;

import passwordreset.SendEmailForResetRequest;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import app.error2.ErrorSubscriber;
import app.error2.SchedulersFactory;
import app.error2.UseCase;

public class SendEmailForResetPresenter implements Lifecycle {
    public static final String TAG = "d";
    private final UsersApi api;
    private final StringProvider resources;
    private final SchedulersFactory schedulers;
    private UseCase subscription;
    private SendEmailForResetView view;
    private SendEmailForResetData data;

    public SendEmailForResetPresenter(CommonFactory component, SendEmailForResetView view, SendEmailForResetData data) {
        this.schedulers = component.getSchedulersFactory();
        this.view = view;
        this.data = data;
        this.resources = component.getStringProvider();
        ApiHelper apiHelper = component.getApiHelper();

        api = component.getServiceFactory().getRxServiceWithConverter(apiHelper,
                UsersApi.class, null, EventGsonProvider.INSTANCE.getGson());
    }

    private void sendRequest(SendEmailForResetData data) {
        subscription = new SendEmailForResetRequest(schedulers.backgroundScheduler(),
                schedulers.mainScheduler(), api, data);
        subscription.execute(new ResetEmailCallback());
    }

    @Override
    public void destroy() {
        cancelRequest();
        view = null;
    }

    public void cancelRequest() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void start() {
        cancelRequest();
        sendRequest(data);
    }

    /**
     * Cancels the running request so its result can't be reported against the new data; the new
     * data is sent only on the next start.
     */
    public void setData(SendEmailForResetData data) {
        cancelRequest();
        this.data = data;
    }

    /**
     * Codes 400 and 422 pick specific messages; other HTTP codes go to the app's exception handler
     * first and show nothing if it handles them; non-HTTP errors show the generic server message.
     */
    private void showError(Throwable e) {
        int resourceID = R.string.server_error_message;

        Log.w(TAG, e.toString());
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            switch (code) {
                case 400:
                    resourceID = R.string.error_unsuccessful_login_message;
                    break;
                case 422:
                    resourceID = R.string.error_input_email_not_valid;
                    break;
                default:
                    if (SyvonexApplicationCore.getInstance().createComponent().onException(e)) {
                        return;
                    }
            }
        }

        if (view != null) {
            view.showMessage(resources.getString(resourceID));
        } else {
            Log.w(TAG, "Can't notify error: SendEmailForResetView == null. Message = " + resources.getString(resourceID));
        }
    }

    /**
     * onError skips the parent's handling and goes straight to showError.
     */
    private class ResetEmailCallback extends ErrorSubscriber<ResponseBody> {
        @Override
        public void onNext(ResponseBody payload) {
            super.onNext(payload);
            if (view != null) {
                view.onEmailSent(data);
            } else {
                Log.w(TAG, "Can't notify error: SendEmailForResetView == null");
            }
        }

        @Override
        public void onError(Throwable e) {
            showError(e);
        }
    }
}
