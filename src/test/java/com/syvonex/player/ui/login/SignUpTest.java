/*
 * Fills the sign-up form on the start screen, picks a country in the country_code_picker dialog
 * and submits. It then expects WelcomeScreenFragment, a Bearer token, and a backend user with the
 * typed name and country code DE. Tapping continue on the welcome page must finish the start
 * screen and start ClubsInviteActivity.
 */
package com.syvonex.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import start.AppStart;

/** Sign-up from the start screen's second tab, then the welcome page, then the screen after it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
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
    public void signUpCreatesTheUserShowsWelcomeThenGoesOn() throws Exception {
        Activity start = StartFlow.startScreen();
        FragmentManager fragments = ((FragmentActivity) start).getSupportFragmentManager();
        View form = null;
        // The form is found among the manager's fragments by type, and the last SignUpFragment
        // found is used.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SignUpFragment) {
                form = fragment.getView();
            }
        }
        ((EditText) form.findViewById(R.id.name_input)).setText("Ann Runner");
        form.findViewById(R.id.country_input).performClick();
        // One follow round lets the picker's dialog fragment be added before it is looked up by
        // tag.
        StartFlow.follow(start, 1);
        ListView countries = ((AlertDialog) ((androidx.fragment.app.DialogFragment)
                fragments.findFragmentByTag("country_code_picker")).getDialog()).getListView();
        int germany = 0;
        // The row is found by its shown label, so the test holds whatever order the country list
        // has.
        while (!"Germany".equals(countries.getItemAtPosition(germany))) {
            germany++;
        }
        // With a null view, performItemClick is given the index as both position and id, as a tap
        // on that row would be.
        countries.performItemClick(null, germany, germany);
        ((EditText) form.findViewById(R.id.email_input)).setText("ann@example.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("pass-1234");
        ((EditText) form.findViewById(R.id.confirm_password_input)).setText("pass-1234");
        ((CheckBox) form.findViewById(R.id.term_accepted)).setChecked(true);
        Thread.sleep(600); // the form lets one button click through per 500 ms
        form.findViewById(R.id.sign_up_button).performClick();
        // Runs the enqueued JobIntentService work before waiting for the welcome page.
        StartFlow.runJobs();
        StartFlow.await(() -> fragments.findFragmentById(R.id.fragment_placeholder) instanceof WelcomeScreenFragment);

        JsonObject user = null;
        // The user is found among all backend users by the typed email, and the last match is
        // kept.
        for (JsonObject u : server.users()) {
            if ("ann@example.test".equals(u.getAsJsonObject("attributes").get("email").getAsString())) {
                user = u.getAsJsonObject("attributes");
            }
        }
        // Picking Germany must be stored as the country code DE.
        assertEquals("DE", user.get("country").getAsString());
        assertEquals("Ann Runner", user.get("fullName").getAsString());
        assertTrue(fragments.findFragmentById(R.id.fragment_placeholder) instanceof WelcomeScreenFragment);
        assertTrue(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken().startsWith("Bearer "));

        // continueButton sits on the welcome page inside the same start activity.
        start.findViewById(R.id.continueButton).performClick();
        // Starting the next screen and finishing happen after the click's posted work, so
        // isFinishing is polled.
        StartFlow.await(start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        // Only the component class of the started intent is checked, not its extras.
        assertEquals(ClubsInviteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
