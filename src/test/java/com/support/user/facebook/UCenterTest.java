/*
 * Drives UCenter's Facebook login, friends, challenge, share, invite and like flows under
 * Robolectric. setUp calls com.facebook.a_2.a and com.facebook.x.a with null and clears p.answers.
 * It then builds a fresh activity and a UCenter with requestFriends on, and drains the main looper
 * so the SDK is up. The login() helper calls center.login(), checks the started activity and its
 * permissions, and feeds the result back through onActivityResult as a host activity would. Each
 * UserListener callback is appended to events as a tagged string, so tests compare exact callback
 * order.
 */
package com.support.user.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.android.common.SdkEnv;
import com.facebook.p;
import com.support.google.AdConfig;
import com.support.google.user.UserListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UCenterTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private UCenter center;

    @Before
    public void setUp() {
        com.facebook.a_2.a(null);
        com.facebook.x.a(null);
        p.answers.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.onCreate(activity, "test", "ucenter");
        AdConfig.LoginConfig config = new AdConfig.LoginConfig();
        // With requestFriends on, login asks for user_friends beside public_profile, as the helper
        // asserts.
        config.requestFriends = true;
        center = new UCenter();
        center.setListener(new UserListener() {
            public void onReceiveLoginResult(boolean success) { events.add("login:" + success); }
            public void onReceiveFriends(String friends) { events.add("friends:" + friends); }
            public void onReceiveChallengeResult(int count) { events.add("challenge:" + count); }
            public void onReceiveInviteResult(boolean success) { events.add("invite:" + success); }
            public void onReceiveLikeResult(boolean success) { events.add("like:" + success); }
        });
        center.init(activity, config);
        // The SDK comes up on the main thread's queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the login activity and hands back its result as the host would. */
    private void login(int resultCode, Intent data) {
        center.login();
        // This consumes the started activity, so each login call sees only its own request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("public_profile", "user_friends"),
                started.intent.getStringArrayListExtra("permissions"));
        // The request code from the started intent is passed back unchanged so the result reaches
        // the login flow.
        center.onActivityResult(started.requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginGivesUserAndFriendsThenLogout() throws Exception {
        // Canned answers are keyed by path: the profile under "me" and the friend list under
        // "me/friends".
        p.answers.put("me", "{\"id\":\"42\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\"}");
        p.answers.put("me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\","
                + "\"picture\":{\"data\":{\"url\":\"http://pic/7\"}}}]}");
        login(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));

        // Two callbacks arrive in order: the login result, then the friends as a JSON array string
        // after the "friends:" prefix.
        assertEquals(2, events.size());
        assertEquals("login:true", events.get(0));
        JSONObject friend = new JSONArray(events.get(1).substring("friends:".length())).getJSONObject(0);
        // The friend's nested picture.data.url comes back flattened into a plain picture string.
        assertEquals("http://pic/7", friend.getString("picture"));
        assertTrue(center.isLoggedIn());
        assertEquals("42", center.getUserId());
        JSONObject user = new JSONObject(center.getUserInfo());
        assertEquals("Ann Lee", user.getString("name"));
        // The user's picture is built from the id and the token, not taken from the answer. The
        // result is the path /v3.2/42/picture with width 128 and the token as query parameters.
        Uri picture = Uri.parse(user.getString("picture"));
        assertEquals("/v3.2/42/picture", picture.getPath());
        assertEquals("128", picture.getQueryParameter("width"));
        assertEquals("tok", picture.getQueryParameter("access_token"));
        assertEquals("42", SdkEnv.getFacebookId());
        // cached now: no second request
        assertEquals(events.get(1), "friends:" + center.getFriends());

        center.logout();
        assertFalse(center.isLoggedIn());
    }

    @Test
    public void cancelErrorAndMissingProfileFailTheLogin() {
        // A cancel and an error extra each report login:false.
        login(Activity.RESULT_CANCELED, null);
        login(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertFalse(center.isLoggedIn());
        // a token but no profile answer from the graph
        login(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        assertEquals(Arrays.asList("login:false", "login:false", "login:false"), events);
        // After failed logins, the user info is an empty JSON object.
        assertEquals("{}", center.getUserInfo());
        // an expired token does not count
        login(Activity.RESULT_OK, new Intent().putExtra("access_token", "old").putExtra("expires_at", 1L));
        assertFalse(center.isLoggedIn());
    }

    @Test
    public void challengeShareInviteAndLike() {
        center.sendChallenge("Beat me", "100 points");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Beat me", request.intent.getStringExtra("title"));
        assertEquals("100 points", request.intent.getStringExtra("message"));
        // Two recipient ids under "to" give challenge:2.
        center.onActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("7", "8"))));
        // A cancelled challenge answers challenge:0.
        center.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        // an expired token: the challenge is answered 0 and a new login starts
        center.onActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("error", "{HttpStatus: 400, facebookErrorCode: 190}"));
        // The error carrying code 190 starts FacebookActivity again, which is the new login.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // shareLink and sharePhoto each return true and start an activity. The link arrives as a
        // Uri extra and the bitmap as a one-item photos list.
        assertTrue(center.shareLink("https://example.com/game"));
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("https://example.com/game"), share.getParcelableExtra("uri"));
        assertTrue(center.sharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableArrayListExtra("photos").size());

        // Invite and like both report false here, which gives the last two entries.
        center.inviteFriends();
        center.likePage();
        assertEquals(Arrays.asList("challenge:2", "challenge:0", "challenge:0", "invite:false", "like:false"),
                events);
    }

    @Test
    public void withoutActivityCallsReportNegativeResults() {
        // With no activity set, every call below answers negatively at once and starts nothing.
        center.setActivity(null);
        center.login();
        center.sendChallenge("t", "m");
        center.inviteFriends();
        center.likePage();
        assertEquals(Arrays.asList("login:false", "challenge:0", "invite:false", "like:false"), events);
        assertFalse(center.isLoggedIn());
        assertEquals("{}", center.getUserInfo());
        assertEquals("[]", center.getFriends());
        // Without a login, the user id is sixteen zeros.
        assertEquals("0000000000000000", center.getUserId());
        // None of the calls started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void releasedCenterTellsNoOneAndDoesNotCrash() {
        // Released while the login's profile and the friends are still being asked for.
        p.answers.put("me", "{\"id\":\"42\",\"name\":\"Ann Lee\"}");
        center.login();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        center.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        // Friends are still empty because the main looper has not yet run the pending requests.
        assertEquals("[]", center.getFriends());
        // Release comes before idle, so the profile and friends answers arrive after release and
        // must reach no listener.
        center.release();
        shadowOf(Looper.getMainLooper()).idle();
        center.login();
        center.sendChallenge("t", "m");
        center.inviteFriends();
        center.likePage();
        // No callback at all, neither for the pending login nor for any call made after release.
        assertTrue(events.isEmpty());
    }
}
