/*
 * Each test gets a fresh TestConnectionActivity connected to a DetectorStandIn that holds the
 * token "some-token". setUp blocks until the "Connected" toast appears, so no row is tapped before
 * the link is up. Rows are chosen by CommandId ordinal. An authentication row starts a screen for
 * a result; authenticate drives that screen, feeds its result back with receiveResult and reads
 * the outcome from the latest toast. tearDown disconnects the shared JDCommsManager before closing
 * the detector.
 */
package com.evvivan.gofind.test;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivan.gofind.AppHost;
import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.command.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import detector.DetectorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test connection screen against the detector stand-in: a row sends its frame and the reply
 * shows; each authentication screen it opens succeeds with the detector's token only.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /**
     * Both fields are rebuilt for every test in setUp.
     */
    private DetectorStandIn detector;
    private TestConnectionActivity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(AppHost.unpaidBilling());
        // The token given here is the one the authentication tests must type to succeed.
        detector = AppHost.startDetector("SERCOMM", "some-token");
        screen = Robolectric.buildActivity(TestConnectionActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("Connected"), 5000));
    }

    @After
    public void tearDown() {
        JDCommsManager.getManager().disconnect();
        detector.close();
    }

    /** The volume row sends TestCommands' SET (volume 0); the detector stores it and its INF shows. */
    @Test
    public void rowSendsItsFrameAndShowsTheReply() {
        click(CommandId.APP_VOLUME);
        // String.valueOf turns a missing toast into "null", so polling does not throw before the
        // reply arrives.
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Received\nINF APP_VOLUME"), 5000));
        assertEquals(0, detector.value(CommandId.APP_VOLUME.id)[0]);

        click(CommandId.DISCRIMINATION_MODE);
        // The stored mode is compared with its ordinal in Status.Discrimination.
        assertTrue(AppHost.idleUntil(() -> detector.value(CommandId.DISCRIMINATION_MODE.id)[0]
                == Status.Discrimination.NON_FERROUS.ordinal(), 5000));
    }

    @Test
    public void mobileAuthentication() {
        // The same row is used twice: first with the detector's token, then with a wrong one to
        // show that the check rejects it.
        assertEquals("Authentication SUCCESS", authenticate(CommandId.REQUEST_NONCE, TestMobileAuthenticationActivity.class, R.id.token, "some-token"));
        assertEquals("Authentication FAILED", authenticate(CommandId.REQUEST_NONCE, TestMobileAuthenticationActivity.class, R.id.token, "other-token"));
    }

    @Test
    public void legacyAuthentication() {
        assertEquals("Authentication SUCCESS", authenticate(CommandId.LEGACY_AUTHENTICATION, TestLegacyAuthenticationActivity.class, R.id.key, "some-token"));
        assertEquals("Authentication FAILED", authenticate(CommandId.LEGACY_AUTHENTICATION, TestLegacyAuthenticationActivity.class, R.id.key, "other-token"));
    }

    /**
     * Position and id both come from the enum ordinal, so list rows must follow CommandId's order;
     * no view is passed.
     */
    private void click(CommandId row) {
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, row.ordinal(), row.ordinal());
    }

    /**
     * Opens the row's authentication screen, types the key (and a publisher id where asked),
     * presses its button, hands its result back to the test screen; returns the toast shown.
     */
    private String authenticate(CommandId row, Class<? extends Activity> type, int keyField, String key) {
        click(row);
        // The screen starts the authenticator for a result; the request intent is kept so the
        // result can be matched back to it.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity auth = Robolectric.buildActivity(type, started.intent).setup().get();
        ((EditText) auth.findViewById(keyField)).setText(key);
        EditText publisherId = auth.findViewById(R.id.publisher_id);
        // Only some authentication screens have a publisher id field; on the others findViewById
        // returns null and this step is skipped.
        if (publisherId != null) {
            publisherId.setText("some-publisher");
        }
        auth.findViewById(R.id.authenticate_button).performClick();
        // Authentication goes to the detector and back, so the test allows up to 10 s for the
        // screen to finish.
        assertTrue(AppHost.idleUntil(auth::isFinishing, 10000));
        Intent result = shadowOf(auth).getResultIntent();
        // Robolectric does not deliver the result itself; passing it on is what makes the test
        // screen show the outcome toast.
        shadowOf(screen).receiveResult(started.intent, shadowOf(auth).getResultCode(), result);
        return ShadowToast.getTextOfLatestToast();
    }
}
