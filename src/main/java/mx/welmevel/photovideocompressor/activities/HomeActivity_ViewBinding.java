/*
 * Finds the three home buttons in the activity's view tree and attaches click listeners that call
 * its package-private open methods. The constructor must run after the layout is set. Unbind
 * releases the listeners and the activity, and may run only once.
 */
package mx.welmevel.photovideocompressor.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mx.welmevel.photovideocompressor.R;

/**
 * Connects each choice of the home screen to the method that opens its screen.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View view2131296387;

  private View view2131296388;

  private View view2131296389;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Searches from the window's decor view, which holds the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description names the method in that error.
    view = Utils.findRequiredView(source, R.id.btnImages, "method 'openImages'");
    view2131296387 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved on, so a
    // double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFolders, "method 'openFolders'");
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFolders();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVideos, "method 'openVideos'");
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVideos();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their hold on the activity, so the buttons no longer keep it
    // reachable.
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296388.setOnClickListener(null);
    view2131296388 = null;
    view2131296389.setOnClickListener(null);
    view2131296389 = null;
  }
}
