package com.evvivan.gofind;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evvivan.gofind.settings.ChangeRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import detector.DetectorStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher activity, and goes where a
 * first-time user goes: splash, region picker, Home connected to the detector stand-in. Prints
 * what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare(AppHost.unpaidBilling());
        DetectorStandIn detector = AppHost.startDetector("SERCOMM", null);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);

        // The splash timer runs out and opens the region picker.
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null, 3000);
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        ChangeRegion changeRegion = (ChangeRegion) start(picker);

        ViewGroup regions = changeRegion.findViewById(R.id.region_options_container);
        System.out.println("-- tapping the first region row");
        regions.getChildAt(0).performClick();
        shadowOf(splash).receiveResult(picker, shadowOf(changeRegion).getResultCode(),
                shadowOf(changeRegion).getResultIntent());

        Home home = (Home) start(shadowOf(splash).getNextStartedActivity());
        AppHost.idleUntil(() -> ((EvvivanApplication) home.getApplication()).isConnectedToDetectorAndPanelShowing(), 10000);
        show(home);
        detector.close();
    }

    /**
     * Creates, starts and resumes the activity the intent names, then prints its screen.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        AppHost.idleUntil(() -> true, 0);
        show(activity);
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + AppHost.screenText(activity));
    }
}
