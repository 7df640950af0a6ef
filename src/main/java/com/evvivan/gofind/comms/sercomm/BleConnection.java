/*
 * Drives a Bluetooth LE link as a state machine. connect registers the bond receiver and enters
 * SEARCHING. Each setState runs runStep, which restarts that state's timeout and starts its work:
 * scan, GATT connect, bond or service discovery. GATT callbacks are posted to the main looper and
 * dropped there unless they belong to the current gatt. When a timeout fires, the decider either
 * reruns the step or close reports the error. Outgoing bytes queue in writes, and each completed
 * characteristic write sends the next chunk.
 */
package com.evvivan.gofind.comms.sercomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.MuppetConnectionHandler;
import com.evvivan.gofind.comms.sercomm.BleTimeoutDecider.BleState;

import java.util.Collections;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Bluetooth LE transport. Scans for the detector's service, connects its GATT, bonds when needed and
 * enables notifications on the data characteristic, with timeouts and retries from a
 * BleTimeoutDecider. All work runs on the main looper.
 */
public class BleConnection extends Connection<BluetoothDevice> {

    private static final String TAG = "evvivan_" + BleConnection.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("4a1d0001-7c2e-4b6f-9e3a-2d5c8f10b7e4");
    public static final UUID DATA_UUID = UUID.fromString("4a1d0002-7c2e-4b6f-9e3a-2d5c8f10b7e4");
    /**
     * The standard Client Characteristic Configuration descriptor, which is written to turn
     * notifications on.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final JDCommsManager commsManager;
    /**
     * Told of each state change, and asked on each timeout whether to rerun the state's step.
     */
    private final BleTimeoutDecider decider = new BleTimeoutDecider();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> writes = new LinkedList<>();
    /**
     * A single Runnable instance, so that removeCallbacks can cancel whichever timeout is pending.
     */
    private final Runnable timeout = this::onTimeout;

    private BleState state = BleState.DISCONNECTED;
    private BluetoothLeScanner scanner;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;
    /**
     * True while a characteristic write is outstanding; further chunks wait in writes until
     * onCharacteristicWrite.
     */
    private boolean writing;

    public BleConnection(Context context, JDCommsManager commsManager) {
        this.context = context;
        this.commsManager = commsManager;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Only the first result in SEARCHING is used; stopping the scan and leaving the state
            // ignores any later results.
            if (state == BleState.SEARCHING) {
                scanner.stopScan(this);
                device = result.getDevice();
                setState(BleState.CONNECTING);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.i(TAG, "scan failed " + errorCode);
            // A failed scan goes through the same retry-or-error path as a timeout.
            if (state == BleState.SEARCHING)
                onTimeout();
        }
    };

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Fires for bond changes of any device, and checkBond acts only in BONDING when this
            // device is bonded.
            checkBond();
        }
    };

    /**
     * GATT callbacks arrive on a binder thread; each is passed to the main looper and dropped there
     * when its gatt is no longer the current one.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> {
                // STATE_CONNECTED matters only in CONNECTING; it goes straight to enabling
                // notifications when the device is already bonded, otherwise to BONDING.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (state == BleState.CONNECTING)
                        setState(device.getBondState() == BluetoothDevice.BOND_BONDED ? BleState.ENABLING_NOTIFY : BleState.BONDING);
                } else if (state == BleState.CONNECTING) {
                    // A drop while connecting counts as a timeout, so the connection can be
                    // retried; a drop in any other state disconnects and reports it.
                    onTimeout();
                } else {
                    disconnect();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> {
                // Discovery results outside ENABLING_NOTIFY are ignored.
                if (state != BleState.ENABLING_NOTIFY)
                    return;
                BluetoothGattService service = g.getService(SERVICE_UUID);
                data = service == null ? null : service.getCharacteristic(DATA_UUID);
                // Without the characteristic the state's timeout retries discovery.
                if (data == null || !g.setCharacteristicNotification(data, true))
                    return;
                BluetoothGattDescriptor ccc = data.getDescriptor(CCC_UUID);
                if (ccc == null) {
                    // With no configuration descriptor, enabling notification locally is taken as
                    // enough.
                    onNotifyEnabled();
                } else {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(g, () -> {
                // A failed descriptor write leaves the state's timeout to retry discovery.
                if (state == BleState.ENABLING_NOTIFY && status == BluetoothGatt.GATT_SUCCESS)
                    onNotifyEnabled();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Each finished write, successful or not, releases the queue for the next chunk.
            post(g, BleConnection.this::writeNext);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            post(g, () -> received(value));
        }

        // Before API 33 the value comes on the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }
    };

    private void post(BluetoothGatt g, Runnable runnable) {
        handler.post(() -> {
            // gatt is compared on the main thread, and closeGatt nulls it, so callbacks from a
            // closed or replaced gatt are dropped.
            if (g == gatt)
                runnable.run();
        });
    }

    @Override
    public void connect() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // No state change happens and the bond receiver is not registered, so the error is the
        // only result.
        if (adapter == null || !adapter.isEnabled()) {
            Log.i(TAG, "Bluetooth is off or missing");
            getConnectionListener().onErrorReceived(null, new ConnectionError(ConnectionError.Error.BLE_DISABLED));
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        // Registered here and unregistered in close, which runs only after connect has entered a
        // state.
        context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        setState(BleState.SEARCHING);
    }

    /**
     * True while the link is up, including while the app is in the background.
     */
    @Override
    public boolean isConnected() {
        return state == BleState.CONNECTED || state == BleState.PAUSED;
    }

    @Override
    public void disconnect() {
        // Does nothing when already disconnected, so the listener hears of each disconnect once.
        if (state != BleState.DISCONNECTED) {
            close();
            getConnectionListener().onDeviceDisconnected(device);
        }
    }

    @Override
    public void onActivityResume() {
        // setState also restarts the timeout with the new state's duration; CONNECTED and PAUSED
        // start no other work.
        if (state == BleState.PAUSED)
            setState(BleState.CONNECTED);
    }

    @Override
    public void onActivityPause() {
        if (state == BleState.CONNECTED)
            setState(BleState.PAUSED);
    }

    /**
     * Queues the bytes; the data characteristic is written one chunk at a time, in order.
     */
    @Override
    public void send(byte[] rawBytes) {
        // Posted so the queue and the writing flag change only on the main looper, whichever
        // thread calls send.
        handler.post(() -> {
            writes.add(rawBytes);
            if (!writing)
                writeNext();
        });
    }

    private void writeNext() {
        // A chunk whose write is refused is dropped and the next one is tried. With no gatt or
        // characteristic, the queue waits. For example, with queue [a, b], a is accepted and b
        // waits for onCharacteristicWrite.
        writing = false;
        while (!writing && !writes.isEmpty() && gatt != null && data != null) {
            data.setValue(writes.poll());
            writing = gatt.writeCharacteristic(data);
        }
    }

    /**
     * Enters a state: tells the decider and the progress listener, then runs the state's step.
     */
    private void setState(BleState newState) {
        Log.i(TAG, "state " + newState);
        state = newState;
        decider.onStateChanged(newState);
        MuppetConnectionHandler.MuppetConnectionListener listener = commsManager.getMuppetConnectionListener();
        if (listener != null)
            listener.onProgressStateChanged(newState);
        runStep();
    }

    /**
     * Starts the current state's timeout and its work.
     */
    private void runStep() {
        // At most one timeout is pending; a state with a duration of 0 has none.
        handler.removeCallbacks(timeout);
        if (state.getTimeoutDuration() > 0)
            handler.postDelayed(timeout, state.getTimeoutDuration());

        switch (state) {
            case SEARCHING:
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
                scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
                break;
            case CONNECTING:
                // Any previous gatt is closed before a new one is opened, so its late callbacks
                // are dropped by post.
                closeGatt();
                gatt = device.connectGatt(context, false, gattCallback);
                break;
            case BONDING:
                device.createBond();
                // Checked right away as well as on the broadcast, which covers a device that is
                // bonded by the time createBond returns.
                checkBond();
                break;
            case ENABLING_NOTIFY:
                // The result arrives in onServicesDiscovered.
                gatt.discoverServices();
                break;
            default:
                break;
        }
    }

    private void checkBond() {
        if (state == BleState.BONDING && device.getBondState() == BluetoothDevice.BOND_BONDED)
            setState(BleState.ENABLING_NOTIFY);
    }

    private void onNotifyEnabled() {
        setState(BleState.CONNECTED);
        getConnectionListener().onDeviceConnected(device);
    }

    /**
     * The state's step runs again while the decider allows it; then the state's error is reported.
     */
    private void onTimeout() {
        if (decider.shouldRetry()) {
            // A retry reruns the same state's step with a fresh timeout, without entering a new
            // state.
            runStep();
            return;
        }
        // The message is read before close, because close switches the state to DISCONNECTED.
        String message = context.getString(state.getConnectionError());
        close();
        getConnectionListener().onErrorReceived(device, new ConnectionError(ConnectionError.Error.CONNECTION, message));
    }

    /**
     * Stops the scan, the timeout and the link, and enters DISCONNECTED.
     */
    private void close() {
        handler.removeCallbacks(timeout);
        // Only SEARCHING has a scan running.
        if (state == BleState.SEARCHING)
            scanner.stopScan(scanCallback);
        context.unregisterReceiver(bondReceiver);
        closeGatt();
        writes.clear();
        writing = false;
        setState(BleState.DISCONNECTED);
    }

    private void closeGatt() {
        if (gatt != null) {
            BluetoothGatt g = gatt;
            // gatt is nulled before disconnect and close, so callbacks from this gatt are dropped.
            gatt = null;
            g.disconnect();
            g.close();
        }
        data = null;
    }
}
