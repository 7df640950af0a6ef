/*
 * Runs the detector's main screen. Connection and detector callbacks arrive on other threads and
 * are posted to the main thread before they touch views or shared state. After the device
 * connects, the panel command handler is initialised and reports the detector model through
 * initialised. From then on, updateCommand, updateLeds and updateTarget refresh the panel, LED,
 * battery and target views from that model. A detection with a target other than None plays a
 * sound and opens a timed new-find dialog, whose buttons open OtherFind with a LastFind or share
 * the target text. The Play Store check updates the dialog's pro flag, and model, lastCoins and
 * newFindDialog carry state between these callbacks.
 */
package com.evvivan.gofind;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.base.PlayStoreConnectionListener;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.MuppetConnectionHandler;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;
import com.evvivan.gofind.comms.muppet.command.BacklightModeFrame;
import com.evvivan.gofind.comms.muppet.command.BatteryLevelFrame;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.evvivan.gofind.constants.Constants;
import com.evvivan.gofind.dialog.NewFindDialog;
import com.evvivan.gofind.finds.Coin;
import com.evvivan.gofind.finds.LastFind;
import com.evvivan.gofind.finds.OtherFind;
import com.evvivan.gofind.finds.PastFinds;
import com.evvivan.gofind.settings.CoinIdSettings;
import com.evvivan.gofind.settings.LedBacklightControls;
import com.evvivan.gofind.settings.Settings;
import com.mnetgroup.android.ui.view.PullDownControlPanel;

import java.util.ArrayList;

/**
 * Main screen: connects to the detector, shows its panel and live detections, and opens the finds
 * and settings screens.
 */
public class Home extends BaseActivityWithDetectorConnection implements PanelCommandHandler.PanelUpdateListener,
        MuppetConnectionHandler.MuppetConnectionListener<MuppetConnectionHandler.ConnectionState>,
        PlayStoreConnectionListener, PullDownControlPanel.OnPanelButtonListener,
        NewFindDialog.NewFindDialogListener, View.OnClickListener {

    private static final String TAG = "evvivan_" + Home.class.getSimpleName();

    private PanelCommandHandler panelCommandHandler;
    /**
     * Stays null until the initialised callback, so showPanel and updateLeds do nothing before the
     * detector is set up.
     */
    private PanelCommandHandler.DetectorModel model;
    private PullDownControlPanel panel;
    private TextView statusText;
    private TextView targetText;
    private TextView ledsText;
    private TextView batteryText;
    private ImageView targetImage;
    private NewFindDialog newFindDialog;
    /**
     * Holds the coins of the latest detection and starts empty, so the dialog icon and the coin
     * description are skipped until a detection with coins arrives.
     */
    private ArrayList<Coin> lastCoins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setCustomTitle(R.string.home_title);

        panel = (PullDownControlPanel) findViewById(R.id.control_panel);
        panel.setOnPanelButtonListener(this);
        statusText = (TextView) findViewById(R.id.status_text);
        targetText = (TextView) findViewById(R.id.target_text);
        ledsText = (TextView) findViewById(R.id.leds_text);
        batteryText = (TextView) findViewById(R.id.battery_text);
        targetImage = (ImageView) findViewById(R.id.target_image);
        findViewById(R.id.past_finds_button).setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);

        // Created before any connection exists, and initialised only once onDeviceConnected fires.
        panelCommandHandler = new PanelCommandHandler(this);
        setPlayStoreConnectionListener(this);
        setUpAudioPlayers();
    }

    @Override
    protected boolean isMusicPlayerListener() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The command handler is destroyed and this activity stops listening before the link is
        // dropped, so the disconnect is not reported back into a destroyed screen.
        panelCommandHandler.destroy();
        comms.removeConnectionListener(this);
        comms.disconnect();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.past_finds_button) {
            startActivity(new Intent(this, PastFinds.class));
        } else if (v.getId() == R.id.settings_button) {
            startActivity(new Intent(this, Settings.class));
        }
    }

    @Override
    public void onPanelButtonPressed(PullDownControlPanel.PanelButton button) {
        // Presses go straight to the command handler; the panel's displayed values change only
        // when the handler reports back through initialised or updateCommand.
        panelCommandHandler.handleInput(button);
    }

    /**
     * Runs the given work on the main thread; the detector's callbacks arrive on the connection's
     * thread.
     */
    private void onMainThread(Runnable runnable) {
        // Posted runnables run on the main thread in the order they were posted, so the view
        // updates keep the order of the detector's messages.
        handler.post(runnable);
    }

    private void showStatus(final String status) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    @Override
    public void onDeviceConnected(Object d) {
        super.onDeviceConnected(d);
        // Initialisation is posted so that the handler starts on the main thread rather than on
        // the connection's callback thread.
        onMainThread(new Runnable() {
            @Override
            public void run() {
                panelCommandHandler.initialise();
            }
        });
    }

    @Override
    public void onDeviceDisconnected(Object d) {
        super.onDeviceDisconnected(d);
        // Clears the application-wide flag that initialised sets, before the status text is
        // changed.
        getEvvivanApplication().setConnectedToDetectorAndPanelShowing(false);
        showStatus(getString(R.string.detector_disconnected));
    }

    @Override
    public void onErrorReceived(Object d, ConnectionError error) {
        super.onErrorReceived(d, error);
        showStatus(error.toString());
    }

    @Override
    public void onProgressStateChanged(MuppetConnectionHandler.ConnectionState progressState) {
        // The status line shows the connection state's name as each progress step is entered.
        showStatus(progressState.toString());
    }

    @Override
    public String getSelectedRegion() {
        // Returns null when no region has been saved in preferences.
        return evviVanPreferences.getString("evvivan_settings.application.region", null);
    }

    @Override
    public void initialised(final PanelCommandHandler.DetectorModel model) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // The model is stored on the main thread, the same thread on which showPanel and
                // updateLeds read it.
                Home.this.model = model;
                getEvvivanApplication().setConnectedToDetectorAndPanelShowing(true);
                statusText.setText(R.string.detector_connected);
                showPanel();
            }
        });
    }

    /**
     * Shows the model's values on the panel.
     */
    private void showPanel() {
        // updateCommand can arrive before initialised, and there are no values to show until then.
        if (model == null) {
            return;
        }
        // Both buttons of a pair show the same value, so volume up and volume down always display
        // one number.
        panel.setValue(PullDownControlPanel.PanelButton.VOLUME_UP, model.getVolume());
        panel.setValue(PullDownControlPanel.PanelButton.VOLUME_DOWN, model.getVolume());
        panel.setValue(PullDownControlPanel.PanelButton.SENSITIVITY_UP, model.getSensitivity());
        panel.setValue(PullDownControlPanel.PanelButton.SENSITIVITY_DOWN, model.getSensitivity());
        panel.setValue(PullDownControlPanel.PanelButton.BACKLIGHT_TOGGLE, model.getBacklightMode());
        panel.setValue(PullDownControlPanel.PanelButton.DISCRIM_MASK, model.getDiscriminationMask());
        panel.setValue(PullDownControlPanel.PanelButton.PINPOINT_MODE_TOGGLE, model.getPinpointMode());
    }

    @Override
    public void updateLeds() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    // Each LED value is printed as at least two uppercase hex digits; for example,
                    // 10 and 255 show as "LEDs: 0A FF".
                    ledsText.setText(String.format("LEDs: %02X %02X", model.getGreenLed(), model.getRedLed()));
                }
            }
        });
    }

    @Override
    public void updateCommand(final MuppetCommand<?> command) {
        // The backlight mode is recorded on the calling thread before the post, so
        // LedBacklightControls holds the new mode even before the views refresh.
        if (command.getCommandId() == CommandId.BACKLIGHT_MODE) {
            LedBacklightControls.updateCurrentBacklightMode(((BacklightModeFrame) command).getBacklight());
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (command.getCommandId() == CommandId.BATTERY_LEVEL) {
                    // The battery level is shown as a plain number without units.
                    batteryText.setText(String.valueOf(((BatteryLevelFrame) command).getBatteryLevel()));
                }
                showPanel();
            }
        });
    }

    @Override
    public void updateTarget(final Status.TargetId target, final Status.TargetDepth depth,
                             final ArrayList<Coin> coins, int snr, float angle) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the previous coin list, which the dialog icon and the COINS button read
                // later.
                lastCoins = coins;
                // The first line is the target name and depth, followed by one line for each
                // matching coin's description.
                StringBuilder text = new StringBuilder(target.name() + " " + depth);
                for (Coin coin : coins) {
                    text.append("\n").append(getString(coin.description));
                }
                targetText.setText(text);
                // No coins clears the image; otherwise only the first coin's image is shown.
                if (coins.isEmpty()) {
                    targetImage.setImageDrawable(null);
                } else {
                    targetImage.setImageResource(coins.get(0).imageResId);
                }
                // A None target only refreshes the text and image, while any other target plays
                // its sound and opens a fresh dialog.
                if (target != Status.TargetId.None) {
                    playFindSound(target.getDiscrimination());
                    showNewFindDialog();
                }
            }
        });
    }

    /**
     * Shows the new find dialog for the coin-ID popup time; a time of 0 shows none.
     */
    private void showNewFindDialog() {
        // The popup time is in seconds, read on every detection, so a changed setting applies to
        // the next find.
        int duration = CoinIdSettings.getDuration(evviVanPreferences);
        if (duration <= 0) {
            return;
        }
        // An open dialog is closed first so that only one new-find dialog is on screen at a time.
        if (newFindDialog != null && newFindDialog.isShowing()) {
            newFindDialog.dismiss();
        }
        final NewFindDialog dialog = new NewFindDialog(this);
        dialog.setListener(this);
        dialog.show();
        dialog.setPro(getEvvivanApplication().isPro());
        if (!lastCoins.isEmpty()) {
            dialog.setDialogIcon(lastCoins.get(0).imageResId, 0);
        }
        // Kept so that a later Play Store result can update the dialog that is currently open.
        newFindDialog = dialog;
        // Each timer captures its own dialog, so an older timer only dismisses the older dialog;
        // for example, a duration of 5 dismisses the dialog after 5000 ms unless it was closed
        // sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, duration * 1000L);
    }

    @Override
    public void onNewFindButtonPressed(NewFindDialog.NewFindButton newFindButton) {
        // COINS and OTHER share one path; only COINS with at least one coin fills the description,
        // from the first coin.
        switch (newFindButton) {
            case COINS:
            case OTHER:
                String description = null;
                if (newFindButton == NewFindDialog.NewFindButton.COINS && !lastCoins.isEmpty()) {
                    description = getString(lastCoins.get(0).description);
                }
                Location location = getLastLocation();
                // Without a location, both coordinates get Constants.NO_GPS_COORDINATE_VALUE, so
                // the find is still recorded.
                LastFind find = new LastFind(description,
                        location == null ? Constants.NO_GPS_COORDINATE_VALUE : location.getLatitude(),
                        location == null ? Constants.NO_GPS_COORDINATE_VALUE : location.getLongitude());
                Intent intent = new Intent(this, OtherFind.class);
                intent.putExtra(Constants.FIND_SERIALIZABLE, find);
                startActivity(intent);
                break;
            case SHARE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares exactly the target text on screen, which is the target, depth and coin
                // lines.
                share.putExtra(Intent.EXTRA_TEXT, targetText.getText().toString());
                startActivity(Intent.createChooser(share, getString(R.string.share_find)));
                break;
            default:
                break;
        }
    }

    /**
     * The last known location, or null when there is none or it is not permitted.
     */
    private Location getLastLocation() {
        // Without fine-location permission, this returns null and the find is saved without
        // coordinates.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider's last fix is read, so this can be null even when permission is
        // granted.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void error() {
        // Reported when the detector could not be initialised; the model stays as it was.
        showStatus(getString(R.string.detector_not_initialised));
    }

    @Override
    public void onConnectedToPlayStore() {
        checkForUnlockedStatus();
    }

    @Override
    public void onDisconnectedFromPlayStore() {
    }

    @Override
    public void onFinishedDoingPlayStoreCheck() {
        Log.i(TAG, "pro: " + getEvvivanApplication().isPro());
        // Only the open dialog needs this update, because each new dialog takes the pro flag when
        // it is created in showNewFindDialog.
        if (newFindDialog != null) {
            newFindDialog.setPro(getEvvivanApplication().isPro());
        }
    }
}
