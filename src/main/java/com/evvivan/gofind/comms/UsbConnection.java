/*
 * Wraps USB access for a detector, holding an Android Context from which the system UsbManager is
 * fetched lazily and cached. The connection methods carry no behaviour: connect, disconnect and
 * send do nothing, and isConnected always reports false. The activity pause and resume hooks throw
 * IllegalStateException.
 */
package com.evvivan.gofind.comms;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class UsbConnection extends Connection<UsbDevice> {

	private static final String TAG = UsbConnection.class.getSimpleName();

	private static final String ACTION_USB_PERMISSION = "com.evvivan.droidspleen.USB_PERMISSION";

	private static final int EVVIVAN_VENDOR_ID = 7278;
	private static final int TIMEOUT = 2000;

	private final Context context;

	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private ConnectionListener<UsbDevice> listener;
	private UsbInterface usbInterface;
	private UsbEndpoint usbOutput;
	private UsbEndpoint usbInput;
	private UsbDeviceConnection usbConnection;

	public UsbConnection(Context context) {
		this.context = context;
	}

	/**
	 * A null result from getSystemService is not cached, so the lookup repeats on the next call.
	 */
	private UsbManager getUsbManager() {

		if (usbManager == null) {
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		}

		return usbManager;
	}

	private void searchForUsbDevice() {

		UsbManager manager = getUsbManager();

		if (manager != null) {

			// getDeviceList is keyed by device name; only its values are walked.
			HashMap<String, UsbDevice> devices = manager.getDeviceList();

			for (UsbDevice device : devices.values()) {
			}
		}
	}
	@Override
	public void connect() {

	}

	@Override
	public void disconnect() {

	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void send(byte[] rawBytes) {

	}

	@Override
	public void onActivityPause() {
		throw new IllegalStateException("method: onActivityPause() is not implemented");
	}

	@Override
	public void onActivityResume() {
		throw new IllegalStateException("method: onActivityResume() is not implemented");
	}
}
