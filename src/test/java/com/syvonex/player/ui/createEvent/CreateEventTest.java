package com.syvonex.player.ui.createEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.TeamsApi;
import app.crop.ui.TeamLogoDialogFragment;
import app.event.gson.EventGsonProvider;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.team.CreateTeamData;
import com.syvonex.player.core.api.model.events.team.TeamEntity;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;

import start.AppStart;

/** The create-event wizard from the main screen's create button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {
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
    public void adminCreatesAGameWithANewTeamWithAGeneratedLogoAndAnExistingTeam() throws Exception {
        NavigationActivity main = (NavigationActivity) LoggedInStart.launch(0);
        CommonFactory f = SyvonexApplication.getInstance().getNavigator();
        CreateTeamData guest = new CreateTeamData();
        guest.setName("Harbour FC");
        guest.setTenant("riverside");
        guest.setLogo(server.baseUrl() + "uploads/harbour");
        TeamsApi teams = f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), TeamsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.getGson());
        teams.createTeam(guest).toBlocking().first();

        CreateEventDetailsFragment details = toDetails(main);
        CreateEventActivity wizard = (CreateEventActivity) details.requireActivity();

        // the admin's only club and its only venue are chosen by themselves
        LoggedInStart.await(() -> details.fieldSelectSystem.getText().toString().equals("Main pitch") && details.fieldHomeTeam.isEnabled());
        // with the teams and times empty, the form marks them and sends nothing
        next(details.createButton);
        assertTrue(details.fieldHomeTeam.isActivated() && details.fieldStartTime.isActivated() && !details.fieldSelectClub.isActivated());
        assertFalse(wizard.isFinishing());
        details.fieldEventName.setText("Cup final");

        // home: a new team, its logo made from a colour and an icon
        View logo = newHomeTeam(details, "Riverside Colts");
        logo.findViewById(R.id.button_create_logo).performClick();
        RecyclerView icons = logo.findViewById(R.id.icons_recycler_view);
        LoggedInStart.await(() -> icons.getChildCount() > 2);
        icons.getChildAt(2).findViewById(R.id.team_logo_image).performClick();
        next(logo.findViewById(R.id.logo_generator_positive_button));
        icons.getChildAt(1).findViewById(R.id.team_logo_image).performClick();
        next(logo.findViewById(R.id.logo_generator_positive_button));
        LoggedInStart.await(() -> details.eventData.getFirstTeam().getCreateTeamLogo() != null);

        // guest: an existing team found by its name
        ListView found = searchTeam(details, details.fieldGuestTeam, "Harb");
        LoggedInStart.await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals("Harbour FC", details.fieldGuestTeam.getText().toString());

        // the start five minutes from now; the end follows from the sport
        next(details.fieldStartTime);
        LoggedInStart.await(() -> wizard.getFragmentManager().findFragmentByTag("picker_dialog") != null);
        View picker = wizard.getFragmentManager().findFragmentByTag("picker_dialog").getView();
        picker.findViewById(R.id.button_accept).performClick();
        picker.findViewById(R.id.button_accept).performClick();
        assertTrue(details.fieldEndTime.getText().length() > 0);

        next(details.createButton);
        LoggedInStart.await(wizard::isFinishing);
        JsonObject game = server.events().get(0).getAsJsonObject("attributes").getAsJsonObject("gameInfo");
        assertEquals("Riverside Colts", game.get("team1").getAsString());
        assertEquals("Harbour FC", game.get("team2").getAsString());
        assertEquals("soccer", game.get("name").getAsString());
        TeamEntity colts = teams.getTeams(15, 0, "riverside", "Colts").toBlocking().first().getData().get(0);
        byte[] png = new URL(colts.getAttributes().getImages().getLogo().getSmall().getUrl()).openStream().readAllBytes();
        assertEquals("PNG", new String(png, 1, 3));

        // the next start shows it in the club feed
        NavigationActivity next = (NavigationActivity) AppStart.launch(8);
        ViewPager pager = next.findViewById(R.id.view_pager);
        RecyclerView list = ((FeedPagerAdapter) pager.getAdapter()).getFragment(0).requireView().findViewById(R.id.list);
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Cup final");
        });
    }

    /** The create button on the main screen, then soccer and game: returns the wizard's details step. */
    static CreateEventDetailsFragment toDetails(NavigationActivity main) throws InterruptedException {
        LoggedInStart.await(() -> main.getFloatingActionButton().getVisibility() == View.VISIBLE);
        Thread.sleep(600);
        main.getFloatingActionButton().performClick();
        CreateEventActivity wizard = Robolectric.buildActivity(CreateEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = wizard.getWindow().getDecorView();
        // step 1, the sport; step 2: the first camera type is preselected, the event type leads on to the details
        LoggedInStart.await(() -> wizard.getCameraTypes(SportType.SOCCER) != null && find(root, "Create event button soccer") != null);
        tap(root, "Create event button soccer");
        LoggedInStart.await(() -> find(root, "Create event button game") != null);
        tap(root, "Create event button game");
        LoggedInStart.await(() -> wizard.viewPager.getCurrentItem() == 2);
        return (CreateEventDetailsFragment) wizard.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof CreateEventDetailsFragment).findFirst().get();
    }

    /** A name no team has, taken as a new home team from the drop-down: returns the logo dialog's view. */
    static View newHomeTeam(CreateEventDetailsFragment details, String name) throws InterruptedException {
        ListView home = searchTeam(details, details.fieldHomeTeam, name);
        ((View) ((View) home.getParent()).findViewById(R.id.create_team_icon).getParent()).performClick();
        LoggedInStart.await(() -> details.getParentFragmentManager().findFragmentByTag("team_logo_dialog_fragment") != null);
        return ((TeamLogoDialogFragment) details.getParentFragmentManager().findFragmentByTag("team_logo_dialog_fragment")).requireView();
    }

    /** Types into a team field with the keyboard up and returns the list of the drop-down that opens. */
    static ListView searchTeam(CreateEventDetailsFragment details, CustomEditText field, String text) throws InterruptedException {
        // the club's details may still arrive and rebind the team fields: let them settle first
        long settled = System.currentTimeMillis() + 1500;
        LoggedInStart.await(() -> System.currentTimeMillis() > settled);
        field.requestFocus();
        details.onShown(400);
        field.setText(text);
        LoggedInStart.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class) != null);
        return (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** A click, then a frame (ButterKnife takes one click per frame). */
    static void next(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        next(v);
    }

    static View find(View view, Object textOrType) {
        if (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(view)
                : view instanceof TextView && textOrType.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), textOrType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
