/*
 * Scales a dp value by screen density against the 160 dpi baseline: at 480 dpi, 16 dp gives 16 *
 * 480 / 160 = 48 pixels.
 */
package com.bramerel.blender.template.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageHelper {

    /**
     * Density-independent pixels to this screen's pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
