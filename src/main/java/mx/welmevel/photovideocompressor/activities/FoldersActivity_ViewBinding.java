/*
 * Assigns FoldersActivity's toolbar, grid, permission text and ad banner fields from the views
 * found under a source view, and fails if any id is absent or has another type. The
 * single-argument constructor searches the window's decor view. unbind nulls all four fields and
 * throws if called again.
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

public class FoldersActivity_ViewBinding implements Unbinder {
  private FoldersActivity target;

  @UiThread
  public FoldersActivity_ViewBinding(FoldersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FoldersActivity_ViewBinding(FoldersActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.foldersGridView = Utils.findRequiredViewAsType(source, R.id.gridViewImages, "field 'foldersGridView'", GridView.class);
    target.permissionTextView = Utils.findRequiredViewAsType(source, R.id.textPermissionDenied, "field 'permissionTextView'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FoldersActivity target = this.target;
    // Clearing target first marks the binding as used, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.foldersGridView = null;
    target.permissionTextView = null;
    target.adView = null;
  }
}
