/*
 * Chooses between the unified and express DFP native implementations and matches view creation and
 * release to that choice. init always sets unified to true. After init, createNativeAd therefore
 * builds DfpUnifiedNative, and createView takes the AbstractNativeAd layout path. The express
 * branches hand out the ad's own view and, on release, only detach it.
 */
package com.support.dfp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.support.google.AdConfig;
import com.support.google.ads.AbstractNativeAd;
import com.support.google.ads.NativeAdData;

public class Native extends AbstractNativeAd {

    private boolean unified;

    @Override
    public final NativeAdData createNativeAd() {
        return unified
                ? new DfpUnifiedNative(placement, context, (AdConfig.NativeConfig.NativeTimeoutConfig) config)
                : new DfpExpressNative(placement, context, (AdConfig.NativeConfig.NativeTimeoutConfig) config);
    }

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(context, config);
        unified = true;
    }

    @Override
    public View createView(int layoutId, final NativeAdData ad, final NativeAdData.NativeAdListener listener) {
        return unified ? super.createView(layoutId, ad, listener) : ad.getAdLayout();
    }

    @Override
    public void releaseView(View view) {
        // An express view is removed from its parent and given fresh wrap-content FrameLayout
        // params so it can be attached elsewhere; it is not destroyed here.
        if (view instanceof NativeExpressAdView) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                view.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        super.releaseView(view);
    }
}
