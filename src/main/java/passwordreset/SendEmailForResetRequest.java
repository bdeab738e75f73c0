/*
 * Wraps one password-reset email request as an API request. The base class gets the work and
 * notify schedulers and the users service. buildObservable then asks that service to send a reset
 * code for the stored data.
 */
package passwordreset;

import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;

import api.UsersApi;

import app.error2.ApiRequest;

import rx.Observable;
import rx.Scheduler;

public class SendEmailForResetRequest extends ApiRequest<UsersApi> {

    private final SendEmailForResetData data;

    public SendEmailForResetRequest(Scheduler mExecutor,
                                    Scheduler mNotifyScheduler,
                                    UsersApi usersApi,
                                    SendEmailForResetData data) {

        super(mExecutor, mNotifyScheduler, usersApi);
        this.data = data;
    }

    @Override
    protected Observable buildObservable() {
        return service.sendResetCode(data);
    }
}
