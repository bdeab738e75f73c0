package com.syvonex.player.ui.clubs;

import static com.syvonex.player.ui.clubs.ClubsTestSteps.await;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.clubsOf;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.row;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A join-club deep link at the splash opens the invitations: join asks to join, decline drops the row, close opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ClubInvitationTest {
    private static final String ANN = "ann@example.test";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend with the extra Munich club, stopped again in tearDown.
        server = ClubsTestSteps.startBackendWithTwoClubs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aJoinClubLinkShowsTheInvitingClubs() throws Exception {
        ClubsTestSteps.enter("Ann Runner", ANN, "pass-1234");
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        // The clubs query parameter is a JSON array of ids as text, so both seeded clubs should
        // come back as rows.
        Activity invite = ClubsTestSteps.openLink(new Uri.Builder().scheme("https").authority("app.link").path("/")
                .appendQueryParameter("action", "join-to-club").appendQueryParameter("clubs", "[\"club-1\",\"club-2\"]").build(),
                ClubsInviteActivity.class);
        RecyclerView clubs = invite.findViewById(R.id.list);
        await(() -> row(clubs, "FC Riverside") != null && row(clubs, "FC Faraway") != null);

        row(clubs, "FC Riverside").findViewById(R.id.join_club).performClick();
        // A join shows up on the backend as a pending status in the user's clubs JSON.
        await(() -> clubsOf(server, ANN).contains("\"status\":\"pending\""));
        row(clubs, "FC Faraway").findViewById(R.id.decline_club).performClick();
        // A decline is checked only on the screen: the row has to leave the list.
        await(() -> row(clubs, "FC Faraway") == null);

        invite.findViewById(R.id.deep_link_close_button).performClick();
        // until follows the started activities from the invite screen until one of the given type
        // is reached.
        assertTrue(StartFlow.until(invite, NavigationActivity.class) instanceof NavigationActivity);
    }
}
