/*
 * Converts between pixels and density-independent pixels using the screen's densityDpi relative to
 * the 160 dpi baseline.
 */
package mx.welmevel.photovideocompressor.utils;

import android.util.DisplayMetrics;

public class Measurement {
    public static float ConvertPxToDp(float px, DisplayMetrics metrics) {
        float densityReference = DisplayMetrics.DENSITY_DEFAULT;

        // Calcular conversion
        return px / ( metrics.densityDpi / densityReference );
    }

    /**
     * Example: 10 dp at 480 dpi gives a ratio of 3 and 30 px. Unlike the float result of
     * ConvertPxToDp, this rounds to the nearest whole pixel.
     */
    public static int ConvertDpToPx(float dp, DisplayMetrics metrics) {
        float density, densityReference = DisplayMetrics.DENSITY_DEFAULT;

        // Calculate the ratio of the screen density
        density = metrics.densityDpi / densityReference;

        // Return the pixels
        return Math.round(dp * density);
    }
}
