// Stand-in for the Google Mobile Ads SDK's MediationBannerAdapter: only its class keys network extras.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
