/*
 * A sign-in back end driven by the host Activity: init with a LoginConfig, forward onResume and
 * onActivityResult, then call login or the social actions. Void calls answer later through the
 * listener from setListener; the share methods return a boolean at once.
 */
package com.support.google.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.support.google.AdConfig;

/**
 * A sign-in service as the game sees it: login, the user and friends, sharing. Results come back
 * through the UserListener.
 */
public interface UserCenterInterface {
    void init(Activity activity, AdConfig.LoginConfig config);

    void setActivity(Activity activity);

    void setListener(UserListener listener);

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    void logout();

    boolean isLoggedIn();

    String getUserInfo();

    String getFriends();

    void sendChallenge(String title, String message);

    boolean sharePhoto(Bitmap bitmap);

    boolean shareLink(String url);

    void inviteFriends();

    void likePage();
}
