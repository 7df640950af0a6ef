/*
 * Drives the settings screens under Robolectric. Each test either starts Home through startHome or
 * builds one screen alone after AppHost.prepare has chosen the billing binder. Screens are reached
 * as a user reaches them: click presses a row, then open takes the intent that was started,
 * asserts its class and builds that activity, so each row is checked together with its target.
 * Outcomes are read back from the shared preferences file, from toasts, dialogs and audio focus,
 * or from the bytes the DetectorStandIn stores per command id. The detector field links startHome
 * to tearDown, which disconnects the comms manager and closes any detector a test opened.
 */
package com.evvivan.gofind.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evvivan.gofind.AppHost;
import com.evvivan.gofind.EvvivanApplication;
import com.evvivan.gofind.Home;
import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.muppet.JDCommsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import detector.DetectorStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens and the PRO purchase check, driven from Home as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Command ids passed to detector.value to read the bytes the detector last stored under them:
     * the detector's tone pitch, and the backlight preset last written or read.
     */
    private static final int TONE_PITCH = 0x1E, BACKLIGHT_PRESETS = 0x1C;
    /**
     * Set only by startHome; tests that build a screen on its own leave it null, which is why
     * tearDown checks it.
     */
    private DetectorStandIn detector;

    @After
    public void tearDown() {
        // The comms manager is a shared instance from getManager, so the link is dropped before
        // the detector behind it is closed.
        JDCommsManager.getManager().disconnect();
        if (detector != null) {
            detector.close();
        }
    }

    private static EvvivanApplication app() {
        return (EvvivanApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the preferences file, in private mode 0, that the screens read and write, so a test
     * can seed values before a screen starts and check what it saved.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Evvivan-mobile", 0);
    }

    /**
     * Starts Home against the billing binder (it runs the purchase check once bound) and the
     * detector stand-in; with connected, waits for Home's panel, else the detector is gone first.
     */
    private Home startHome(IBinder billing, boolean connected) throws Exception {
        // Must run before buildActivity so the binder is in place when Home is created.
        AppHost.prepare(billing);
        // The detector is started even when a disconnected Home is wanted, then closed before Home
        // exists, so Home finds nothing to connect to.
        detector = AppHost.startDetector("SERCOMM", null);
        if (!connected) {
            detector.close();
        }
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Waits up to 10 s for Home's service field and, when connected, also for the panel; the
        // test fails on a timeout because the result is asserted.
        assertTrue(AppHost.idleUntil(() -> home.mService != null
                && (!connected || app().isConnectedToDetectorAndPanelShowing()), 10000));
        // The condition is already true and the result is ignored, so this call is made only for
        // what idleUntil does with pending work; the same pattern follows each screen that opens.
        AppHost.idleUntil(() -> true, 0);
        return home;
    }

    /** Opens the activity the screen last started, checking it is the expected one. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the next started intent off the queue, so each open matches exactly one launch; if
        // nothing was started, the null intent throws instead of failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from that intent so the screen sees the extras its caller put in.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.idleUntil(() -> true, 0);
        return activity;
    }

    /**
     * Presses a row and returns the screen it launched, failing if another screen or none was
     * started.
     */
    private static <T extends Activity> T click(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return open(from, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the row and checks the upgrade dialog came up instead of a screen. */
    private static Dialog expectUpgradeDialog(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // The isShowing check and the title check tie the latest dialog to this click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.upgrade_to_pro), shadowOf(dialog).getTitle());
        // Nothing may be launched, because the dialog holds back the PRO row.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void menuRoutesRowsAndAnUnpaidUserCannotBuyPro() throws Exception {
        // Unpaid billing and no detector: Home only has to bind for the purchase check to run.
        Home home = startHome(AppHost.unpaidBilling(), false);
        // This tag is the one InAppBillingStandInService logs under, so the line proves
        // getPurchases was called; because no purchases come back, the app stays non-PRO.
        assertTrue(ShadowLog.getLogsForTag("evvivan_InAppBillingStandInService").stream()
                .anyMatch(log -> log.msg.startsWith("getPurchases")));
        assertFalse(app().isPro());

        Settings settings = click(home, R.id.settings_button, Settings.class);
        // A non-PRO user sees the backlight row with the PRO suffix; the PRO test below checks the
        // bare title.
        assertEquals(settings.getString(R.string.menu_led_backlight_title) + " (PRO only)",
                text(settings, R.id.led_backlight));
        // Each click consumes the launch it caused, so all four rows are checked one after another
        // from the same Settings screen.
        click(settings, R.id.change_region, ChangeRegion.class);
        click(settings, R.id.music, MusicSettings.class);
        click(settings, R.id.audio_tones, AudioTones.class);
        click(settings, R.id.coin_id_settings, CoinIdSettings.class);

        // Only the backlight row is gated here; clicking it shows the upgrade dialog and launches
        // nothing.
        Dialog upgrade = expectUpgradeDialog(settings, R.id.led_backlight);
        upgrade.findViewById(R.id.upgrade_button).performClick();
        AppHost.idleUntil(() -> true, 0);
        assertFalse(upgrade.isShowing());
        // The buy request answers with response code 3, not 0, so buyPro logs this line, the
        // dialog closes and the user stays non-PRO.
        assertTrue(ShadowLog.getLogsForTag("BaseActivityWithPlayStoreConnection").stream()
                .anyMatch(log -> log.msg.equals("response code is not 0 in buyPro method")));
        assertFalse(app().isPro());
    }

    @Test
    public void proRowsNeedADetectorConnection() throws Exception {
        // Paid billing with no detector: the PRO gate opens, but the connection gate then stops
        // both detector rows.
        Home home = startHome(AppHost.paidBilling(), false);
        assertTrue(app().isPro());

        Settings settings = click(home, R.id.settings_button, Settings.class);
        assertEquals(settings.getString(R.string.menu_led_backlight_title), text(settings, R.id.led_backlight));
        settings.findViewById(R.id.led_backlight).performClick();
        // A PRO user without a connection gets the need_connection toast instead of the backlight
        // screen.
        assertEquals(settings.getString(R.string.need_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        AudioTones tones = click(settings, R.id.audio_tones, AudioTones.class);
        // Clears the earlier toast, which has the same text, so the next assertion can only pass
        // on a new toast from the tones row.
        ShadowToast.reset();
        tones.findViewById(R.id.detector_tones).performClick();
        assertEquals(tones.getString(R.string.need_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tones).getNextStartedActivity());
    }

    @Test
    public void changeRegionStoresTheTappedRegion() {
        // Only the region screen runs here; AppHost is prepared without starting Home.
        AppHost.prepare(AppHost.unpaidBilling());
        // commit writes synchronously, so the screen's first read already sees "UK".
        prefs().edit().putString("evvivan_settings.application.region", "UK").commit();

        ChangeRegion left = Robolectric.buildActivity(ChangeRegion.class).setup().get();
        ViewGroup rows = left.findViewById(R.id.region_options_container);
        // Row 3 is the one for "UK", so the screen marks the stored region as selected when it
        // starts.
        assertTrue(rows.getChildAt(3).isSelected());
        left.onBackPressed();
        // Leaving with back reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());

        ChangeRegion picker = Robolectric.buildActivity(ChangeRegion.class).setup().get();
        rows = picker.findViewById(R.id.region_options_container);
        // Row 8 is labelled Japan; tapping it stores the code "JP", sets RESULT_OK and finishes
        // the screen.
        assertEquals(picker.getString(R.string.japan), ((TextView) rows.getChildAt(8).findViewById(R.id.label)).getText());
        rows.getChildAt(8).performClick();
        assertEquals("JP", prefs().getString("evvivan_settings.application.region", null));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void musicSettingsSavedAndHomeDucksByThem() throws Exception {
        // Connected, so that Home can later react to a detection with the saved music action.
        Home home = startHome(AppHost.unpaidBilling(), true);

        MusicSettings cancelled = Robolectric.buildActivity(MusicSettings.class).setup().get();
        // With nothing stored, the defaults are reduce and 5 seconds.
        assertTrue(cancelled.findViewById(R.id.reduce).isSelected());
        assertEquals("5", text(cancelled, R.id.seconds_value));
        cancelled.findViewById(R.id.pause).performClick();
        cancelled.findViewById(R.id.cancel_button).performClick();
        // Cancel writes nothing at all, not even the defaults, so the key stays absent.
        assertFalse(prefs().contains(MusicSettings.ACTION_PREFS));

        MusicSettings music = Robolectric.buildActivity(MusicSettings.class).setup().get();
        music.findViewById(R.id.pause).performClick();
        // Pause and reduce exclude each other: selecting one clears the other.
        assertFalse(music.findViewById(R.id.reduce).isSelected());
        ((SeekBar) music.findViewById(R.id.duration_seek_bar)).setProgress(0);
        // The seconds shown are progress plus one: progress 0 shows "1" with the singular
        // subtitle, and 1 is what gets saved.
        assertEquals("1", text(music, R.id.seconds_value));
        assertEquals(music.getString(R.string.second), text(music, R.id.seconds_subtitle));
        music.findViewById(R.id.save_button).performClick();
        assertTrue(music.isFinishing());
        // Save stores the action by its name and the duration in whole seconds.
        assertEquals("PAUSE", prefs().getString(MusicSettings.ACTION_PREFS, null));
        assertEquals(1, prefs().getInt(MusicSettings.DURATION_PREFS, 0));
        AppHost.idleUntil(() -> true, 0);

        // A find sound now pauses music, and gives the focus back after one second.
        AudioManager audio = home.getSystemService(AudioManager.class);
        // A live detection from the detector makes Home play a find sound, which is where the
        // saved music action applies.
        detector.sendLiveDetection(1, 4500, 20, 1, 0, 8, 1);
        assertTrue(AppHost.idleUntil(() -> shadowOf(audio).getLastAudioFocusRequest() != null, 5000));
        // PAUSE asks for transient focus rather than ducking; with the 1 s duration, Home abandons
        // focus within the 3 s window checked next.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertTrue(AppHost.idleUntil(() -> shadowOf(audio).getLastAbandonedAudioFocusListener() == home, 3000));
    }

    @Test
    public void appTonesSavePitchOnSaveAndCustomTonesArePro() {
        // Built alone with unpaid billing, so the custom detector tones row is gated.
        AppHost.prepare(AppHost.unpaidBilling());
        AudioTones tones = Robolectric.buildActivity(AudioTones.class).setup().get();
        assertTrue(text(tones, R.id.detector_tones).endsWith(" (PRO only)"));
        // Dismissed so that the next expectUpgradeDialog finds its own dialog showing.
        expectUpgradeDialog(tones, R.id.detector_tones).dismiss();

        AppTones cancelled = click(tones, R.id.app_tones, AppTones.class);
        // Medium is the pitch shown when nothing is stored.
        assertTrue(cancelled.findViewById(R.id.medium_pitch).isSelected());
        cancelled.findViewById(R.id.high_pitch).performClick();
        cancelled.findViewById(R.id.cancel_button).performClick();
        // Cancel leaves the pitch key unset, so the high choice existed only on screen.
        assertNull(prefs().getString("evvivan_settings.application.app_tones.pitch", null));

        AppTones appTones = click(tones, R.id.app_tones, AppTones.class);
        appTones.findViewById(R.id.high_pitch).performClick();
        assertFalse(appTones.findViewById(R.id.medium_pitch).isSelected());
        assertEquals(appTones.getString(R.string.menu_settings_custom_tones_heading) + " (PRO only)",
                text(appTones, R.id.custom_tones_heading));
        // Without PRO, each custom tone row is dimmed to alpha 0.35 and its switch is disabled,
        // yet a click on the row still reaches the upgrade dialog.
        assertEquals(0.35f, appTones.findViewById(R.id.custom_tone_row_coin).getAlpha(), 0.001);
        assertFalse(appTones.findViewById(R.id.custom_tone_enabled_coin).isEnabled());
        expectUpgradeDialog(appTones, R.id.custom_tone_row_coin).dismiss();
        // Save still works after the dismissed dialog and stores the pitch by name.
        appTones.findViewById(R.id.save_button).performClick();
        assertEquals("HIGH", prefs().getString("evvivan_settings.application.app_tones.pitch", null));
    }

    @Test
    public void proUserChoosesCustomTones() throws Exception {
        // Home is started only to make the app PRO through paid billing; app tones need no
        // detector connection.
        startHome(AppHost.paidBilling(), false);
        AppTones appTones = Robolectric.buildActivity(AppTones.class).setup().get();
        assertEquals(appTones.getString(R.string.menu_settings_custom_tones_heading),
                text(appTones, R.id.custom_tones_heading));
        // With no stored choice, the coin tone shows Siren.
        assertEquals(appTones.getString(R.string.custom_tone_siren), text(appTones, R.id.custom_tone_selected_sound_coin));

        appTones.findViewById(R.id.custom_tone_row_coin).performClick();
        // Peek leaves the request in the queue for open to take, while the intent is kept so the
        // result can be handed back later.
        Intent request = shadowOf(appTones).peekNextStartedActivityForResult().intent;
        ChooseCustomTone chooser = open(appTones, ChooseCustomTone.class);
        ViewGroup list = chooser.findViewById(R.id.tones_list_container);
        // Row 5 carries the selected mark for the current tone; tapping row 2 picks Chimes, which
        // is stored under its name.
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.item_selected_icon).getVisibility());
        list.getChildAt(2).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not return the chooser's result to the caller, so it is delivered by
        // hand; the screen then saves the tone and updates its label.
        shadowOf(appTones).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Chimes", prefs().getString("evvivan_settings.application.custom_tones.coin.tone", null));
        assertEquals(appTones.getString(R.string.custom_tone_chimes), text(appTones, R.id.custom_tone_selected_sound_coin));

        ((Switch) appTones.findViewById(R.id.custom_tone_enabled_coin)).setChecked(true);
        // The switch writes the active flag at once, with no save needed; disable_tones clears it
        // again.
        assertTrue(prefs().getBoolean("evvivan_settings.application.custom_tones.coin.active", false));
        appTones.findViewById(R.id.disable_tones).performClick();
        assertFalse(prefs().getBoolean("evvivan_settings.application.custom_tones.coin.active", true));
    }

    @Test
    public void coinIdSettingsSaveDurationAndZeroMeansNoPopup() {
        AppHost.prepare(AppHost.unpaidBilling());
        CoinIdSettings cancelled = Robolectric.buildActivity(CoinIdSettings.class).setup().get();
        // With nothing stored, the default shown is 5 seconds.
        assertEquals("5", text(cancelled, R.id.seconds_value));
        ((SeekBar) cancelled.findViewById(R.id.duration_seek_bar)).setProgress(1);
        // Here progress maps to seconds one to one, so progress 1 gives the singular subtitle,
        // unlike MusicSettings where progress 0 shows 1.
        assertEquals(cancelled.getString(R.string.second), text(cancelled, R.id.seconds_subtitle));
        cancelled.findViewById(R.id.cancel_button).performClick();
        // Cancel leaves the stored duration at 5.
        assertEquals(5, CoinIdSettings.getDuration(prefs()));

        CoinIdSettings coinId = Robolectric.buildActivity(CoinIdSettings.class).setup().get();
        ((SeekBar) coinId.findViewById(R.id.duration_seek_bar)).setProgress(0);
        coinId.findViewById(R.id.save_button).performClick();
        assertTrue(coinId.isFinishing());
        // Progress 0 is saved as 0, which is the no-popup setting.
        assertEquals(0, CoinIdSettings.getDuration(prefs()));

        CoinIdSettings reopened = Robolectric.buildActivity(CoinIdSettings.class).setup().get();
        // Zero shows an empty value and the no-popup subtitle instead of a number.
        assertEquals("", text(reopened, R.id.seconds_value));
        assertEquals(reopened.getString(R.string.coin_id_settings_no_popup), text(reopened, R.id.seconds_subtitle));
    }

    @Test
    public void detectorTonesReadAndSetTheDetectorsPitch() throws Exception {
        // PRO and connected: both gates must pass for the detector tones screen to open.
        Home home = startHome(AppHost.paidBilling(), true);
        Settings settings = click(home, R.id.settings_button, Settings.class);
        AudioTones tones = click(settings, R.id.audio_tones, AudioTones.class);
        DetectorTones detectorTones = click(tones, R.id.detector_tones, DetectorTones.class);
        // The pitch is read from the detector after the screen starts, so the test waits for
        // medium to show instead of checking at once.
        assertTrue(AppHost.idleUntil(() -> detectorTones.findViewById(R.id.medium_pitch).isSelected(), 5000));
        assertFalse(detectorTones.findViewById(R.id.low_pitch).isSelected());

        detectorTones.findViewById(R.id.high_pitch).performClick();
        detectorTones.findViewById(R.id.save_button).performClick();
        assertTrue(AppHost.idleUntil(detectorTones::isFinishing, 5000));
        // Saving high stores 2 as the first byte of the detector's tone pitch value.
        assertEquals(2, detector.value(TONE_PITCH)[0]);
    }

    @Test
    public void ledBacklightShowsModesAndWritesPresets() throws Exception {
        Home home = startHome(AppHost.paidBilling(), true);
        // A model without Night mode: each row follows its own bit of the valid-modes mask.
        detector.setValidBacklightModes(0b11101);
        Settings settings = click(home, R.id.settings_button, Settings.class);
        settings.findViewById(R.id.led_backlight).performClick();
        // Built by hand from the started intent so the controller can drive the list's pause,
        // stop, restart and resume around the editors.
        ActivityController<LedBacklightControls> screen = Robolectric.buildActivity(LedBacklightControls.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        LedBacklightControls led = screen.get();
        Switch custom1 = led.findViewById(R.id.custom_mode_1_switch);
        Switch custom2 = led.findViewById(R.id.custom_mode_2_switch);
        Switch custom3 = led.findViewById(R.id.custom_mode_3_switch);
        // The stand-in has answered the last preset read; a moment more lets the screen take it.
        assertTrue(AppHost.idleUntil(() -> custom1.isChecked() && detector.value(BACKLIGHT_PRESETS)[0] == 4, 5000));
        // The condition never holds, so this idles the full 300 ms for the screen to apply the
        // replies.
        AppHost.idleUntil(() -> false, 300);
        int[] rows = {R.id.day_mode, R.id.night_mode, R.id.custom_mode_1, R.id.custom_mode_2, R.id.custom_mode_3};
        for (int i = 0; i < rows.length; i++) {
            // 0b11101 read from bit 0 gives 1,0,1,1,1, so only rows[1], the night row, expects
            // GONE and the other four VISIBLE.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, led.findViewById(rows[i]).getVisibility());
        }
        assertFalse(custom2.isChecked());
        custom2.setChecked(true);
        // The preset bytes line up as preset number, on flag, backlight brightness, treasure
        // level: Custom 2 is preset 3, switched on, with 50 and 50.
        assertTrue(AppHost.idleUntil(() -> Arrays.equals(new byte[] {3, 1, 50, 50}, detector.value(BACKLIGHT_PRESETS)), 5000));

        led.findViewById(R.id.custom_mode_1).performClick();
        Intent request = shadowOf(led).peekNextStartedActivityForResult().intent;
        // The editor is told that Custom 1 is currently on.
        assertTrue(request.getBooleanExtra(CustomModeLed.EXTRA_MODE_ENABLED, false));
        // The list is paused before the editor starts and stopped after it, the order Android runs
        // when one activity covers another.
        screen.pause();
        CustomModeLed edit = open(led, CustomModeLed.class);
        screen.stop();
        SeekBar backlight = edit.findViewById(R.id.backlight_brightness_seek_bar);
        SeekBar treasure = edit.findViewById(R.id.treasureview_seek_bar);
        // The controls appear only once the editor has read the preset from the detector.
        assertTrue(AppHost.idleUntil(() -> edit.findViewById(R.id.custom_mode_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(50, backlight.getProgress());
        backlight.setProgress(70);
        treasure.setProgress(30);
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(AppHost.idleUntil(edit::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Custom 1 is preset 2: saving keeps it on and writes the new 70 and 30.
        assertArrayEquals(new byte[] {2, 1, 70, 30}, detector.value(BACKLIGHT_PRESETS));

        // Back on the list, switching Custom 1 off keeps the brightness just saved.
        screen.restart();
        // The result goes in between restart and resume, the order in which Android delivers it,
        // so the list handles it before resuming.
        shadowOf(led).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        screen.resume();
        // Resume reads every preset again; the read of preset 4, Custom 3, comes last, and 300 ms
        // more lets the switches settle.
        assertTrue(AppHost.idleUntil(() -> detector.value(BACKLIGHT_PRESETS)[0] == 4, 5000));
        AppHost.idleUntil(() -> false, 300);
        custom1.setChecked(false);
        // Switching off writes an on flag of 0 and keeps 70 and 30.
        assertTrue(AppHost.idleUntil(() -> Arrays.equals(new byte[] {2, 0, 70, 30}, detector.value(BACKLIGHT_PRESETS)), 5000));

        // Custom 1, now off, edited again; the editor resumes just before save, so the detector's
        // first reply still holds the old values. Meanwhile Custom 2 is switched off and Custom 3's
        // brightness changed on the detector itself.
        led.findViewById(R.id.custom_mode_1).performClick();
        request = shadowOf(led).peekNextStartedActivityForResult().intent;
        screen.pause();
        // This time a controller holds the editor so it can be paused and resumed in the middle of
        // the edit.
        ActivityController<CustomModeLed> editor = Robolectric.buildActivity(CustomModeLed.class,
                shadowOf(led).getNextStartedActivity()).setup();
        screen.stop();
        CustomModeLed disabled = editor.get();
        assertTrue(AppHost.idleUntil(() -> disabled.findViewById(R.id.custom_mode_layout).getVisibility() == View.VISIBLE, 5000));
        // Changed on the detector while the editor is open: preset 3 (Custom 2) goes off, and
        // preset 4 (Custom 3) stays off with 10 and 90.
        detector.setPreset(3, 0, 50, 50);
        detector.setPreset(4, 0, 10, 90);
        ((SeekBar) disabled.findViewById(R.id.backlight_brightness_seek_bar)).setProgress(40);
        ((SeekBar) disabled.findViewById(R.id.treasureview_seek_bar)).setProgress(60);
        editor.pause().resume();
        disabled.findViewById(R.id.save_button).performClick();
        assertTrue(AppHost.idleUntil(disabled::isFinishing, 5000));
        editor.destroy();
        AppHost.idleUntil(() -> false, 500);
        // Custom 1 stays off after the edit; only the brightness changes to 40 and the treasure
        // level to 60.
        assertArrayEquals(new byte[] {2, 0, 40, 60}, detector.value(BACKLIGHT_PRESETS));

        // Back on the list every reply is taken again: Custom 2 shows off, Custom 3 goes on with its new brightness.
        screen.restart();
        shadowOf(led).receiveResult(request, Activity.RESULT_OK, shadowOf(disabled).getResultIntent());
        screen.resume();
        // The list's new read shows Custom 2 off, picking up the change made on the detector.
        assertTrue(AppHost.idleUntil(() -> !custom2.isChecked(), 5000));
        AppHost.idleUntil(() -> false, 300);
        custom3.setChecked(true);
        // Switching Custom 3 on keeps the 10 and 90 set on the detector, not the 50 and 50 it had
        // before.
        assertTrue(AppHost.idleUntil(() -> Arrays.equals(new byte[] {4, 1, 10, 90}, detector.value(BACKLIGHT_PRESETS)), 5000));
    }
}
