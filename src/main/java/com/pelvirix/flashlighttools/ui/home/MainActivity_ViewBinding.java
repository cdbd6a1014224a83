/*
 * Binds MainActivity to its layout in the ButterKnife way. The constructor finds each annotated
 * view by id, casts it to the field's type and stores it, then routes clicks on the settings icon
 * and the memory card to clicks through a debouncing listener. A required id missing from the
 * layout makes the lookup throw, with a message naming the field or method. unbind reverses this,
 * nulling the view fields and removing the click listeners so neither side keeps holding the
 * other.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.view.widget.NoPaddingTextView;
import com.pelvirix.flashlighttools.view.widget.SwitchLayout;
import com.pelvirix.flashlighttools.view.widget.recycler.AutoLocateHorizontalView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept, like cleanMemoryView, only so unbind can remove its click listener.
   */
  private View settingView;

  private View cleanMemoryView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.switchLayout = Utils.findRequiredViewAsType(source, R.id.switch_layout, "field 'switchLayout'", SwitchLayout.class);
    target.mAutoLocateHorizontalView = Utils.findRequiredViewAsType(source, R.id.AutoLocateHorizontalView, "field 'mAutoLocateHorizontalView'", AutoLocateHorizontalView.class);
    target.tvGearNumber = Utils.findRequiredViewAsType(source, R.id.tv_gear_number, "field 'tvGearNumber'", TextView.class);
    target.ivTopBg = Utils.findRequiredViewAsType(source, R.id.iv_top_bg, "field 'ivTopBg'", ImageView.class);
    target.ivGearScrollBg = Utils.findRequiredViewAsType(source, R.id.iv_gear_scroll_bg, "field 'ivGearScrollBg'", ImageView.class);
    target.ivMainMiddle = Utils.findRequiredViewAsType(source, R.id.iv_main_middle, "field 'ivMainMiddle'", ImageView.class);
    target.tvResidueMemory = Utils.findRequiredViewAsType(source, R.id.tv_residue_memory, "field 'tvResidueMemory'", NoPaddingTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'clicks'");
    settingView = view;
    // DebouncingOnClickListener ignores further clicks on bound views until a re-enable posted to
    // the main thread runs, so a quick double tap calls clicks once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clean_memory, "method 'clicks'");
    cleanMemoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchLayout = null;
    target.mAutoLocateHorizontalView = null;
    target.tvGearNumber = null;
    target.ivTopBg = null;
    target.ivGearScrollBg = null;
    target.ivMainMiddle = null;
    target.tvResidueMemory = null;

    settingView.setOnClickListener(null);
    settingView = null;
    cleanMemoryView.setOnClickListener(null);
    cleanMemoryView = null;
  }
}
