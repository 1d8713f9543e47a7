/*
 * Adds only getAdView to Ad2, so loading, showing and the listeners stay as Ad2 defines them.
 */
package com.support.google.ads;

import android.view.View;

/**
 * An ad source that shows itself through a view, such as a banner.
 */
public interface AdAdapter extends Ad2 {
    View getAdView();
}
