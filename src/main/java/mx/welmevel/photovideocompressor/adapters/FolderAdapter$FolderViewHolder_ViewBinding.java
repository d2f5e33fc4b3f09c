/*
 * Fills the three view fields of a FolderAdapter row holder from the row view given to the
 * constructor, looking up each by id and casting it to the field's type, and clears them on
 * unbind. No reference to the row view itself is kept, and unbind may run only once because a
 * second call throws.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.welmevel.photovideocompressor.R;

public class FolderAdapter$FolderViewHolder_ViewBinding implements Unbinder {
  private FolderAdapter.FolderViewHolder target;

  @UiThread
  public FolderAdapter$FolderViewHolder_ViewBinding(FolderAdapter.FolderViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.thumbImage, "field 'image'", ImageView.class);
    target.folderName = Utils.findRequiredViewAsType(source, R.id.tvFolderName, "field 'folderName'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.tvImagesCount, "field 'count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderAdapter.FolderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before the fields are nulled.
    this.target = null;

    target.image = null;
    target.folderName = null;
    target.count = null;
  }
}
