// Stand-in for the Google Mobile Ads SDK's media view: a solid placeholder.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        // A gray box in this stub; the SDK draws the ad's image or video here.
        setBackgroundColor(Color.GRAY);
    }
}
