package com.evvivan.gofind;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.muppet.BufferedTcpConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.evvivan.gofind.dialog.NewFindDialog;
import com.evvivan.gofind.finds.Coin;
import com.evvivan.gofind.finds.LastFind;
import com.evvivan.gofind.finds.OtherFind;
import com.evvivan.gofind.finds.PastFinds;
import com.evvivan.gofind.settings.ChangeRegion;
import com.mnetgroup.android.ui.view.PullDownControlPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import detector.DetectorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start flow and the jobs Home joins: the detector's panel, live detections and new finds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private DetectorStandIn detector;
    /**
     * Kept as a controller, not just the activity, so a test can drive the same Home through
     * pause, stop, start and resume.
     */
    private ActivityController<Home> home;

    @After
    public void tearDown() {
        JDCommsManager.getManager().disconnect();
        if (detector != null) {
            detector.close();
        }
    }

    private static EvvivanApplication app() {
        return (EvvivanApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file the tests read and write the region and popup keys in; mode 0 is
     * private to the app.
     */
    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Evvivan-mobile", 0);
    }

    /**
     * Opens Home against a fresh detector stand-in and waits until its panel shows.
     */
    private Home startHome(String framing, android.os.IBinder billing) throws Exception {
        // prepare must come first: it clears the comms and database singletons that
        // startDetector's connection properties and the new Home would otherwise meet in their old
        // state.
        AppHost.prepare(billing);
        detector = AppHost.startDetector(framing, null);
        home = Robolectric.buildActivity(Home.class).setup();
        // Ten seconds covers the TCP connect and the panel's first exchange; the test fails here
        // if Home never gets that far.
        assertTrue(AppHost.idleUntil(() -> app().isConnectedToDetectorAndPanelShowing(), 10000));
        return home.get();
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Panel buttons carry their PanelButton value as the view tag, so the lookup is by tag rather
     * than by id.
     */
    private static Button panelButton(Home home, PullDownControlPanel.PanelButton button) {
        return (Button) home.findViewById(R.id.control_panel).findViewWithTag(button);
    }

    @Test
    public void firstStartAsksForTheRegionThenOpensHomeAndLaterStartsGoStraightHome() {
        AppHost.prepare(AppHost.unpaidBilling());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the splash timer up to three seconds to start the region picker.
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null, 3000);
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ChangeRegion.class.getName(), picker.getComponent().getClassName());

        ChangeRegion changeRegion = Robolectric.buildActivity(ChangeRegion.class, picker).setup().get();
        ((android.view.ViewGroup) changeRegion.findViewById(R.id.region_options_container)).getChildAt(1).performClick();
        // The row at index 1 is the one that stores "US" as the region.
        assertEquals("US", preferences().getString("evvivan_settings.application.region", null));
        // Feeds the picker's result back to the splash, which then starts Home.
        shadowOf(splash).receiveResult(picker, shadowOf(changeRegion).getResultCode(), shadowOf(changeRegion).getResultIntent());
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded starts so the next check sees only what the second splash starts.
        shadowOf(splash).clearNextStartedActivities();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 3000);
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // With a region now stored, the second splash goes straight to Home and finishes itself.
        assertTrue(again.isFinishing());
    }

    @Test
    public void panelShowsTheDetectorsValuesAndItsButtonsChangeThemInBothFramings() throws Exception {
        for (String framing : new String[]{"SERCOMM", "MUPPET"}) {
            Home home = startHome(framing, AppHost.unpaidBilling());
            int volume = detector.value(CommandId.APP_VOLUME.id)[0];
            String shown = panelButton(home, PullDownControlPanel.PanelButton.VOLUME_UP).getText().toString();
            assertTrue(framing + " " + shown, shown.endsWith(com.evvivan.gofind.comms.muppet.command.Status.Volume.values()[volume].name()));

            panelButton(home, PullDownControlPanel.PanelButton.VOLUME_DOWN).performClick();
            assertTrue(AppHost.idleUntil(() -> detector.value(CommandId.APP_VOLUME.id)[0] == volume - 1, 5000));
            String lower = com.evvivan.gofind.comms.muppet.command.Status.Volume.values()[volume - 1].name();
            assertTrue(AppHost.idleUntil(() -> panelButton(home, PullDownControlPanel.PanelButton.VOLUME_UP).getText().toString().endsWith(lower), 5000));

            // Home leaves the screen and comes back: the link stays and still carries the buttons.
            this.home.pause().stop().start().resume();
            panelButton(home, PullDownControlPanel.PanelButton.VOLUME_UP).performClick();
            assertTrue(AppHost.idleUntil(() -> detector.value(CommandId.APP_VOLUME.id)[0] == volume, 5000));

            detector.close();
            String disconnected = home.getString(R.string.detector_disconnected);
            assertTrue(framing, AppHost.idleUntil(() -> text(home, R.id.status_text).equals(disconnected)
                    && !JDCommsManager.getManager().isConnected(), 5000));
            tearDown();
        }
    }

    @Test
    public void liveDetectionOfAnAustralianCoinShowsItAndOpensTheDialogUnlessThePopupTimeIsZero() throws Exception {
        // The region is AU, so the detection below reads as an Australian coin.
        preferences().edit().putString("evvivan_settings.application.region", "AU").commit();
        Home home = startHome("SERCOMM", AppHost.unpaidBilling());
        String tenCent = home.getString(Coin.AU_TEN_CENT.description);

        // The first argument is the tick and the last the depth; these values read as the ten-cent
        // coin, opening the new-find dialog.
        detector.sendLiveDetection(1, 6225, 40, 1, 0, 1, 2);
        assertTrue(AppHost.idleUntil(() -> text(home, R.id.target_text).contains(tenCent), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewFindDialog && dialog.isShowing());
        dialog.dismiss();

        // A popup duration of 0 keeps later detections from opening a dialog.
        preferences().edit().putInt("evvivan.settings.coin_id.popup_duration", 0).commit();
        // The same coin found deeper is a new detection.
        detector.sendLiveDetection(2, 6225, 40, 1, 0, 1, 3);
        // Only the depth changes, from 2 to 3, and Home shows it as a Deep coin target.
        assertTrue(AppHost.idleUntil(() -> text(home, R.id.target_text).startsWith("Coins " + Status.TargetDepth.Deep), 5000));
        // Tick 3 never comes: one frame lost.
        detector.sendLiveDetection(4, 4400, 40, 2, 0, 1, 1);
        // Jumping from tick 2 to tick 4 skips one frame; these values read as the fifty-cent coin.
        assertTrue(AppHost.idleUntil(() -> text(home, R.id.target_text).contains(home.getString(Coin.AU_FIFTY_CENT.description)), 5000));
        // The latest dialog is still the dismissed first one, so the zero duration opened none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The gap between ticks 2 and 4 is counted as exactly one lost packet.
        assertEquals(1, ((PanelCommandHandler) ReflectionHelpers.getField(home, "panelCommandHandler")).getLostPackets());
    }

    @Test
    public void reconnectingKeepsTheNewLinkAndListenersThatLeaveLetTheOthersHear() throws Exception {
        startHome("SERCOMM", AppHost.unpaidBilling());
        JDCommsManager comms = JDCommsManager.getManager();
        // Written from the listeners' callbacks and read by the polling loop, so it is a
        // copy-on-write list.
        List<Object> heard = new CopyOnWriteArrayList<>();
        Connection.ConnectionListener<Object> first = leaver(comms, heard), second = leaver(comms, heard);
        comms.addConnectionListener(first);
        comms.addConnectionListener(second);
        // Connecting while connected replaces the link; both hear the new link, though each leaves.
        comms.connect();
        // Two entries mean both listeners heard the new link, even though the first removed itself
        // mid-dispatch.
        assertTrue(AppHost.idleUntil(() -> heard.size() == 2, 5000));
        // The replaced link's late end report leaves the new link in place.
        comms.onDeviceDisconnected(null);
        // A null end report arriving after the new link is up must not tear that link down.
        assertTrue(comms.isConnected());

        // With the detector gone, both hear the error, though each leaves.
        comms.addConnectionListener(first);
        comms.addConnectionListener(second);
        detector.close();
        comms.connect();
        // With nothing listening on the port, the connect fails and each of the two re-added
        // listeners records the error, giving four entries.
        assertTrue(AppHost.idleUntil(() -> heard.size() == 4, 5000));

        // A link not connected drops what is sent.
        new BufferedTcpConnection().send(new byte[]{0x10, 0x02});
    }

    /**
     * A connection listener that notes each connect and error in heard and then leaves.
     */
    private static Connection.ConnectionListener<Object> leaver(JDCommsManager comms, List<Object> heard) {
        // Each listener removes itself from inside its own callback, so dispatch has to go on past
        // a removal.
        return new Connection.ConnectionListener<Object>() {
            public void onDeviceConnected(Object d) { heard.add(d); comms.removeConnectionListener(this); }
            public void onDeviceDisconnected(Object d) { }
            public void onErrorReceived(Object d, ConnectionError e) { heard.add(e); comms.removeConnectionListener(this); }
        };
    }

    @Test
    public void proUsersCoinsButtonRecordsTheCoinAsAFindThatPastFindsLists() throws Exception {
        preferences().edit().putString("evvivan_settings.application.region", "AU").commit();
        // The paid binder owns the PRO upgrade, which enables the found-coin button in the dialog.
        Home home = startHome("SERCOMM", AppHost.paidBilling());
        // Waits for the app to read the purchase list and mark the user as PRO.
        assertTrue(AppHost.idleUntil(() -> app().isPro(), 5000));
        String tenCent = home.getString(Coin.AU_TEN_CENT.description);

        detector.sendLiveDetection(1, 6225, 40, 1, 0, 1, 2);
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewFindDialog, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.found_coin_button).performClick();

        // The found-coin button starts OtherFind, carrying the detected coin as a LastFind extra.
        Intent otherFindIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherFind.class.getName(), otherFindIntent.getComponent().getClassName());
        LastFind find = (LastFind) otherFindIntent.getSerializableExtra("evvivan.find.data.serializable");
        assertEquals(tenCent, find.getDescription());

        OtherFind otherFind = Robolectric.buildActivity(OtherFind.class, otherFindIntent).setup().get();
        // Finishing OtherFind stores the find, which a newly built PastFinds must then list as its
        // single row.
        otherFind.findViewById(R.id.finish).performClick();

        PastFinds pastFinds = Robolectric.buildActivity(PastFinds.class).setup().get();
        ListView list = pastFinds.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getItem(0));
    }
}
