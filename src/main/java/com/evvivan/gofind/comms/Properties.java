/*
 * Loads key-value settings once, in a static initializer, from assets/config.properties found
 * through the application class loader, and logs every loaded pair. Any IOException, including a
 * missing file, discards whatever was loaded and installs built-in defaults instead. The getters
 * parse the shared table on each call. Values changed through setProperty are therefore seen by
 * every later caller, such as the connection and stream handler factories.
 */
package com.evvivan.gofind.comms;

import android.util.Log;

import com.evvivan.gofind.EvvivanApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;

public class Properties {

	private static final String TAG = Properties.class.getSimpleName();

	public static final String CONNECTION = "connection";
	public static final String FRAME = "frame";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String BUFFER_SIZE = "detectionBufferSize";
	public static final String BUFFER_THRESHOLD = "detectionBufferThreshold";

	private static java.util.Properties properties = new java.util.Properties();

	static {

		try {

			InputStream is = EvvivanApplication.class.getClassLoader().getResourceAsStream("assets/config.properties");
			if (is == null) {
				throw new IOException("assets/config.properties not found");
			}
			properties.load(is);

			Enumeration<Object> keys = properties.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				Log.i(TAG, String.format(">>>>>>>>>>>>>>>>>>>>>>>>Key: %s, Value: %s", key, properties.get(key)));
			}

		} catch (IOException ioe) {

			Log.e(TAG, "Error loading properties, using defaults");

			// Clearing first keeps keys from a partly read file from mixing with the defaults.
			properties.clear();

			properties.put(CONNECTION, Connection.BLUETOOTH.name());
			properties.put(FRAME, FrameStructure.SERCOMM.name());
			properties.put(HOST, 0);
			properties.put(PORT, -1);
			properties.put(BUFFER_SIZE, 1);
			properties.put(BUFFER_THRESHOLD, 1);
		}
	}

	public enum Connection {
		USB,
		BLUETOOTH,
		TCP
	}

	public enum FrameStructure {
		SERCOMM,
		MUPPET
	}

	public static Connection getConnection () {
		// Upper-casing with a fixed locale lets the file say tcp or Tcp while keeping case mapping
		// independent of the device locale. A name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		return Connection.valueOf(properties.get(CONNECTION).toString().toUpperCase(Locale.ENGLISH));
	}

	public static FrameStructure getFrame () {
		return FrameStructure.valueOf(properties.get(FRAME).toString().toUpperCase(Locale.ENGLISH));
	}

	public static String getHost (){
		Log.i(TAG, "GetHost: " + properties.getProperty(HOST));
		return properties.getProperty(HOST);
	}

	public static int getBufferSize () {
		// A missing key yields 0. A stored "4" gives 4, and a non-numeric value throws
		// NumberFormatException.
		return properties.containsKey(BUFFER_SIZE) ? Integer.valueOf(properties.get(BUFFER_SIZE).toString()) : 0;
	}

	public static float getBufferThreshold () {
		return properties.containsKey(BUFFER_THRESHOLD) ? Float.valueOf(properties.get(BUFFER_THRESHOLD).toString()) : 0;
	}

	public static int getPort(){
		// A missing key yields -1, the same port value the defaults install.
		return properties.containsKey(PORT) ? Integer.valueOf(properties.get(PORT).toString()) : -1;
	}

	public static void setProperty(String property, String value){
		Log.i(TAG, String.format("setting property:%s, value:%s", property, value));
		properties.put(property, value);
	}
}
