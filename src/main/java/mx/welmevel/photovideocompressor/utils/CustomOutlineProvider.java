/*
 * The provider only applies on API 21 and up, as the annotation marks, so callers must check the
 * version before setting it on a view.
 */
package mx.welmevel.photovideocompressor.utils;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Gives a view a rounded-rectangle outline of the given corner radius in pixels, so its shadow
 * follows the rounded corners.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CustomOutlineProvider extends ViewOutlineProvider {
    private float mRadius;

    public CustomOutlineProvider(float radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Recomputed from the view's current size on every call, so the outline follows resizes;
        // the radius is not scaled.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }
}
