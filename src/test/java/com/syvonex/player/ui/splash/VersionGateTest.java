package com.syvonex.player.ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import start.AppStart;

/** The start asks the backend whether the app's API version is supported; an unsupported one shows the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {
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
    public void unsupportedApiVersionShowsTheRequiredUpdateDialog() throws Exception {
        String version = SyvonexApplication.getInstance().getCommonFactory().getApiHelper().getApiVersionString();
        server.setApiVersion(version, false, true);
        Activity screen = AppStart.launch(2);
        // launch(2) can return before the version answer arrives, so the test waits for the dialog
        // instead of checking at once.
        StartFlow.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = AppStart.texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The texts list goes into the failure message, so a failing run shows what the dialog did
        // show.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.app_update_required_title)));
        // Without a "later" button the update can't be put off.
        assertFalse(texts.contains(screen.getString(R.string.app_update_later_button)));
    }
}
