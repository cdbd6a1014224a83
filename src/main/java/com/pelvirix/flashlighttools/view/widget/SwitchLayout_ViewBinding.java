/*
 * Wires SwitchLayout's two views from the given source view, failing if either is missing or has
 * the wrong type, and clears them again on unbind.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;

public class SwitchLayout_ViewBinding implements Unbinder {
  private SwitchLayout target;

  public SwitchLayout_ViewBinding(SwitchLayout target, View source) {
    this.target = target;

    target.ivBtn = Utils.findRequiredViewAsType(source, R.id.iv_btn, "field 'ivBtn'", SwitchImageView.class);
    target.flBgView = Utils.findRequiredViewAsType(source, R.id.fl_bg_view, "field 'flBgView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SwitchLayout target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBtn = null;
    target.flBgView = null;
  }
}
