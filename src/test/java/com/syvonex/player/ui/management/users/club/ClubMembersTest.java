/*
 * Tests approving and then removing a club member through the members list. Each UI action is
 * confirmed on the backend, by reading the user's clubs through ClubsTestSteps, before the next
 * step runs.
 */
package com.syvonex.player.ui.management.users.club;

import static com.syvonex.player.ui.clubs.ClubsTestSteps.await;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.clubsOf;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.row;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.clubs.ClubsTestSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppStart;

/** The club's admin approves a join request, then removes the new member again, from the members screen. */
@RunWith(RobolectricTestRunner.class)
public class ClubMembersTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anApprovedMemberCanBeRemovedAfterConfirming() throws Exception {
        // The shared step files the join request and opens the members screen, whose list shows
        // the pending request.
        RecyclerView members = ClubsTestSteps.askToJoinThenOpenTheMembers(server, "ann@example.test")
                .findViewById(R.id.notification_list);
        row(members, "Ann Runner").findViewById(R.id.approve).performClick();
        // Approval is checked on the backend, not on screen, before the row's button is reused.
        await(() -> clubsOf(server, "ann@example.test").contains("\"status\":\"joined\""));

        // the same button now removes her, once the dialog is confirmed
        String remove = members.getContext().getString(R.string.members_label_remove);
        // After approval, the row's label switches to the remove text asynchronously.
        await(() -> row(members, remove) != null);
        row(members, remove).findViewById(R.id.reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty JSON array means the user no longer belongs to any club.
        await(() -> "[]".equals(clubsOf(server, "ann@example.test")));
        // The member's row disappears from the list only after the backend change.
        await(() -> row(members, "Ann Runner") == null);
    }
}
