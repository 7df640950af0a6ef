/*
 * Drives the app's Bluetooth LE link end to end on Robolectric's Bluetooth shadows. setUp selects
 * the BLUETOOTH connection and SERCOMM framing, then fetches the shadowed adapter and remote
 * device. Each test enables the adapter and answers the app's scan with findDetector, which yields
 * the GATT the app opened; serveDetector can then route that GATT's data characteristic to a
 * DetectorStandIn. One test follows Home through initialisation, pausing and a disconnect from the
 * detector side; the other checks the errors reported when Bluetooth is off and when a connect is
 * never answered. tearDown disconnects the shared JDCommsManager so no link outlives a test.
 */
package com.evvivan.gofind.comms.sercomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.evvivan.gofind.AppHost;
import com.evvivan.gofind.EvvivanApplication;
import com.evvivan.gofind.Home;
import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.Properties;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.MuppetConnectionHandler;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.mnetgroup.android.ui.view.PullDownControlPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import detector.DetectorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE link under Robolectric's Bluetooth shadows, with the detector stand-in answering what the
 * app writes to the data characteristic through notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {

    /**
     * getRemoteDevice and notifyConnection/notifyDisconnection all take this same address, so the
     * shadow's connection callbacks reach the device the app connected to.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Key passed to detector.value in the volume check; the first byte of the returned value
     * indexes Status.Volume.values() to build the label the volume button should show.
     */
    private static final int APP_VOLUME = 0x22;

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        AppHost.prepare(AppHost.unpaidBilling());
        // These two properties pick the BLE transport and SERCOMM framing; setUp sets them before
        // any activity or connect call in a test runs.
        Properties.setProperty(Properties.CONNECTION, "BLUETOOTH");
        Properties.setProperty(Properties.FRAME, "SERCOMM");
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
    }

    @After
    public void tearDown() {
        // JDCommsManager.getManager() returns a manager that the tests share, so the link is
        // dropped here so that the next test starts unconnected.
        JDCommsManager.getManager().disconnect();
    }

    @Test
    public void homePanelInitialisesOverBleAndShowsALostLink() {
        shadowOf(adapter).setEnabled(true);
        // With an enabled adapter and a created bond the app goes straight into scanning when Home
        // starts.
        shadowOf(device).setCreatedBond(true);
        DetectorStandIn detector = new DetectorStandIn("SERCOMM", null);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();

        BluetoothGatt gatt = findDetector();
        // The detector's service is registered before the connection is reported, so the services
        // the app discovers after connecting include it.
        serveDetector(gatt, detector);
        shadowOf(gatt).notifyConnection(ADDRESS);

        // Polls the application state with a limit of 10000 while idling, because initialisation
        // takes several notification round trips through the main looper.
        assertTrue(AppHost.idleUntil(() -> ((EvvivanApplication) app).isConnectedToDetectorAndPanelShowing(), 10000));
        Button volume = home.findViewById(R.id.control_panel).findViewWithTag(PullDownControlPanel.PanelButton.VOLUME_UP);
        assertEquals("VOLUME_UP: " + Status.Volume.values()[detector.value(APP_VOLUME)[0]], volume.getText().toString());

        // A window over Home pauses it without stopping it; once Home stops, the link is paused and
        // stays up; lost by the detector, Home shows it.
        controller.pause().resume().pause().stop();
        // Runs the work posted by the lifecycle calls before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BleTimeoutDecider.BleState.PAUSED.toString(), ((TextView) home.findViewById(R.id.status_text)).getText().toString());
        assertTrue(JDCommsManager.getManager().isConnected());
        // The detector side drops the link; the app must mark itself disconnected and show the
        // disconnected string.
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JDCommsManager.getManager().isConnected());
        assertEquals(app.getString(R.string.detector_disconnected),
                ((TextView) home.findViewById(R.id.status_text)).getText().toString());
        controller.destroy();
    }

    @Test
    public void bluetoothOffAndUnansweredConnectReportErrors() {
        // Records events in arrival order: states as enum values, connects and disconnects as
        // strings, errors as "error: message".
        List<Object> seen = new ArrayList<>();
        JDCommsManager.getManager().addConnectionListener(new MuppetConnectionHandler.MuppetConnectionListener<BleTimeoutDecider.BleState>() {
            public void onProgressStateChanged(BleTimeoutDecider.BleState state) { seen.add(state); }
            public void onDeviceConnected(Object d) { seen.add("connected"); }
            public void onDeviceDisconnected(Object d) { seen.add("disconnected"); }
            public void onErrorReceived(Object d, ConnectionError e) { seen.add(e.error + ": " + e); }
        });

        JDCommsManager.getManager().connect();
        // The adapter has not been enabled yet, so connect reports only BLE_DISABLED and no
        // progress state.
        assertEquals(Arrays.asList("BLE_DISABLED: BLE_DISABLED"), seen);

        // CONNECTING is never answered: the first attempt and its 3 retries time out.
        seen.clear();
        shadowOf(adapter).setEnabled(true);
        JDCommsManager.getManager().connect();
        // Answering the scan lets the app reach CONNECTING, but no connection is ever notified.
        findDetector();
        // Advances the main looper by 21 seconds so that every pending connect timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(Arrays.asList(BleTimeoutDecider.BleState.SEARCHING, BleTimeoutDecider.BleState.CONNECTING,
                BleTimeoutDecider.BleState.DISCONNECTED,
                "CONNECTION: " + app.getString(R.string.connection_error_connecting)), seen);
        // Four GATTs, one for the first attempt and one for each retry; the last must end up
        // closed.
        assertEquals(4, shadowOf(device).getBluetoothGatts().size());
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(3)).isClosed());
    }

    /**
     * Lets the posted connect run, answers the scan with the detector and returns the GATT it opens.
     */
    private BluetoothGatt findDetector() {
        // Runs the posted connect so the scan callback is registered before results are fed to it.
        shadowOf(Looper.getMainLooper()).idle();
        // A result for the detector device with RSSI -50, no scan record and timestamp 0.
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        // The first GATT the device opened is the one the scan result led to.
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /**
     * Gives the GATT the detector's service; what the app writes goes to the stand-in, whose frames
     * come back as notifications on the main looper.
     */
    private void serveDetector(BluetoothGatt gatt, DetectorStandIn detector) {
        // One-element array so the anonymous characteristic can reach a link that is only assigned
        // after the characteristic exists.
        DetectorStandIn.Link[] link = new DetectorStandIn.Link[1];
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(BleConnection.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                link[0].receive(value);
                return super.setValue(value);
            }
        };
        // The client characteristic configuration descriptor is needed for the app's write that
        // enables notifications.
        data.addDescriptor(new BluetoothGattDescriptor(BleConnection.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(BleConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        // Without this the shadow refuses setCharacteristicNotification on this characteristic.
        shadowOf(gatt).allowCharacteristicNotification(data);
        Handler main = new Handler(Looper.getMainLooper());
        // Frames are posted to the main looper rather than delivered inside the write, so replies
        // arrive as notifications only when the looper idles, as they would over the air.
        link[0] = detector.attach(frame -> main.post(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, frame)));
    }
}
