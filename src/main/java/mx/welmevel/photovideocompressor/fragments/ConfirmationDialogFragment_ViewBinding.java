/*
 * Fills the confirmation dialog's three view fields by id from the inflated view, and clears them
 * again on unbind. Each lookup throws if the id is missing or if the view has a different type.
 */
package mx.welmevel.photovideocompressor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.welmevel.photovideocompressor.R;

public class ConfirmationDialogFragment_ViewBinding implements Unbinder {
  private ConfirmationDialogFragment target;

  @UiThread
  public ConfirmationDialogFragment_ViewBinding(ConfirmationDialogFragment target, View source) {
    this.target = target;

    target.btnYes = Utils.findRequiredViewAsType(source, R.id.btnYes, "field 'btnYes'", Button.class);
    target.btnNo = Utils.findRequiredViewAsType(source, R.id.btnNo, "field 'btnNo'", Button.class);
    target.tvAnnotation = Utils.findRequiredViewAsType(source, R.id.tvAnnotation, "field 'tvAnnotation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmationDialogFragment target = this.target;
    // Because target is set to null on the first call, a second unbind throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnYes = null;
    target.btnNo = null;
    target.tvAnnotation = null;
  }
}
