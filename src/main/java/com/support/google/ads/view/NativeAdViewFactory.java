/*
 * Builds a vertical LinearLayout of horizontal rows and starts a new row every columns ads. Each
 * cell is either the ad's own view or one that NativeAdViewHelper inflates from layoutId and
 * binds; an empty list gives an empty grid.
 */
package com.support.google.ads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.support.google.ads.NativeAd;
import com.support.google.ads.NativeAdData;

import java.util.ArrayList;

/**
 * Lays out several native ads as a grid: style is the number of columns (1 when below 1), and
 * each cell gets an equal share of the screen width.
 */
public final class NativeAdViewFactory {
    private NativeAdViewFactory() {
    }

    /**
     * Options of the grid; spacing is the gap in pixels between cells.
     */
    public static class NativeAdViewOptions {
        public int spacing;
    }

    /**
     * An ad that renders itself (getAdLayout not null) fills its cell as is; the others are drawn
     * into the app's layout.
     */
    public static View create(Context context, NativeAd group, int layoutId, int style, int screenWidth, ArrayList<NativeAdData> ads, NativeAdData.NativeAdListener listener, NativeAdViewOptions options) {
        int columns = Math.max(1, style);
        int spacing = options == null ? 0 : options.spacing;
        // Spacing is subtracted before dividing and the remainder is dropped: 1080 px, 3 columns
        // and spacing 12 give (1080 - 24) / 3 = 352 px per cell.
        int cellWidth = (screenWidth - spacing * (columns - 1)) / columns;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < ads.size(); i++) {
            // Rows start at indices 0, columns, 2*columns and so on; index 0 always starts one, so
            // row is set before the first addView.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins go only between rows and between cells, never before the first row or
                // the first column.
                rowParams.topMargin = i == 0 ? 0 : spacing;
                grid.addView(row, rowParams);
            }
            NativeAdData data = ads.get(i);
            View cell = data.getAdLayout();
            // A view can have only one parent, so a self-rendered view still attached elsewhere is
            // detached first; adding it while attached would throw.
            if (cell == null) {
                cell = NativeAdViewHelper.createView(context, layoutId, data, listener);
            } else if (cell.getParent() != null) {
                ((ViewGroup) cell.getParent()).removeView(cell);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = i % columns == 0 ? 0 : spacing;
            row.addView(cell, params);
        }
        return grid;
    }
}
