/*
 * Each callback answers one UserCenterInterface call: login, friends, challenge with a count,
 * invite and like.
 */
package com.support.google.user;

/**
 * Results of a UserCenterInterface's calls. User and friends arrive as JSON text.
 */
public interface UserListener {
    void onReceiveLoginResult(boolean success);

    void onReceiveFriends(String friends);

    void onReceiveChallengeResult(int count);

    void onReceiveInviteResult(boolean success);

    void onReceiveLikeResult(boolean success);
}
