/*
 * Callbacks a reset-email presenter uses to report success or errors.
 */
package app.login;

import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;

public interface SendEmailForResetView {
    void onEmailSent(SendEmailForResetData email);
    void showMessage(String error);
}
