/*
 * Creates an event, two cut clips and a highlight made from them, then logs in through the UI and
 * opens the third page of the feed pager. There it waits for the event name and the highlight
 * label, then taps the first highlight. It builds EventActivity from the recorded intent and gives
 * its player a surface by hand. The player's texts must then show the combined length.
 */
package com.syvonex.player.ui.clips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.squareup.picasso.PicassoProvider;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.HighlightFromClips;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import eventui.PersonalHighlightsFragment;
import highlight.usecase.CreateHighlightFromClips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;
import start.AppStart;

/** The club feed's personal highlights tab: a highlight made from two clips is listed under its event; a tap plays it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHighlightsTest {
    /**
     * Started before and stopped after each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
        // the device creates the providers the manifest names when the app starts; Robolectric leaves Picasso's out
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvonex.player.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFinishedHighlightIsListedAndPlays() throws Exception {
        // Entered through ClubsTestSteps before the data below is created; the same credentials
        // log in when the activity starts.
        ClubsTestSteps.enter(null, "admin@riverside.test", "admin-pass-1");
        // -7_200_000L is two hours in milliseconds; the tab is later expected to list "Match 0".
        LoggedInStart.createEvents("Match ", 1, -7_200_000L);
        // List.of keeps Save before Goal as the highlight's clip order.
        List<String> clips = List.of(MyClipsTest.cutClip(server, "Save"), MyClipsTest.cutClip(server, "Goal"));
        // The highlight is made through the CreateHighlightFromClips use case rather than through
        // the screens.
        LoggedInStart.run(new CreateHighlightFromClips(new HighlightFromClips("Best of", false, clips, "highlightFromClips", "cloud"),
                Schedulers.io(), Schedulers.immediate(), MyClipsTest.clipsApi()));

        NavigationActivity activity = (NavigationActivity) ClubsTestSteps.logInAndStart("admin@riverside.test", "admin-pass-1");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Index 2 is the third page; false switches to it without a scroll animation.
        pager.setCurrentItem(2, false);
        LoggedInStart.await(() -> ((FeedPagerAdapter) pager.getAdapter()).getFragment(2) instanceof PersonalHighlightsFragment);
        View tab = ((FeedPagerAdapter) pager.getAdapter()).getFragment(2).getView();
        // The tab must show both the event's name and the "Player Highlight" label before a row is
        // tapped.
        LoggedInStart.await(() -> AppStart.texts(tab, new ArrayList<>()).containsAll(List.of("Match 0", "Player Highlight")));

        ((RecyclerView) tab.findViewById(R.id.horizontal_list)).getChildAt(0).performClick();
        // The tap's started activity is only recorded, hence the build from its intent below.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, opened).setup().get();
        // The player fragment is found by its LOG_TAG tag.
        View player = screen.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG).getView();
        TextureView texture = ((SyvonexPlayer) player.findViewById(R.id.player)).getTextureView();
        // SurfaceTexture(0) gives the TextureView a texture, and the listener call below reports
        // it as available by hand, so the player is given a surface to render to.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        // the highlight's own stream plays: the two clips' 20 s each
        LoggedInStart.await(() -> AppStart.texts(player, new ArrayList<>()).contains("00:40")
                && !AppStart.texts(player, new ArrayList<>()).contains("00:00"));
    }
}
