package mx.welmevel.photovideocompressor.utils;

import android.util.DisplayMetrics;

public class Measurement {
    /**
     * Uses 160 dpi as the baseline where 1 dp equals 1 px. At 320 dpi, 48 px is 24 dp, and 24 dp
     * is 48 px.
     */
    public static float ConvertPxToDp(float px, DisplayMetrics metrics) {
        float dp, densityReference = 160f;

        // Calcular conversion
        dp = px / ( metrics.densityDpi / densityReference );

        return dp;
    }

    public static int ConvertDpToPx(float dp, DisplayMetrics metrics) {
        float px, densityReference = 160f;

        // Calculate the ratio of the screen density
        px = metrics.densityDpi / densityReference;

        // Return the pixels
        return Math.round(dp * px);
    }
}
