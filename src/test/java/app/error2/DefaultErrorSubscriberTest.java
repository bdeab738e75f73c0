/*
 * Each test calls DefaultErrorSubscriber.onError directly with a built throwable. Messages that
 * reach the ErrorView collect in shown, and ErrorEvents posted on the default EventBus collect in
 * posted. The subscriber uses the exception processor from the running application's
 * CommonFactory. Only the 401 test registers on the bus; the 401 and 410 tests also set up an
 * activity, because their outcome is a finished screen or a dialog rather than view text.
 */
package app.error2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.StartActivity;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.control.ErrorView;
import errorhandling.ErrorEvent;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * How the presenters' error subscriber, with the app's exception processor, handles HTTP errors:
 * 401 ends the session, 410 asks for an update, other codes show the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultErrorSubscriberTest {

    /**
     * Messages are kept in arrival order because the assertions compare whole lists.
     */
    private final List<String> shown = new ArrayList<>();
    private final List<ErrorEvent> posted = new ArrayList<>();
    /**
     * The view is a method reference that appends each message it is asked to show.
     */
    private final ErrorView view = shown::add;

    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        posted.add(event);
    }

    private void failWith(int code, String body, boolean showAnyway) {
        // Builds a Retrofit error response with the given status code and a JSON-typed body,
        // wrapped as an HttpException.
        failWith(new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body))), showAnyway);
    }

    private void failWith(Throwable error, boolean showAnyway) {
        // A new subscriber is made on every call, yet the repeat test below still sees the second
        // identical error suppressed. Repeat suppression therefore outlasts any single subscriber
        // instance.
        new DefaultErrorSubscriber<Object>(view, "Test",
                SyvonexApplication.getInstance().getCommonFactory().getExceptionProcessor(), showAnyway).onError(error);
    }

    @Test
    public void unauthorizedEndsTheSessionAndRestartsAtTheLoginScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Unregistering in finally keeps this test object off the default bus even if onError
        // throws.
        EventBus.getDefault().register(this);
        try {
            failWith(401, "{}", true);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The 401 produces the bad-token text as an event and nothing on the view.
        assertEquals(screen.getString(R.string.error_unsuccessful_login_bad_token), posted.get(0).getMessage());
        assertTrue(shown.isEmpty());
        // The logout runs on its own thread and finishes the screen on the main thread.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        // After the screen finishes, the next activity started from it is the start screen.
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goneShowsTheUpdateDialogThatCannotBeDismissedAndNothingOnTheView() {
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        failWith(410, "{}", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable means back or an outside touch cannot dismiss the update dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shown.isEmpty());
    }

    @Test
    public void otherCodesShowTheServersMessageOrTheStatusMessage() {
        // The message comes from errors[0].details in the first body and from
        // errors[0].schemaErrors[0].message in the second. The third body is not JSON, so it falls
        // back to the response's status message, which for Response.error is "Response.error()".
        failWith(404, "{\"errors\":[{\"status\":\"404\",\"details\":\"No club club-9\"}]}", false);
        failWith(422, "{\"errors\":[{\"schemaErrors\":[{\"message\":\"name is required\"}]}]}", false);
        failWith(500, "not json", false);
        assertEquals(Arrays.asList("No club club-9", "name is required", "Response.error()"), shown);
    }

    @Test
    public void failuresWithoutAResponseShowTheNetworkOrTheGenericMessage() {
        // An unknown host maps to the network-unavailable text; any other exception maps to the
        // generic application error text.
        failWith(new UnknownHostException("127.0.0.1"), false);
        failWith(new IllegalStateException("broken"), false);
        SyvonexApplication app = SyvonexApplication.getInstance();
        assertEquals(Arrays.asList(app.getString(R.string.error_network_not_available_message),
                app.getString(R.string.application_error)), shown);
    }

    @Test
    public void aRepeatedErrorIsShownOnceUnlessShownAnyway() {
        // The same body is sent twice with showAnyway false and shows once. A third send with
        // showAnyway true is shown again.
        String body = "{\"errors\":[{\"details\":\"No club club-9\"}]}";
        failWith(404, body, false);
        failWith(404, body, false);
        assertEquals(1, shown.size());
        failWith(404, body, true);
        assertEquals(2, shown.size());
    }
}
