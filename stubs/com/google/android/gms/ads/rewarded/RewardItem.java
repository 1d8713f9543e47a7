// Stand-in for the Google Mobile Ads SDK's reward item.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here, unlike the SDK's RewardItem with getType and getAmount, so an earned reward carries
 * no type or amount.
 */
public interface RewardItem {
}
