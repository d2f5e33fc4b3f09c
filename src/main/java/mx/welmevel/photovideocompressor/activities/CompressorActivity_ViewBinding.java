/*
 * Connects CompressorActivity's annotated fields to the views in its layout and routes the Cancel
 * and Accept clicks to cancelCompression and goToHome. The constructor looks up every view under a
 * source view and stores each one in the activity. It also keeps the two button views so that
 * unbind can detach their listeners. unbind then clears every field and may run only once.
 */
package mx.welmevel.photovideocompressor.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import mx.welmevel.photovideocompressor.R;

public class CompressorActivity_ViewBinding implements Unbinder {
  private CompressorActivity target;

  /**
   * Holds the Cancel button view so that unbind can remove its click listener.
   */
  private View view2131296297;

  /**
   * Holds the Accept button view so that unbind can remove its click listener.
   */
  private View view2131296296;

  @UiThread
  public CompressorActivity_ViewBinding(CompressorActivity target) {
    // Searches the whole window, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompressorActivity_ViewBinding(final CompressorActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all of these views.
    target.tvAnnotation = Utils.findRequiredViewAsType(source, R.id.tvAnnotation, "field 'tvAnnotation'", TextView.class);
    target.tvPercentage = Utils.findRequiredViewAsType(source, R.id.tvPercentage, "field 'tvPercentage'", TextView.class);
    target.progressPercentage = Utils.findRequiredViewAsType(source, R.id.progressPercentage, "field 'progressPercentage'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'cancelCompression'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    view2131296297 = view;
    // The debouncing listener ignores a click that follows another too closely, so a quick double
    // tap runs cancelCompression once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCompression();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'btnAccept' and method 'goToHome'");
    target.btnAccept = Utils.castView(view, R.id.btnAccept, "field 'btnAccept'", Button.class);
    view2131296296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHome();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.tvSizeSaved = Utils.findRequiredViewAsType(source, R.id.tvSizeSaved, "field 'tvSizeSaved'", TextView.class);
    target.tvSizeSaved2 = Utils.findRequiredViewAsType(source, R.id.tvSizeSaved2, "field 'tvSizeSaved2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompressorActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAnnotation = null;
    target.tvPercentage = null;
    target.progressPercentage = null;
    target.btnCancel = null;
    target.btnAccept = null;
    target.adView = null;
    target.tvSizeSaved = null;
    target.tvSizeSaved2 = null;

    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296296.setOnClickListener(null);
    view2131296296 = null;
  }
}
