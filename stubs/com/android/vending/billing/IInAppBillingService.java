// Stand-in for the Play Store's in-app billing service interface (com.android.vending.billing),
// written from the app's calls; binds in the same process only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The billing calls the app makes: owned purchases and the buy intent for one SKU.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns the purchases owned by the user: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST and
     * INAPP_PURCHASE_DATA_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Returns RESPONSE_CODE and, when it is 0, a BUY_INTENT PendingIntent for the given SKU.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * A binder that carries an implementation of the service within the same process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the implementation behind the given binder, or null when there is none in this
         * process.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null
                    : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
