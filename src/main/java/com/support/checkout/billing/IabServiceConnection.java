/*
 * Completes billing setup when the billing service binds. It stores the service interface on the
 * shared IabHelper, asks whether in-app billing at IabHelper.API_VERSION is supported, and reports
 * the outcome to the setup listener. setupDone is set only when every step succeeds, and it is set
 * just before the success result goes out, so the listener already sees it. If the helper was
 * disposed first, nothing is stored or reported.
 */
package com.support.checkout.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

public class IabServiceConnection implements ServiceConnection {
    private final IabHelper helper;
    private final IabHelper.OnIabSetupFinishedListener listener;

    public IabServiceConnection(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (helper.disposed) return;
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        // asInterface gives null for a null binder, so setup then fails and setupDone stays false.
        if (helper.service == null) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            return;
        }
        try {
            int response = helper.service.isBillingSupported(IabHelper.API_VERSION, helper.context.getPackageName(), IabHelper.ITEM_TYPE_INAPP);
            // Any non-zero answer is passed on as the result code itself.
            if (response != 0) {
                listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                return;
            }
        } catch (RemoteException e) {
            listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
            return;
        }
        helper.setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        // Only the service reference is cleared, and setupDone and the listener are left as they
        // were.
        helper.service = null;
    }
}
