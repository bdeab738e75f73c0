package com.syvonex.player.ui.createEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.EventService;
import app.actions.AdsController;
import app.event.gson.EventGsonProvider;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import start.AppStart;

/** The wizard opened from a club-feed row's edit entry: the update and the delete reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditEventTest {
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
    public void rowEditRenamesTheEventThenDeletesIt() throws Exception {
        LoggedInStart.launch(0);
        CommonFactory f = SyvonexApplication.getInstance().getNavigator();
        long start = System.currentTimeMillis() + 3_600_000L;
        f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), EventService.class, f.getTokenStore().getAccessToken(),
                EventGsonProvider.INSTANCE.selectGson(false)).createOrUpdateEvent(new CreateUpdateEventData("Friendly",
                Payment.PAYMENT_FREE, Permission.CLUB, new Date(start + 5_400_000L), new Date(start), new ConnectedSystemData("venue-1", "Main pitch"),
                new CreateUpdateEventData.GameInfo(null, SportType.SOCCER, EventType.OTHER, null, null, null, null, "pano", false), "club-1"))
                .toBlocking().first();
        NavigationActivity main = (NavigationActivity) AppStart.launch(8);
        ViewPager pager = main.findViewById(R.id.view_pager);
        EventsListFragment upcoming = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(0);
        RecyclerView list = upcoming.getView().findViewById(R.id.list);
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Friendly");
        });

        CreateEventDetailsFragment details = edit(main, upcoming, list);
        assertEquals("Friendly", details.fieldEventName.getText().toString());
        details.fieldEventName.setText("Friendly replay");
        CreateEventTest.next(details.createButton);
        LoggedInStart.await(() -> details.requireActivity().isFinishing());
        assertEquals("Friendly replay", server.events().get(0).getAsJsonObject("attributes").get("name").getAsString());

        CreateEventDetailsFragment again = edit(main, upcoming, list);
        CreateEventTest.next(again.deleteEventButton);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedInStart.await(() -> server.events().isEmpty() && again.requireActivity().isFinishing());
    }

    /** The row menu's edit entry; returns the details step of the wizard it opens. */
    private static CreateEventDetailsFragment edit(NavigationActivity main, EventsListFragment fragment, RecyclerView list) throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_option_icon).performClick();
        Field controller = EventsListFragment.class.getSuperclass().getDeclaredField("adsController");
        controller.setAccessible(true);
        Field popup = AdsController.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(controller.get(fragment))).getMenu().performIdentifierAction(4, 0);
        CreateEventActivity wizard = Robolectric.buildActivity(CreateEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LoggedInStart.await(() -> wizard.viewPager.getCurrentItem() == 2);
        return (CreateEventDetailsFragment) wizard.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof CreateEventDetailsFragment).findFirst().get();
    }
}
