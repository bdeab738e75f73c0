package com.syvonex.player.ui.clubs;

import static com.syvonex.player.ui.clubs.ClubsTestSteps.await;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.clubsOf;
import static com.syvonex.player.ui.clubs.ClubsTestSteps.row;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.login.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.AppStart;

/** A new user finds a club and asks to join; the club's admin approves; the user sees the club and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class FindAndJoinClubTest {
    private static final String ANN = "ann@example.test";
    private BackendServer server;

    /** The seed's club by the river in Berlin, and one more about 500 km away in Munich. */
    @Before
    public void setUp() throws Exception {
        server = ClubsTestSteps.startBackendWithTwoClubs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewUserJoinsAClubTheAdminApprovesAndSheLeavesIt() throws Exception {
        RecyclerView members = ClubsTestSteps.askToJoinThenOpenTheMembers(server, ANN).findViewById(R.id.notification_list);
        row(members, "Ann Runner").findViewById(R.id.approve).performClick();
        await(() -> clubsOf(server, ANN).contains("\"status\":\"joined\""));

        // the user: her clubs list the club; she leaves it
        Activity annMain = ClubsTestSteps.logInAndStart(ANN, "pass-1234");
        RecyclerView annClubs = ClubsTestSteps.myClubs(annMain).getView().findViewById(R.id.user_clubs);
        await(() -> row(annClubs, "FC Riverside") != null);
        // the list loads again from the stored user 500 ms after it is shown
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        row(annClubs, "FC Riverside").findViewById(R.id.leave_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "[]".equals(clubsOf(server, ANN)));
        await(() -> row(annClubs, "FC Riverside") == null);
    }

    @Test
    public void anEmptySearchSuggestsTheClubsNearANewUserAndTextSearchesAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.53);
        here.setLongitude(13.38);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        ClubsInviteActivity invite = Robolectric.buildActivity(ClubsInviteActivity.class,
                ClubsTestSteps.enter("Ann Runner", ANN, "pass-1234")).setup().get();
        RecyclerView found = invite.findViewById(R.id.list);
        View suggested = invite.findViewById(R.id.suggested_clubs_label);
        // no text: only clubs within the preference's 50 km, with their distance shown
        await(() -> row(found, "FC Riverside") != null && suggested.getVisibility() == View.VISIBLE
                && row(found, "FC Faraway") == null
                && row(found, "FC Riverside").findViewById(R.id.distance_label).getVisibility() == View.VISIBLE);
        // text: every club that matches, no suggestion
        ((EditText) invite.findViewById(R.id.search_module)).setText("FC");
        await(() -> row(found, "FC Faraway") != null && row(found, "FC Riverside") != null
                && suggested.getVisibility() == View.GONE);

        // the list's view made again: the earlier view's location presenter lets the screen go
        ClubsListFragment list = (ClubsListFragment) invite.getSupportFragmentManager().findFragmentByTag(ClubsListFragment.TAG);
        int observers = ((LifecycleRegistry) list.getLifecycle()).getObserverCount();
        invite.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        invite.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(observers, ((LifecycleRegistry) list.getLifecycle()).getObserverCount());
        // and the new view's search still answers
        RecyclerView again = invite.findViewById(R.id.list);
        ((EditText) invite.findViewById(R.id.search_module)).setText("Riverside");
        await(() -> row(again, "FC Riverside") != null && row(again, "FC Faraway") == null);
    }
}
