package com.syvonex.player.ui.createEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.EventService;
import api.TeamsApi;
import app.actions.AdsController;
import app.crop.ui.TeamLogoDialogFragment;
import app.event.gson.EventGsonProvider;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.team.CreateTeamData;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.feed.EventsListFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import start.AppStart;

/** The create-event wizard, from the main screen's create button and from a club-feed row, against the backend stand-in. */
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
    public void adminCreatesAGameWithANewTeamWithAGeneratedLogoAndAFoundTeam() throws Exception {
        // The returned activity is cast, since only NavigationActivity exposes the floating action
        // button used below.
        NavigationActivity main = (NavigationActivity) LoggedInStart.launch(0);
        CreateTeamData guest = new CreateTeamData();
        guest.setName("Harbour FC");
        guest.setTenant("riverside");
        guest.setLogo(server.baseUrl() + "uploads/harbour");
        TeamsApi teams = service(TeamsApi.class);
        // The guest team is created through the API before the wizard opens, so the team search
        // can find it. toBlocking().first() waits for the response.
        teams.createTeam(guest).toBlocking().first();

        // the create button, then soccer and game (the first camera type is preselected)
        LoggedInStart.await(() -> main.getFloatingActionButton().getVisibility() == View.VISIBLE);
        // Real time passes before the tap, apart from the looper idling inside await.
        Thread.sleep(600);
        main.getFloatingActionButton().performClick();
        // The click only records the started intent; the wizard is built from that intent by hand.
        CreateEventActivity wizard = Robolectric.buildActivity(CreateEventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = wizard.getWindow().getDecorView();
        // The sport buttons only count once camera types for soccer are loaded.
        LoggedInStart.await(() -> wizard.getCameraTypes(SportType.SOCCER) != null && find(root, "Create event button soccer") != null);
        // tap climbs from the label to the clickable parent.
        tap(root, "Create event button soccer");
        LoggedInStart.await(() -> find(root, "Create event button game") != null);
        tap(root, "Create event button game");
        CreateEventDetailsFragment details = details(wizard);

        // the admin's only club and its only venue are chosen by themselves; empty teams and times are marked, nothing is sent
        LoggedInStart.await(() -> details.fieldSelectSystem.getText().toString().equals("Main pitch") && details.fieldHomeTeam.isEnabled());
        // Pressed with no teams or start time set: those fields become activated, the preselected
        // club does not, and the wizard stays open.
        next(details.createButton);
        assertTrue(details.fieldHomeTeam.isActivated() && details.fieldStartTime.isActivated() && !details.fieldSelectClub.isActivated());
        assertFalse(wizard.isFinishing());
        details.fieldEventName.setText("Cup final");

        // home: a new team, its logo made from a colour and an icon
        ListView home = searchTeam(details, details.fieldHomeTeam, "Riverside Colts");
        ((View) ((View) home.getParent()).findViewById(R.id.create_team_icon).getParent()).performClick();
        LoggedInStart.await(() -> wizard.getSupportFragmentManager().findFragmentByTag("team_logo_dialog_fragment") != null);
        View logo = ((TeamLogoDialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("team_logo_dialog_fragment")).requireView();
        logo.findViewById(R.id.button_create_logo).performClick();
        RecyclerView icons = logo.findViewById(R.id.icons_recycler_view);
        LoggedInStart.await(() -> icons.getChildCount() > 2);
        // The same recycler serves both logo steps. Each pick, at index 2 and then at index 1, is
        // confirmed with the positive button.
        icons.getChildAt(2).findViewById(R.id.team_logo_image).performClick();
        next(logo.findViewById(R.id.logo_generator_positive_button));
        icons.getChildAt(1).findViewById(R.id.team_logo_image).performClick();
        next(logo.findViewById(R.id.logo_generator_positive_button));
        // Waiting on the event data shows that the generated logo reached the home team, not just
        // the dialog.
        LoggedInStart.await(() -> details.eventData.getFirstTeam().getCreateTeamLogo() != null);

        // guest: an existing team found by its name
        ListView found = searchTeam(details, details.fieldGuestTeam, "Harb");
        // "Harb" must match exactly one team, the one created above.
        LoggedInStart.await(() -> found.getAdapter().getCount() == 1);
        // The item is picked by position, without a view.
        found.performItemClick(null, 0, 0);
        assertEquals("Harbour FC", details.fieldGuestTeam.getText().toString());

        // the start five minutes from now; the end follows from the sport
        next(details.fieldStartTime);
        LoggedInStart.await(() -> wizard.getFragmentManager().findFragmentByTag("picker_dialog") != null);
        View picker = wizard.getFragmentManager().findFragmentByTag("picker_dialog").getView();
        // The accept button is pressed twice, so the picker's preset value is taken at each press.
        picker.findViewById(R.id.button_accept).performClick();
        picker.findViewById(R.id.button_accept).performClick();
        // The end time is filled in by the wizard itself; only its presence is checked.
        assertTrue(details.fieldEndTime.getText().length() > 0);

        next(details.createButton);
        // A finishing wizard means the event was accepted.
        LoggedInStart.await(wizard::isFinishing);
        JsonObject game = server.events().get(0).getAsJsonObject("attributes").getAsJsonObject("gameInfo");
        // name, team1 and team2 are joined with spaces, so one comparison checks all three:
        // "soccer", "Riverside Colts" and "Harbour FC".
        assertEquals("soccer Riverside Colts Harbour FC", game.get("name").getAsString() + " " + game.get("team1").getAsString()
                + " " + game.get("team2").getAsString());
        String logoUrl = teams.getTeams(15, 0, "riverside", "Colts").toBlocking().first().getData().get(0)
                .getAttributes().getImages().getLogo().getSmall().getUrl();
        // Bytes 1 to 3 of a PNG file spell "PNG" in its signature, so this shows that the
        // generated logo was stored as a PNG.
        assertEquals("PNG", new String(new URL(logoUrl).openStream().readAllBytes(), 1, 3));

        // the next start shows it in the club feed
        RecyclerView list = clubFeed();
        LoggedInStart.await(() -> texts(list).contains("Cup final"));
    }

    @Test
    public void rowEditRenamesTheEventThenDeletesIt() throws Exception {
        LoggedInStart.launch(0);
        // The event starts an hour from now (3,600,000 ms). The two dates passed are 90 minutes
        // (5,400,000 ms) apart, with the later one first.
        long start = System.currentTimeMillis() + 3_600_000L;
        service(EventService.class).createOrUpdateEvent(new CreateUpdateEventData("Friendly", Payment.PAYMENT_FREE, Permission.CLUB,
                new Date(start + 5_400_000L), new Date(start), new ConnectedSystemData("venue-1", "Main pitch"),
                new CreateUpdateEventData.GameInfo(null, SportType.SOCCER, EventType.OTHER, null, null, null, null, "pano", false), "club-1"))
                .toBlocking().first();
        RecyclerView list = clubFeed();
        LoggedInStart.await(() -> texts(list).contains("Friendly"));

        CreateEventDetailsFragment details = edit(list);
        assertEquals("Friendly", details.fieldEventName.getText().toString());
        details.fieldEventName.setText("Friendly replay");
        next(details.createButton);
        // The wizard finishing means the update was sent; the backend's stored name is checked
        // next.
        LoggedInStart.await(() -> details.requireActivity().isFinishing());
        assertEquals("Friendly replay", server.events().get(0).getAsJsonObject("attributes").get("name").getAsString());

        // The row menu is opened again for a fresh wizard instance, because the first one has
        // finished.
        CreateEventDetailsFragment again = edit(list);
        next(again.deleteEventButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold together: the event is gone from the backend and the wizard
        // has closed.
        LoggedInStart.await(() -> server.events().isEmpty() && again.requireActivity().isFinishing());
    }

    private <T> T service(Class<T> api) {
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        return f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), api, f.getTokenStore().getAccessToken(),
                EventGsonProvider.INSTANCE.selectGson(false));
    }

    /** The app started again: the list of the club feed's first page. */
    private static RecyclerView clubFeed() throws Exception {
        ViewPager pager = AppStart.launch(8).findViewById(R.id.view_pager);
        // Only the first pager page is used, the club feed.
        return ((FeedPagerAdapter) pager.getAdapter()).getFragment(0).requireView().findViewById(R.id.list);
    }

    private static java.util.List<String> texts(RecyclerView list) {
        // Scrolling to the top first makes the first rows laid out, so their texts can be
        // collected.
        list.scrollToPosition(0);
        return AppStart.texts(list, new ArrayList<>());
    }

    /** The first row's menu, its edit entry: the wizard it opens, at its details step. */
    private static CreateEventDetailsFragment edit(RecyclerView list) throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_option_icon).performClick();
        // adsController is declared on the superclass, and getDeclaredField only sees fields of
        // the class it is called on.
        Field controller = EventsListFragment.class.getSuperclass().getDeclaredField("adsController");
        Field popup = AdsController.class.getDeclaredField("popupMenu");
        controller.setAccessible(true);
        popup.setAccessible(true);
        // The feed fragment is found from the list's root view through the pager adapter, the same
        // page clubFeed used.
        EventsListFragment feed = (EventsListFragment) ((FeedPagerAdapter) ((ViewPager) list.getRootView().findViewById(R.id.view_pager)).getAdapter()).getFragment(0);
        ((PopupMenu) popup.get(controller.get(feed))).getMenu().performIdentifierAction(4, 0);
        // The edit action only records an intent, so the wizard is built from it and run to its
        // details step.
        return details(Robolectric.buildActivity(CreateEventActivity.class, shadowOf(feed.requireActivity()).getNextStartedActivity()).setup().get());
    }

    private static CreateEventDetailsFragment details(CreateEventActivity wizard) throws InterruptedException {
        // Page index 2 of the wizard's pager is the details step; the fragment is then picked from
        // the manager by type.
        LoggedInStart.await(() -> wizard.viewPager.getCurrentItem() == 2);
        return (CreateEventDetailsFragment) wizard.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof CreateEventDetailsFragment).findFirst().get();
    }

    /** Types into a team field with the keyboard up; returns the list of the drop-down that opens. */
    private static ListView searchTeam(CreateEventDetailsFragment details, CustomEditText field, String text) throws InterruptedException {
        // the club's details may still arrive and rebind the team fields: let them settle first
        long settled = System.currentTimeMillis() + 1500;
        // Wall-clock wait of 1.5 s while await keeps idling the looper, so late rebinds land
        // before typing.
        LoggedInStart.await(() -> System.currentTimeMillis() > settled);
        field.requestFocus();
        details.onShown(400);
        field.setText(text);
        // The drop-down counts as open only when the latest popup is showing and holds a ListView.
        LoggedInStart.await(() -> popup() != null && popup().isShowing() && find(popup().getContentView(), ListView.class) != null);
        return (ListView) find(popup().getContentView(), ListView.class);
    }

    private static PopupWindow popup() {
        // Latest popup window across the whole application, not just this activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A click, then a frame (ButterKnife takes one click per frame). */
    private static void next(View view) {
        view.performClick();
        // Idling runs the posted work, so the next click in the same test is not swallowed.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        // Labels are often not clickable themselves, so the walk goes up parents until one has a
        // click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        next(v);
    }

    private static View find(View view, Object textOrType) {
        // A Class argument matches by type; anything else matches a TextView whose text equals it.
        if (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(view)
                : view instanceof TextView && textOrType.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first search in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), textOrType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
