/*
 * Walks the password reset from the start screen. ResetPasswordActivity takes the email,
 * EnterCodeActivity takes the code the backend recorded for it, and StartActivity's
 * EnterNewPasswordFragment takes the new password. The app must then reach NavigationActivity with
 * a Bearer token. login then posts to the backend directly to show the new password is accepted
 * and the old one refused.
 */
package com.syvonex.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.AppStart;

/** Forgotten password: send the code, enter it, set a new password in the start screen, signed in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        StartFlow.newProcess();
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetByEmailCodeSetsTheNewPasswordAndSignsIn() throws Exception {
        Activity start = StartFlow.startScreen();
        start.findViewById(R.id.reset_password).performClick();
        // One follow round opens the activity the tap started.
        Activity reset = StartFlow.follow(start, 1);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        ((EditText) reset.findViewById(R.id.email_input)).setText("admin@riverside.test");
        reset.findViewById(R.id.reset_password).performClick();

        // Sending the email is a backend call, so until keeps following, for up to 20 s, until the
        // code screen opens.
        Activity code = StartFlow.until(reset, EnterCodeActivity.class);
        assertEquals(EnterCodeActivity.class, code.getClass());
        ((EditText) code.findViewById(R.id.enter_code)).setText(server.lastResetCode("admin@riverside.test"));
        code.findViewById(R.id.enter_button).performClick();

        // A correct code leads back to StartActivity, this time holding EnterNewPasswordFragment
        // under its TAG.
        Activity newPassword = StartFlow.until(code, StartActivity.class);
        View form = ((FragmentActivity) newPassword).getSupportFragmentManager()
                .findFragmentByTag(EnterNewPasswordFragment.TAG).getView();
        ((EditText) form.findViewById(R.id.password_input)).setText("new-pass-77");
        ((EditText) form.findViewById(R.id.confirm_password_input)).setText("new-pass-77");
        form.findViewById(R.id.change_password).performClick();
        // Runs the JobIntentService work the change enqueued, which nothing in the test would run
        // on its own.
        StartFlow.runJobs();

        assertEquals(NavigationActivity.class, StartFlow.until(newPassword, NavigationActivity.class).getClass());
        assertTrue(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken().startsWith("Bearer "));
        assertEquals(200, login("admin@riverside.test", "new-pass-77"));
        // 200 for the new password and 400 for the old one show that the backend replaced the
        // password, not merely added one.
        assertEquals(400, login("admin@riverside.test", "admin-pass-1"));
    }

    /** The backend stand-in's answer to a login with these credentials. */
    private int login(String email, String password) throws Exception {
        // Posts email and password as JSON to v2/auth/local on the server's base url and returns
        // only the status code, without reading the body.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "v2/auth/local").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // The JSON is built by string concatenation, which holds for values without quotes or
            // backslashes like these.
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request if needed and returns a 4xx code rather than throwing.
        return http.getResponseCode();
    }
}
