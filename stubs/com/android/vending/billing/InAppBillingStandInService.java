// Stand-in for the Play Store's billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND"): it answers that nothing is bought.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Hands out a billing binder that owns no purchases and reports billing as unavailable for a buy.
 */
public class InAppBillingStandInService extends Service {
    private static final String TAG = "evvivan_" + InAppBillingStandInService.class.getSimpleName();
    /** The billing API's response codes used here. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            Log.i(TAG, "getPurchases " + packageName + " " + type + ": none owned");
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", RESULT_OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Log.i(TAG, "getBuyIntent " + sku + ": billing unavailable");
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return buy;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
