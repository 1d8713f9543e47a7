/*
 * Checks the firebase side. Starting com.support.firebase.Tracker must put the messaging token and
 * project id into SdkEnv and post both to the extra URL. RemoteConfig must answer typed lookups
 * from the config defaults. A local HttpServer on a free port receives the extra request and
 * records each body.
 */
package com.support.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.common.SdkEnv;
import com.sun.net.httpserver.HttpServer;
import com.support.google.AdConfig;
import com.support.google.RemoteConfig;
import com.support.google.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    @Test
    public void tokenReachesSdkEnvAndAsksForTheServerExtra() throws Exception {
        // A copy-on-write list, because the handler adds to it on the server's thread while the
        // test thread reads it.
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/extra", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            bodies.add(body.toString("UTF-8"));
            // Length -1 sends status 200 with no response body; only the request matters here.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkManager.init(activity, null);
            shadowOf(Looper.getMainLooper()).idle();
            AdConfig.getInstance().extraUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/extra";
            // Drops any request made during SdkManager.init, so bodies.get(0) is the one the
            // tracker sent.
            bodies.clear();

            new Tracker().initTracker(activity, AdConfig.getInstance().trackers.get(0));
            shadowOf(Looper.getMainLooper()).idle();
            String token = SdkEnv.getFireBaseToken();
            assertNotNull(token);
            assertEquals("example-project", SdkEnv.getProjectId());
            // Polls up to 500 times at 10 ms, about five seconds, since the request leaves on
            // another thread.
            for (int i = 0; i < 500 && bodies.isEmpty(); i++) Thread.sleep(10);
            // The body is form-encoded, so each ":" in the token arrives as %3A.
            assertTrue(bodies.toString(), bodies.get(0).contains("token=" + token.replace(":", "%3A")));
            assertTrue(bodies.get(0).contains("projectId=example-project"));
        } finally {
            // AdConfig is a shared singleton; with the URL left set, later tests would send
            // requests to a stopped server.
            AdConfig.getInstance().extraUrl = null;
            server.stop(0);
        }
    }

    @Test
    public void remoteConfigAnswersFromTheConfigDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        RemoteConfig config = SdkManager.remoteConfig;
        assertEquals("hello", config.getString("welcome"));
        assertEquals(3, config.getInt("level"));
        assertEquals(3L, config.getLong("level"));
        assertTrue(config.getBoolean("hard_mode"));
        assertEquals(0.5, config.getDouble("ratio"), 0);
        // Unknown keys and values of another type give the empty answer.
        assertEquals("", config.getString("missing"));
        assertEquals(0, config.getInt("missing"));
        assertFalse(config.getBoolean("welcome"));
        assertEquals(0, config.getLong("ratio"));
        assertEquals(0, config.getDouble("missing"), 0);
    }
}
