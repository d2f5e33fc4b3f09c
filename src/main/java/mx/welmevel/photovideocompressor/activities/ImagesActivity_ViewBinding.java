/*
 * Fills the five view fields of ImagesActivity from its layout and routes clicks on the compress
 * button to checkForDeleteOption. Unbind clears the fields and the listener, and may run only
 * once.
 */
package mx.welmevel.photovideocompressor.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import mx.welmevel.photovideocompressor.R;

public class ImagesActivity_ViewBinding implements Unbinder {
  private ImagesActivity target;

  private View view2131296390;

  @UiThread
  public ImagesActivity_ViewBinding(ImagesActivity target) {
    // Uses the decor view as the search root, so every view of the content layout is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImagesActivity_ViewBinding(final ImagesActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is absent or not of the expected class; the description string names the
    // field in that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imagesGridView = Utils.findRequiredViewAsType(source, R.id.gridViewImages, "field 'imagesGridView'", GridView.class);
    target.permissionTextView = Utils.findRequiredViewAsType(source, R.id.textPermissionDenied, "field 'permissionTextView'", TextView.class);
    // btnCompress is both a field and a click target, so it is looked up once, cast for the field
    // and kept as the view to unhook later.
    view = Utils.findRequiredView(source, R.id.btnCompress, "field 'btnCompress' and method 'checkForDeleteOption'");
    target.btnCompress = Utils.castView(view, R.id.btnCompress, "field 'btnCompress'", Button.class);
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkForDeleteOption();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fields be cleared after this.target is already null, so a second call
    // fails fast.
    ImagesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imagesGridView = null;
    target.permissionTextView = null;
    target.btnCompress = null;
    target.adView = null;

    view2131296390.setOnClickListener(null);
    view2131296390 = null;
  }
}
