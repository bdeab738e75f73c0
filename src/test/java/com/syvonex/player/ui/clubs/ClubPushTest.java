/*
 * Checks that a push message changes an open clubs list without any user action. The user first
 * asks to join the seed club and sees it as a row that is not a member row. Once the screen's
 * delayed reload has run, a push announcing the approved request is delivered to the messaging
 * service. The row must then turn into a member row.
 */
package com.syvonex.player.ui.clubs;

import static com.syvonex.player.ui.clubs.ClubsTestSteps.await;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.row;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.AppStart;

/** A push with the approval of her join request moves the club among the user's joined clubs on the open screen. */
@RunWith(RobolectricTestRunner.class)
public class ClubPushTest {
    private static final String ANN = "ann@example.test";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Default seed only; the Riverside club is the one askToJoin searches for.
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anApprovalPushShowsTheClubAsJoined() throws Exception {
        // The request is pending on the backend before the user logs in, so her list shows the
        // club as not yet joined.
        ClubsTestSteps.askToJoin(server, ANN);
        RecyclerView clubs = ClubsTestSteps.myClubs(ClubsTestSteps.logInAndStart(ANN, "pass-1234")).getView().findViewById(R.id.user_clubs);
        await(() -> row(clubs, "FC Riverside") != null);
        assertFalse(clubs.getChildViewHolder(row(clubs, "FC Riverside")) instanceof UserClubsAdapter.ClubMemberViewHolder);

        // the list loads again from the stored user 500 ms after it is shown
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A real 300 ms pause lets work running off the main thread finish, and the idle after it
        // runs what that work posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The data names club-1, the club the request was made for.
        ClubsTestSteps.push("approve-join-request", "{\"message\":\"You are a member of FC Riverside\",\"clubId\":\"club-1\"}");
        await(() -> row(clubs, "FC Riverside") != null && clubs.getChildViewHolder(row(clubs, "FC Riverside")) instanceof UserClubsAdapter.ClubMemberViewHolder);
    }
}
