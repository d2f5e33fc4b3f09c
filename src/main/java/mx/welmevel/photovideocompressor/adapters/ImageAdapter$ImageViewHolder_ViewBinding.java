/*
 * Fills the image and checkbox fields of an ImageAdapter row holder from its row view, looking up
 * each by id and casting it to the field's type; unbind nulls both fields and throws if called a
 * second time.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.welmevel.photovideocompressor.R;

public class ImageAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private ImageAdapter.ImageViewHolder target;

  @UiThread
  public ImageAdapter$ImageViewHolder_ViewBinding(ImageAdapter.ImageViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.thumbImage, "field 'image'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.selectionCheckBox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated call hits the check above.
    this.target = null;

    target.image = null;
    target.checkBox = null;
  }
}
