/*
 * Drives AdFullManager against a local HttpServer at the extra URL. start() records each request's
 * method and body and replies with the current answer and status, which the test changes between
 * calls. waitFor idles the main looper while it polls, so callbacks posted there run. One manager
 * is taken through five steps: no URL, a first load, a facebook id change, a changed answer and a
 * server error. Each step checks which Callback method fires and what the SdkManager.init listener
 * receives.
 */
package com.support.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.common.SdkEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdFullManagerTest {

    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * volatile because the handler reads answer and status on the server thread after the test
     * thread changes them.
     */
    private volatile String answer = "{\"extra\":\"one\"}";
    private volatile int status = 200;

    private HttpServer start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/extra", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            bodies.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] data = answer.getBytes("UTF-8");
            // The declared length matches data, and the same body is sent with status 500 as well.
            exchange.sendResponseHeaders(status, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        });
        server.start();
        return server;
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the final assertEquals fails on a timeout
        // and also on extra entries.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void loadBringsTheServerExtraToTheListener() throws Exception {
        HttpServer server = start();
        try {
            List<String> received = new ArrayList<>();
            List<String> kinds = new ArrayList<>();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkManager.init(activity, received::add);
            shadowOf(Looper.getMainLooper()).idle();
            // This callback stays registered for all four requests, so kinds holds one entry per
            // request, in order.
            AdFullManager.getInstance().addCallback(new AdFullManager.Callback() {
                @Override
                public void onSuccess(String extra) {
                    kinds.add("success " + extra);
                }

                @Override
                public void onFailure(String msg) {
                    kinds.add("failure");
                }

                @Override
                public void onUntouched(String extra) {
                    kinds.add("untouched " + extra);
                }
            });

            // No URL in the config: nothing is asked.
            SdkEnv.setFacebookId("fb-42");
            // The 50 ms sleep gives any stray request time to reach the server before bodies is
            // checked; the referrer set here still shows up in the next request.
            AdFullManager.getInstance().setReferrer("utm_source=test&utm_medium=cpc");
            Thread.sleep(50);
            assertTrue(bodies.isEmpty());

            AdConfig.getInstance().extraUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/extra";
            AdFullManager.getInstance().load();
            waitFor(received, 1);
            assertEquals("{\"extra\":\"one\"}", received.get(0));
            assertEquals("success {\"extra\":\"one\"}", kinds.get(0));
            String body = bodies.get(0);
            assertTrue(body, body.startsWith("POST "));
            assertTrue(body, body.contains("uuid=" + SdkEnv.getUUID()));
            assertTrue(body, body.contains("facebookId=fb-42"));
            // Form encoding turns "=" into %3D and "&" into %26 inside the referrer value.
            assertTrue(body, body.contains("referrer=utm_source%3Dtest%26utm_medium%3Dcpc"));

            AdFullManager.getInstance().onFacebookIdChanged();
            waitFor(kinds, 2);
            // The answer has not changed, so the refetch reports untouched with the same extra
            // instead of success.
            assertEquals("untouched {\"extra\":\"one\"}", kinds.get(1));

            answer = "{\"extra\":\"two\"}";
            AdFullManager.getInstance().load();
            waitFor(kinds, 3);
            assertEquals("success {\"extra\":\"two\"}", kinds.get(2));

            status = 500;
            AdFullManager.getInstance().load();
            waitFor(kinds, 4);
            assertEquals("failure", kinds.get(3));
            // received gains one entry per request, the failed one included, for four in all.
            assertEquals(4, received.size());
        } finally {
            AdConfig.getInstance().extraUrl = null;
            server.stop(0);
        }
    }
}
