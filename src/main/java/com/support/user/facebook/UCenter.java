/*
 * Implements UserCenterInterface on top of the Facebook SDK: login and logout, the current user
 * and friends as JSON strings, challenge requests, and photo and link sharing. init keeps a weak
 * reference to the Activity and starts the SDK with a FacebookInitCallback bound to this center;
 * ProfileCallback later calls back into updateSelf and fetchFriends, which cache their results in
 * selfJson and friendsJson. Most public methods first pass isValid, which needs initialized still
 * true and the Activity still alive. When it fails they return "{}", "[]" or false, or report a
 * failed result to the listener. release turns every isValid-gated method into such a default.
 */
package com.support.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.async.AsyncExecutor;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.facebook.a_2;
import com.facebook.appevents.g;
import com.facebook.i;
import com.facebook.internal.ab;
import com.facebook.internal.ac;
import com.facebook.internal.z;
import com.facebook.l;
import com.facebook.login.j;
import com.facebook.login.m$3;
import com.facebook.login.q;
import com.facebook.m;
import com.facebook.p;
import com.facebook.share.b.v;
import com.facebook.share.b.y;
import com.facebook.t;
import com.facebook.w;
import com.facebook.x;
import com.support.google.AdConfig;
import com.support.google.AdFullManager;
import com.support.google.user.UserCenterInterface;
import com.support.google.user.UserListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenter implements UserCenterInterface {
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String PERMISSION_FRIENDS = "user_friends";
    public static final String PERMISSION_EMAIL = "email";
    /**
     * Set by setListener and set to null by release, after which the null-checked callbacks stop
     * reporting.
     */
    UserListener listener;
    com.facebook.e callbackManager;
    /**
     * Starts true; init sets it false below API 16 and release sets it false, and isValid reads
     * it.
     */
    private boolean initialized = true;
    /**
     * A weak reference does not keep the Activity alive; once it is collected, isValid fails.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Null until updateSelf finds a profile, and reset to null when it finds none, so getUserInfo
     * tries again on its next call.
     */
    private String selfJson;
    /**
     * Stays null until a friends request succeeds; once set, fetchFriends sends no new request.
     */
    private String friendsJson;
    /**
     * Copied from the login config; it decides both whether login asks for user_friends and
     * whether fetchFriends sends any request.
     */
    private boolean requestFriends;
    private Bundle shareBundle;

    final void updateSelf() {
        final x profile = x.a();
        if (profile != null) {
            SdkLog.log("ufb#update self success");
            String token = "";
            if (a_2.b()) {
                a_2 accessToken = a_2.a();
                token = accessToken.e;
            }
            // JSONObject.quote escapes each value and wraps it in quotes, so a name such as Al
            // "Jo" still yields valid JSON from this format string.
            selfJson = String.format("{\"id\":%s, \"name\":%s, \"picture\":%s}", JSONObject.quote(profile.a),
                    JSONObject.quote(profile.b), JSONObject.quote(createProfilePictureUri(profile.a, 128, 128, token).toString()));
            SdkEnv.setFacebookId(profile.a);
            AdFullManager.getInstance().onFacebookIdChanged();
        } else {
            SdkLog.log("ufb#update self fails");
            selfJson = null;
        }
    }

    /**
     * Returns true once it has tried to send a request, even if sending threw, and false when
     * friends are cached or not requested; callers use false to report "[]" themselves.
     */
    final boolean fetchFriends() {
        if (friendsJson == null && requestFriends) {
            String[] fields = new String[]{"id", "name", "picture.height(128).width(128)"};
            try {
                p request = new p(
                        a_2.a(), "me/friends");
                Bundle parameters = request.d;
                // The fields parameter becomes "id,name,picture.height(128).width(128)".
                parameters.putString("fields", TextUtils.join(",", fields));
                request.d = parameters;
                request.a(new p.b() {
                    @Override
                    public final void a(t response) {
                        l error = response.b;
                        i exception = error == null ? null : error.f;
                        // A response with neither a result nor an error is turned into an
                        // exception so it takes the failure branch.
                        if (response.a == null && exception == null) {
                            exception = new i("GraphObjectPagingLoader received neither a result nor an error.");
                        }
                        if (exception == null) {
                            JSONArray jsonArray = response.a.optJSONArray("data");
                            if (jsonArray.length() > 0) {
                                // Each friend's picture object is flattened to its URL, so
                                // {"picture":{"data":{"url":"u"}}} becomes {"picture":"u"}; an
                                // entry without that shape throws JSONException before put and is
                                // left unchanged.
                                for (int i = jsonArray.length() - 1; i >= 0; --i) {
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        JSONObject obj = object.getJSONObject("picture");
                                        obj = obj.getJSONObject("data");
                                        object.put("picture", obj.getString("url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                friendsJson = jsonArray.toString();
                                if (listener != null)
                                    listener.onReceiveFriends(friendsJson);
                                SdkLog.log("ufb#friends " + friendsJson);
                            } else {
                                SdkLog.log("ufb#friends 0");
                                // An empty list is cached as "[]" too, so it is not requested
                                // again.
                                friendsJson = "[]";
                                if (listener != null)
                                    listener.onReceiveFriends(friendsJson);
                            }
                        } else {
                            // On error friendsJson stays null, so a later getFriends or
                            // fetchFriends sends the request again.
                            exception.printStackTrace();
                            if (listener != null)
                                listener.onReceiveFriends("[]");
                        }
                    }
                });
                request.a();
                return true;
            } catch (Exception | Error e) {
                e.printStackTrace();
                listener.onReceiveFriends("[]");
                return true;
            }
        }
        return false;
    }

    private boolean isValid() {
        // Reads activityRef without a null check, so setActivity or init must run before any gated
        // call.
        boolean valid = initialized && activityRef.get() != null;
        if (!valid) {
            try {
                // The exception is thrown and caught right away only to log a stack trace and
                // message; isValid itself never throws it.
                throw new RuntimeException("ufb#not valid: init " + initialized);
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.log(e.getLocalizedMessage());
            }
        }
        return valid;
    }


    @Override
    public void onResume() {
        if (isValid()) {
            activityRef.get();
        }
    }

    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the SDK only when the host forwards them here and callbackManager has been
        // set.
        if (isValid() && callbackManager != null) {
            SdkLog.log("ufb#result: " + resultCode);
            callbackManager.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private AsyncExecutor asyncExecutor;

    @Override
    public void init(Activity activity, AdConfig.LoginConfig config) {
        // The Activity and the friends flag are stored before the API check, so even below API 16
        // later calls find a reference, though isValid fails on initialized.
        activityRef = new WeakReference<>(activity);
        requestFriends = config.requestFriends;
        if (Build.VERSION.SDK_INT < 16) {
            initialized = false;
            return;
        }
        if (asyncExecutor == null) {
            // Created only on the first init; later calls keep the same executor.
            asyncExecutor = new AsyncExecutor(3);
        }
        if (SdkLog.debug()) {
            m.d();
            m.a(w.APP_EVENTS);
        }
        g.a(g.a_2.a);
        // The init callback gets this center, which the profile callback later reaches as
        // owner.initCallback.center.
        m.a(activity.getApplication(), new FacebookInitCallback(this));
        g.a(activity.getApplication());

        SdkLog.log("ufb#init success!!");
    }


    @Override
    public void setListener(UserListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendChallenge(final String title, final String message) {
        if (isValid()) {
            com.facebook.share.c.b.d();
            com.facebook.share.c.b shareDialog = new com.facebook.share.c.b(activityRef.get());
            shareDialog.a(callbackManager, new com.facebook.g() {
                @Override
                public void a(Object result) {
                    List<String> pending = ((com.facebook.share.c.b.a_2) result).b;
                    // The challenge result is the size of list b, or 0 when that list is null.
                    int size = pending == null ? 0 : pending.size();
                    listener.onReceiveChallengeResult(size);
                }

                @Override
                public void a() {
                    listener.onReceiveChallengeResult(0);
                }

                @Override
                public void a(i error) {
                    error.printStackTrace();
                    // error code 190: the access token is no longer valid, so log in again
                    if (error.toString().contains("facebookErrorCode: 190")) {
                        shareBundle = new Bundle();
                        shareBundle.putString("title", title);
                        shareBundle.putString("message", message);
                        login();
                    }
                    listener.onReceiveChallengeResult(0);
                }
            });

            com.facebook.share.b.d.b builder = new com.facebook.share.b.d.b();
            // d takes the title and a the message before the content is built from the builder and
            // shown.
            builder.d = title;
            builder.a = message;
            com.facebook.share.b.d content = new com.facebook.share.b.d(builder, (byte) 0);
            shareDialog.a(content);
        } else if (listener != null) {
            listener.onReceiveChallengeResult(0);
        }
    }

    @Override
    public boolean sharePhoto(Bitmap bitmap) {
        // Unlike most methods here, sharing skips isValid and uses SdkEnv's Activity; true only
        // means the dialog call was made, not that anything was shared.
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            v.a_2 builder = new v.a_2();
            builder.b = bitmap;
            v photo = builder.a();
            com.facebook.share.b.w content = new com.facebook.share.b.w.a_2().a(photo).a();
            new com.facebook.share.c.c(activity)
                    .a(content, com.facebook.share.c.c.c_2.AUTOMATIC);
            return true;
        }
        return false;
    }

    @Override
    public boolean shareLink(String url) {
        // Same pattern as sharePhoto: no isValid check, and true is returned as soon as the dialog
        // call is made.
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            y.a_2 builder = new y.a_2();
            builder.b = Uri.parse(url);
            y link = builder.a();
            com.facebook.share.b.z.a_2 contentBuilder = new com.facebook.share.b.z.a_2().a(link);
            com.facebook.share.b.z content = new com.facebook.share.b.z(contentBuilder, (byte) 0);


            new com.facebook.share.c.c(activity)
                    .a(content, com.facebook.share.c.c.c_2.AUTOMATIC);
            return true;
        }
        return false;
    }

    @Override
    public void login() {
        if (isValid()) {
            Collection<String> permissions;
            // public_profile is always asked for; user_friends only when requestFriends is set.
            if (requestFriends) {
                permissions = Arrays.asList("public_profile", "user_friends");
            } else {
                permissions = Arrays.asList("public_profile");
            }
            com.facebook.login.m loginManager = com.facebook.login.m.a();
            Activity activity = activityRef.get();
            if (permissions != null) {
                // If m.a reports true for any permission, login throws i naming it instead of
                // starting a request.
                for (String permission : permissions) {
                    if (com.facebook.login.m.a(permission)) {
                        throw new i(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
                                permission));
                    }
                }
            }
            // Each login attempt gets a fresh random UUID string.
            j.c request = new j.c(loginManager.a,
                    Collections.unmodifiableSet(permissions != null ? new HashSet<String>(permissions) : new HashSet<String>()),
                    loginManager.b_3, loginManager.c, m.l(), UUID.randomUUID().toString());
            request.f = a_2.b();
            q startDelegate = new com.facebook.login.m.a_2(activity);
            com.facebook.login.l logger = com.facebook.login.m.b.a(startDelegate.a());
            // The start event is logged only when a logger is found; its extras JSON goes under
            // the key "6_extras".
            if (logger != null) {
                Bundle bundle = com.facebook.login.l.a(request.e);
                try {
                    JSONObject extras = new JSONObject();
                    extras.put("login_behavior", request.a.toString());
                    extras.put("request_code", j.a());
                    extras.put("permissions", TextUtils.join(",", request.b_3));
                    extras.put("default_audience", request.c.toString());
                    extras.put("isReauthorize", request.f);
                    if (logger.c != null) {
                        extras.put("facebookVersion", logger.c);
                    }
                    bundle.putString("6_extras", extras.toString());
                } catch (JSONException e) {
                    // the extras only enrich the login event, so it is logged without them
                }
                logger.a.b("fb_mobile_login_start", bundle);
            }
            com.facebook.internal.e.a(com.facebook.internal.e.b.Login.a(), new m$3(loginManager));
            // When the start fails, the failure is passed to m.a with ERROR and the exception is
            // then thrown out of login to its caller.
            if (!com.facebook.login.m.a(startDelegate, request)) {
                i exception = new i("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                com.facebook.login.m.a(startDelegate.a(), j.d.a_2.ERROR, null, exception, false, request);
                throw exception;
            }
        } else {
            // In an invalid state, login failure is reported at once, unless release dropped the
            // listener.
            if (listener != null)
                listener.onReceiveLoginResult(false);
        }
    }

    @Override
    public boolean isLoggedIn() {
        boolean logged = false;
        if (isValid()) {
            a_2 accessToken = a_2.a();
            // True only when a_2.a() returns an object whose e() is false.
            logged = accessToken != null && !accessToken.e();
        }
        return logged;
    }

    public String getUserId() {
        // Sixteen zeros are returned when the center is invalid or no profile exists.
        String id = "0000000000000000";
        if (isValid()) {
            x profile = x.a();
            if (profile != null) {
                id = profile.a;
            }
        }
        return id;
    }

    @Override
    public void logout() {
        if (isValid()) {
            com.facebook.login.m loginManager = com.facebook.login.m.a();
            try {
                // Three SDK calls run in order; if one throws, the rest are skipped and the
                // exception is only printed.
                a_2.a(null);
                x.a(null);
                loginManager.a(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void inviteFriends() {
        if (isValid()) {
            com.facebook.share.c.a_2.d();
        }
        // Invite and like always report false, whether or not the center is valid, to a listener
        // that release has not dropped.
        if (listener != null)
            listener.onReceiveInviteResult(false);
    }

    @Override
    public void likePage() {
        if (isValid()) {
            com.facebook.share.a.g.d();
            com.facebook.share.a.g.e();
        }
        if (listener != null)
            listener.onReceiveLikeResult(false);
    }


    @Override
    public String getUserInfo() {
        if (isValid()) {
            // The user JSON is built lazily on the first call and stays "{}" while no profile
            // exists.
            if (selfJson == null) {
                updateSelf();
            }
            if (selfJson == null) {
                return "{}";
            }
            return selfJson;
        }
        return "{}";
    }

    @Override
    public String getFriends() {
        if (isValid()) {
            if (friendsJson == null) {
                // The first call starts the request and returns "[]" at once; the real list
                // arrives through onReceiveFriends and is returned by later calls.
                fetchFriends();
                return "[]";
            }
            return friendsJson;
        }
        return "[]";
    }

    /**
     * After release every isValid-gated method returns its default, and callbacks that check the
     * listener report nothing.
     */
    public void release() {
        listener = null;
        initialized = false;
    }

    /**
     * Negative sizes clamp to 0 and at least one must stay positive: (-5, 0) throws
     * IllegalArgumentException, (0, 64) adds only height=64, and (128, 128) adds both. The path is
     * m.i() then the userId then picture; access_token is added unless ab.a(accessToken) returns
     * true.
     */
    static Uri createProfilePictureUri(String userId, int width, int height, String accessToken) {
        ac.a(userId, "userId");
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        if (width == 0 && height == 0) {
            throw new IllegalArgumentException("Either width or height must be greater than 0");
        }
        Uri.Builder uriBuilder = Uri.parse(z.b()).buildUpon()
                .path(String.format(Locale.US, "%s/%s/picture", m.i(), userId));
        if (height != 0) {
            uriBuilder.appendQueryParameter("height", String.valueOf(height));
        }
        if (width != 0) {
            uriBuilder.appendQueryParameter("width", String.valueOf(width));
        }
        uriBuilder.appendQueryParameter("migration_overrides", "{october_2012:true}");
        if (!ab.a(accessToken)) {
            uriBuilder.appendQueryParameter("access_token", accessToken);
        }
        return uriBuilder.build();
    }
}
