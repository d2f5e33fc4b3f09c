/*
 * Fills the holder's thumbnail field from the cell view when VideoViewHolder binds itself.
 */
package mx.welmevel.photovideocompressor.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.welmevel.photovideocompressor.R;

/**
 * Binds the thumbnail of a video cell. Unbind nulls it and throws if called twice.
 */
public class VideoAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private VideoAdapter.VideoViewHolder target;

  @UiThread
  public VideoAdapter$VideoViewHolder_ViewBinding(VideoAdapter.VideoViewHolder target, View source) {
    this.target = target;

    // Throws if the inflated cell lacks thumbImage or if that view is not an ImageView.
    target.image = Utils.findRequiredViewAsType(source, R.id.thumbImage, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local so the field can be cleared after this.target is nulled.
    VideoAdapter.VideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
