/*
 * Drives in-app billing through a bound billing service. launchPurchaseFlow asks the service for a
 * buy intent and starts it, handleActivityResult turns the returned intent into a checked
 * Purchase, queryInventoryAsync gathers owned items and item details off the main thread, and
 * consume spends in-app items. Every outcome is an IabResult whose code is 0 on success, the
 * service's own code, or a negative local code with a message. Nothing in this class sets
 * setupDone or service, yet every call except dispose needs them. Purchase data is only accepted
 * when its signature checks out against the app's public key.
 */
package com.support.checkout.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.common.SdkLog;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    public boolean debugLog;
    public boolean setupDone;
    public Context context;
    public ServiceConnection serviceConn;
    IInAppBillingService service;
    /**
     * Read by the posted inventory callback, which drops its result once dispose has run.
     */
    volatile boolean disposed;
    private final String publicKey;
    /**
     * Main-thread handler used only to deliver inventory results.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With purchasingItemType and purchaseListener, describes the one pending purchase; a new
     * launch overwrites it.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void logDebug(String msg) {
        if (debugLog) SdkLog.log("IabHelper", msg);
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        // Unbinds only when both a connection and a service exist; the fields are cleared
        // afterwards, so a second dispose does not unbind again.
        if (serviceConn != null && service != null) context.unbindService(serviceConn);
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A bundle without RESPONSE_CODE counts as 0; see responseCode.
            int response = responseCode(buyIntent);
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // Pending state is stored only once the intent is about to start, so a refused buy
            // intent leaves nothing for handleActivityResult to match.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The outcome arrives in the activity's onActivityResult, which has to pass it to
            // handleActivityResult for the purchase to be reported.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(-1001, "Remote exception while starting purchase flow");
        }
        // Clears the pending listener so a later activity result with this code is ignored.
        this.purchaseListener = null;
        listener.onIabPurchaseFinished(result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before the setup checks for any other request, so it can be called with
        // every activity result.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so one activity result reaches the listener only once.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Checks run in order: cancel, missing data, a non-OK result or non-zero code, missing
        // fields, signature, parsing. Example: RESULT_OK with RESPONSE_CODE 7 gives result 7,
        // while RESULT_FIRST_USER with code 0 gives -1006.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else if (data == null) {
            result = new IabResult(-1002, "Null data in IAB result");
        } else {
            int response = responseCode(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode != Activity.RESULT_OK || response != 0) {
                result = new IabResult(response != 0 ? response : -1006, "Problem purchasing item.");
            } else if (json == null || signature == null) {
                result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(json, signature)) {
                result = new IabResult(-1003, "Signature verification failed.");
            } else {
                try {
                    // The item type comes from the launch, not from the returned data.
                    purchase = new Purchase(purchasingItemType, json, signature);
                    result = new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result.response + " " + result.message);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> inAppSkus,
                                    final List<String> subSkus, final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // A new thread per call; the four steps run in order and stop at the first non-zero code,
        // so a failed in-app purchase query skips the details and both subscription steps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == 0 && querySkuDetails) response = querySkuDetails(inventory, ITEM_TYPE_INAPP, inAppSkus);
                    if (response == 0) response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    if (response == 0 && querySkuDetails) response = querySkuDetails(inventory, ITEM_TYPE_SUBS, subSkus);
                    result = new IabResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The result is handed to the main thread; after dispose the listener is not
                // called at all.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed even on failure, holding whatever the finished
                        // steps added.
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }, "iab-inventory").start();
    }

    public void consume(Purchase purchase) throws RemoteException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Only in-app items can be consumed; a subscription purchase throws before any service
        // call.
        if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
            throw new IllegalArgumentException("Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        // A non-zero response is only logged, not thrown, so callers do not see it.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
        logDebug((response == 0 ? "Consumed " : "Error consuming (" + response + ") ") + purchase.sku);
    }

    public void consumePurchases(List<Purchase> purchases) {
        // A failure on one purchase, the type check included, is logged and the loop goes on.
        for (Purchase purchase : purchases) {
            try {
                consume(purchase);
            } catch (Exception e) {
                logDebug("Consume failed for " + purchase.sku + ": " + e.getMessage());
            }
        }
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items, passing null first and then each returned continuation token,
        // until the service returns none or an empty one.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = responseCode(owned);
            if (response != 0) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return -1002;
            for (int i = 0; i < data.size(); i++) {
                // An item whose signature fails is left out without failing the whole query.
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
                    // Keyed by sku, so a later item with the same sku replaces an earlier one.
                    inventory.purchaseMap.put(purchase.sku, purchase);
                } else {
                    logDebug("Purchase signature verification failed, not adding item: " + data.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException {
        // With no skus to ask about, the step counts as a success.
        if (skus == null || skus.isEmpty()) return 0;
        Bundle query = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = responseCode(details);
        if (response != 0) return response;
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) return -1002;
        for (String json : list) {
            SkuDetails sku = new SkuDetails(itemType, json);
            inventory.skuMap.put(sku.sku, sku);
        }
        return 0;
    }

    // SHA1withRSA over the purchase JSON, checked with the app's Base64 X.509 public key
    boolean verifyPurchase(String json, String signature) {
        // Missing key, data or signature fails at once, and any exception from decoding or
        // checking gives false instead of throwing.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(json) || TextUtils.isEmpty(signature)) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e.getMessage());
            return false;
        }
    }

    private static int responseCode(Bundle bundle) {
        // A missing bundle or code means 0, a boxed number of any type is read by intValue, and
        // anything else gives -1002. Example: a Long 3 gives 3, the string "3" gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        return code instanceof Number ? ((Number) code).intValue() : -1002;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
