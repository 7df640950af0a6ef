/*
 * Base for settings screens whose setting rows should work only while the detector is connected.
 * It registers for connection events but does not start a connection itself. It re-evaluates on
 * every resume, connect and disconnect event, and enables or disables each tracked TextView to
 * match comms.isConnected().
 */
package com.evvivan.gofind.base;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityForSettingList extends BaseActivityWithDetectorConnection implements View.OnClickListener {

    /**
     * Each TextView in this list is enabled only while comms reports a connection.
     */
    private List<TextView> settings = new ArrayList<TextView>();

    @Override
    protected boolean doConnect() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableDisableSettings();
    }

    @Override
    public void onDeviceConnected(Object d) {
        super.onDeviceConnected(d);
        enableDisableSettings();
    }

    @Override
    public void onDeviceDisconnected(Object d) {
        super.onDeviceDisconnected(d);
        enableDisableSettings();
    }

    private void enableDisableSettings() {
        // Posting runs the update on the handler created with the activity. comms.isConnected() is
        // read when the runnable runs, not when the event arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TextView textView : settings) {
                    textView.setEnabled(comms.isConnected());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
