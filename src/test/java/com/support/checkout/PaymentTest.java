/*
 * Robolectric tests of Payment against an in-process BillingStore that is bound where the store's
 * billing service would be. Each test binds that service and inits Payment with two bills: 1 is an
 * in-app coins item, 2 a vip subscription. It then drives pay or checkPurchases and compares, in
 * order, the strings the listener appended to events. Purchases are signed with a key pair made
 * once for the class, whose public half sits in the config, so each test chooses whether a
 * signature verifies. One test answers the verify URL with a local HttpServer.
 */
package com.support.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.common.SdkEnv;
import com.android.vending.billing.BillingStore;
import com.android.vending.billing.PurchaseScreen;
import com.support.google.AdConfig;
import com.support.google.payment.PaymentListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * One pair serves all tests: config publishes the public half and sign uses the private half,
     * while a fresh newKeys() call gives an unrelated key for the bad-signature test.
     */
    private static final KeyPair KEYS = newKeys();
    /**
     * Filled by the listener in arrival order; assertions compare events.toString(), such as
     * "[error:3, fail:1]", so both order and count matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one short string with its code or bill number, so one list records the
     * whole exchange with Payment.
     */
    private final PaymentListener listener = new PaymentListener() {
        @Override
        public void onPaymentSystemValid() {
            events.add("valid");
        }

        @Override
        public void onPaymentSystemError(int code, String message) {
            events.add("error:" + code);
        }

        @Override
        public void onReceiveBillPrices(String prices) {
            events.add("prices:" + prices);
        }

        @Override
        public void onPaymentSuccess(int bill) {
            events.add("success:" + bill);
        }

        @Override
        public void onPaymentFail(int bill) {
            events.add("fail:" + bill);
        }

        @Override
        public void onPaymentCanceled(int bill) {
            events.add("cancel:" + bill);
        }
    };
    private Application app;
    private Activity activity;
    private BillingStore store;

    /**
     * A static initializer can't throw checked exceptions, so failures are rethrown as
     * AssertionError.
     */
    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.onCreate(activity, "android", ".cache");
        // Created fresh before each test, so purchases set in one test never reach another.
        store = new BillingStore(app);
        // One product per type, matching bills 1 and 2; the coins title ends in a space that the
        // prices test expects Payment to trim to "Coins".
        store.setProduct("inapp", "{\"productId\":\"coins\",\"price\":\"$0.99\",\"price_amount_micros\":990000,"
                + "\"price_currency_code\":\"USD\",\"title\":\"Coins \",\"description\":\"100 coins\"}");
        store.setProduct("subs", "{\"productId\":\"vip\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,"
                + "\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"Monthly\"}");
    }

    /**
     * Without this, binding fails and init reports error:3, as initWithoutStoreReportsError shows.
     */
    private void registerStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // The package manager resolves the bind intent to this service, and binding returns store
        // as its binder.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /**
     * Bill keys are the bill numbers later passed to pay and checkPurchases, as strings; the
     * prices callback reports the store's prices, not the 0.99 set here.
     */
    private static AdConfig.PaymentConfig config(String verifyUrl, boolean strict) {
        AdConfig.PaymentConfig config = new AdConfig.PaymentConfig();
        config.bills.put("1", bill("coins", true));
        config.bills.put("2", bill("vip", false));
        // getEncoded gives the X.509 form of the RSA public key, Base64 encoded on a single line.
        config.publicKey = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
        config.verifyUrl = verifyUrl;
        // strict decides the outcome when the verify server's answer can't be used: true refuses
        // the purchase and false accepts it, as serverVerificationFallsBackOnStrictVerify shows.
        config.strictVerify = strict;
        return config;
    }

    private static AdConfig.PaymentConfig.Bill bill(String sku, boolean inApp) {
        AdConfig.PaymentConfig.Bill bill = new AdConfig.PaymentConfig.Bill();
        bill.sku = sku;
        bill.inApp = inApp;
        bill.price = 0.99f;
        return bill;
    }

    /**
     * Purchase JSON as the store returns it; the same string must be both stored and signed, since
     * the signature covers its exact bytes.
     */
    private static String purchase(String sku) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.support.example\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}";
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA; the tests that expect success rely on Payment
     * accepting this scheme with the config's public key.
     */
    private static String sign(String json, PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * Idling the main looper runs posted callbacks, and the 10 ms sleeps give work off that looper
     * time to finish; 500 rounds wait a little over 5 seconds at most, and more events than count
     * still pass.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.size() < count) Thread.sleep(10);
        }
        assertTrue("callbacks " + events, events.size() >= count);
    }

    /**
     * Shared setup for most tests: init must report valid and then prices, and events is cleared
     * so a test sees only its own calls.
     */
    private Payment start(AdConfig.PaymentConfig config) throws Exception {
        registerStore();
        Payment payment = new Payment();
        payment.init(activity, config, listener);
        await(2);
        assertEquals("valid", events.get(0));
        events.clear();
        return payment;
    }

    // The store's purchase screen runs and its result comes back through the app's onActivityResult.
    private void finishPurchaseScreen(Payment payment, int requestCode) {
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Only onCreate runs, and it must set the result that is then handed to Payment with the
        // given request code, as the host activity would do.
        PurchaseScreen screen = Robolectric.buildActivity(PurchaseScreen.class, shown).create().get();
        payment.onActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private boolean owned(String type, String sku) {
        // Reads one type's owned product ids straight from BillingStore, bypassing Payment, to
        // tell whether a purchase was consumed.
        return store.getPurchases(3, app.getPackageName(), type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(sku);
    }

    @Test
    public void initGivesPricesAndPayEndsCancelled() throws Exception {
        registerStore();
        Payment payment = new Payment();
        payment.init(activity, config(null, false), listener);
        await(2);
        assertEquals("valid", events.get(0));
        JSONObject prices = new JSONObject(events.get(1).substring("prices:".length()));
        assertEquals("coins", prices.getJSONObject("1").getString("id"));
        assertEquals("Coins", prices.getJSONObject("1").getString("title"));
        // The store's 4990000 micros divided by one million give 4.99.
        assertEquals(4.99, prices.getJSONObject("2").getDouble("price_amount"), 0.001);
        assertEquals("subs", prices.getJSONObject("2").getString("type"));
        assertTrue(payment.isSetupDone());

        events.clear();
        // With nothing owned, the screen's result for bill 1 reaches the listener as cancel:1.
        payment.pay(1, listener);
        finishPurchaseScreen(payment, 44975);
        assertEquals("[cancel:1]", events.toString());
    }

    @Test
    public void initWithoutStoreReportsError() {
        // No registerStore here, so init fails before it returns and no await is needed.
        Payment payment = new Payment();
        payment.init(activity, config(null, false), listener);
        assertEquals("[error:3]", events.toString());
        payment.pay(1, listener);
        assertEquals("[error:3, fail:1]", events.toString());
    }

    @Test
    public void checkPurchasesFollowsWhatTheStoreOwns() throws Exception {
        Payment payment = start(config(null, false));
        payment.checkPurchases(1, listener);
        await(1);
        assertEquals("[fail:1]", events.toString());

        events.clear();
        store.setPurchase("inapp", purchase("coins"), sign(purchase("coins"), KEYS.getPrivate()));
        store.setPurchase("subs", purchase("vip"), sign(purchase("vip"), KEYS.getPrivate()));
        // Bill -1 yields results for both bills; only contains is checked because their order
        // isn't fixed.
        payment.checkPurchases(-1, listener);
        await(2);
        assertTrue(events.contains("success:1") && events.contains("success:2"));
        // Consuming the in-app purchase removes it from the store, while the subscription stays
        // owned.
        assertTrue("in-app purchase is consumed", !owned("inapp", "coins"));
        assertTrue("subscription stays", owned("subs", "vip"));

        events.clear();
        // Owned again before pay, so the screen's return reports success:1 and the purchase is
        // consumed.
        store.setPurchase("inapp", purchase("coins"), sign(purchase("coins"), KEYS.getPrivate()));
        payment.pay(1, listener);
        finishPurchaseScreen(payment, 44975);
        assertEquals("[success:1]", events.toString());
        assertTrue(!owned("inapp", "coins"));
    }

    @Test
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        Payment payment = start(config(null, false));
        String json = purchase("coins");
        // Signed with an unrelated private key, so verification against the config's public key
        // fails.
        store.setPurchase("inapp", json, sign(json, newKeys().getPrivate()));
        payment.checkPurchases(1, listener);
        await(1);
        payment.pay(1, listener);
        finishPurchaseScreen(payment, 44975);
        // Both the check and pay report fail:1, and the refused purchase is not consumed.
        assertEquals("[fail:1, fail:1]", events.toString());
        assertTrue("nothing consumed", owned("inapp", "coins"));
    }

    @Test
    public void serverVerificationFallsBackOnStrictVerify() throws Exception {
        final List<String> posted = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // The handler runs on the server's thread, so adds to posted are synchronized.
            synchronized (posted) {
                posted.add(body.toString("UTF-8"));
            }
            // A plain reply that Payment can't use as a verification answer, so the outcome
            // depends only on strictVerify.
            byte[] answer = "not an encrypted answer".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
            String json = purchase("coins");
            String signature = sign(json, KEYS.getPrivate());
            // Stored before start, so the purchase is already owned when checkPurchases runs.
            store.setPurchase("inapp", json, signature);
            Payment strict = start(config(url, true));
            strict.checkPurchases(1, listener);
            await(1);
            assertEquals("[fail:1]", events.toString());
            assertTrue("refused purchase stays", owned("inapp", "coins"));
            // One form decode gives the purchase exactly as the store signed it.
            Map<String, String> form = new HashMap<>();
            for (String pair : posted.get(0).split("&")) {
                // Limit 2 keeps any '=' inside a value, such as Base64 padding in the signature.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            assertEquals(json, form.get("jsonData"));
            assertEquals(signature, form.get("signature"));
            assertEquals(app.getPackageName(), form.get("packageName"));

            events.clear();
            // Same purchase and server, but lenient: the unusable answer now ends in success:1.
            Payment lenient = start(config(url, false));
            lenient.checkPurchases(1, listener);
            await(1);
            assertEquals("[success:1]", events.toString());
            // One post per Payment, so both modes ask the server.
            assertEquals(2, posted.size());
        } finally {
            server.stop(0);
        }
    }
}
