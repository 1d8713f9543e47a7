/*
 * Checks for and removes house banner ads and builds the banner row. The row is an icon and a
 * title in a horizontal layout whose colors come from the banner object, and a click on it both
 * reports and opens the store. createBannerView needs at least one type-3 item, which hasAd tells.
 */
package com.support.delicious;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * House banner ads: AdConfig items of type 3, shown as a row tagged "giftbanner".
 */
public class BannerAds {
    public static boolean hasAd() {
        return AdConfig.getInstance().getItemCount(3) > 0;
    }

    public static void close() {
        IconAds.removeTagged("giftbanner");
    }

    /**
     * A random banner item's cached icon and title on the "background" and "color" colors of the
     * banner object; a click reports to the listener, then opens the item's store page.
     */
    public static View createBannerView(Activity activity, JSONObject banner, int height,
                                        final View.OnClickListener listener) throws JSONException {
        AdConfig config = AdConfig.getInstance();
        // Picks uniformly in [0, count), so with 3 items a random 0.7 gives 2.1, which becomes
        // index 2.
        final AdConfig.AdData item = config.getItem(3, (int) (Math.random() * config.getItemCount(3)));
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // getString throws JSONException if the key is absent, and Color.parseColor throws
        // IllegalArgumentException for an unreadable color.
        layout.setBackgroundColor(Color.parseColor(banner.getString("background")));
        ImageView icon = new ImageView(activity);
        icon.setImageURI(Uri.parse(SdkCache.cache().makeUri("icon" + item.icon, false)));
        // The icon is a square whose side is the banner height.
        layout.addView(icon, new LinearLayout.LayoutParams(height, height));
        TextView title = new TextView(activity);
        title.setText(item.title);
        title.setTextColor(Color.parseColor(banner.getString("color")));
        // Text is sized in pixels at a third of the height, so 90 gives 30 px. Width 0 with weight
        // 1 lets the title fill whatever width the icon leaves.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3f);
        layout.addView(title, new LinearLayout.LayoutParams(0, height, 1));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first, and the store opens after it.
                listener.onClick(view);
                SdkEnv.openPlayStore(item.packageName, "giftbanner");
            }
        });
        return layout;
    }
}
