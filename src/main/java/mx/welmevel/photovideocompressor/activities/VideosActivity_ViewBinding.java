/*
 * Connects VideosActivity's annotated view fields to views found by id, and clears them again. The
 * constructors look up each id under the given root and cast the view to the field's type, failing
 * if a view is missing or of the wrong type; unbind nulls every field and may run only once.
 */
package mx.welmevel.photovideocompressor.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import mx.welmevel.photovideocompressor.R;

public class VideosActivity_ViewBinding implements Unbinder {
  private VideosActivity target;

  @UiThread
  public VideosActivity_ViewBinding(VideosActivity target) {
    // With no root given, the activity's window decor view is searched, which covers its whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideosActivity_ViewBinding(VideosActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.videosGridView = Utils.findRequiredViewAsType(source, R.id.gridViewVideos, "field 'videosGridView'", GridView.class);
    target.permissionTextView = Utils.findRequiredViewAsType(source, R.id.textPermissionDenied, "field 'permissionTextView'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideosActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.videosGridView = null;
    target.permissionTextView = null;
    target.adView = null;
  }
}
