// Stand-in for the Google Mobile Ads SDK's native ad options: the image orientation asked for.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_PORTRAIT = 1;

    final int imageOrientation;

    NativeAdOptions(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(imageOrientation);
        }
    }
}
