// Stand-in for the Google Mobile Ads SDK's MediationRewardedVideoAdAdapter: only its class keys
// network extras.
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdAdapter {
}
