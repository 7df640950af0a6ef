package com.evvivan.gofind;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandInService;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.comms.Properties;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import detector.DetectorStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, shared by the start class and the tests: media info for
 * MediaPlayer, the billing stand-in bound to the app's bind intent, the detector stand-in on
 * 127.0.0.1, idling the main looper, and the app's process-wide state reset between runs.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Resets process-wide state, gives MediaPlayer its media info and binds the given billing
     * binder to the app's billing intent.
     */
    public static void prepare(IBinder billing) {
        JDCommsManager.getManager().disconnect();
        ReflectionHelpers.setStaticField(JDCommsManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ((List<?>) ReflectionHelpers.getStaticField(BaseActivity.class, "visibleActivities")).clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /**
     * The unpaid billing stand-in's binder, as the Play Store would hand it out.
     */
    public static IBinder unpaidBilling() {
        return new InAppBillingStandInService().onBind(null);
    }

    /**
     * A billing binder that owns the PRO upgrade; among the tests only.
     */
    public static IBinder paidBilling() {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("pro")));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{}")));
                return owned;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                buy.putInt("RESPONSE_CODE", 7);
                return buy;
            }
        };
    }

    /**
     * Starts the detector stand-in on a free local port and points the app's comms at it.
     */
    public static DetectorStandIn startDetector(String framing, String token) throws IOException {
        DetectorStandIn detector = new DetectorStandIn(framing, token);
        int port = detector.listen(0);
        Properties.setProperty(Properties.CONNECTION, "TCP");
        Properties.setProperty(Properties.FRAME, framing);
        Properties.setProperty(Properties.HOST, "127.0.0.1");
        Properties.setProperty(Properties.PORT, String.valueOf(port));
        return detector;
    }

    /**
     * Runs the main looper's due work, then keeps idling it, its clock following real time, until
     * the condition holds or the timeout passes; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    /**
     * The screen's custom title and every visible text on it, one per line.
     */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        if (activity.getActionBar() != null && activity.getActionBar().getCustomView() != null) {
            text.append("[").append(((TextView) activity.getActionBar().getCustomView()
                    .findViewById(R.id.title_text)).getText()).append("]\n");
        }
        appendTexts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
