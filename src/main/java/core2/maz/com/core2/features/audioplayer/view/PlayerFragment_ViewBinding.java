/*
 * Connects a PlayerFragment to views in its layout. The constructor looks up each required view by
 * id, assigns it to a fragment field, and routes clicks on the small player view and the collapse
 * icon to toggleBottomSheet. unbind undoes this by nulling the fields and removing both listeners,
 * and it may run only once per instance.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind clears it. A null value tells a second unbind call that the bindings are
   * already gone.
   */
  private PlayerFragment target;

  /**
   * Kept only so unbind can detach the click listener attached to this view.
   */
  private View cpvsPlayerSmallView;

  private View ivCollapseView;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    View view;
    target.bottomWrapper = Utils.findRequiredViewAsType(source, R.id.bottom_wrapper, "field 'bottomWrapper'", FrameLayout.class);
    target.clCanvas = Utils.findRequiredViewAsType(source, R.id.clCanvas, "field 'clCanvas'", CoordinatorLayout.class);
    target.cpvsPlayerLarge = Utils.findRequiredViewAsType(source, R.id.cpvsPlayerLarge, "field 'cpvsPlayerLarge'", CustomPlayerViewLarge.class);
    // Fetched untyped first because this one view both fills a field and receives a click handler.
    // The message names both uses if the view is missing.
    view = Utils.findRequiredView(source, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall' and method 'toggleBottomSheet'");
    target.cpvsPlayerSmall = Utils.castView(view, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall'", CustomPlayerViewSmall.class);
    cpvsPlayerSmallView = view;
    // The debouncing listener suppresses rapid repeated clicks, so one tap toggles the sheet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
    target.ivTranslate = Utils.findRequiredViewAsType(source, R.id.ivTranslate, "field 'ivTranslate'", MazImageView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeLayout.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnCLose, "field 'btnClose'", Button.class);
    // A click target only: no fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.ivCollapse, "method 'toggleBottomSheet'");
    ivCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomWrapper = null;
    target.clCanvas = null;
    target.cpvsPlayerLarge = null;
    target.cpvsPlayerSmall = null;
    target.ivTranslate = null;
    target.bottomSheet = null;
    target.swipeLayout = null;
    target.btnClose = null;

    // Removing the listeners drops the anonymous classes' hold on the captured fragment.
    cpvsPlayerSmallView.setOnClickListener(null);
    cpvsPlayerSmallView = null;
    ivCollapseView.setOnClickListener(null);
    ivCollapseView = null;
  }
}
