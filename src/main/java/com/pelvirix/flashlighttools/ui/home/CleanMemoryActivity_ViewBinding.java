/*
 * Links CleanMemoryActivity's two view fields to the views with ids iv_clean and tv_memory_percent
 * inside the given source view, and fails if either view is absent or of another type. unbind
 * clears both fields again.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.view.widget.NoPaddingTextView;

public class CleanMemoryActivity_ViewBinding implements Unbinder {
  private CleanMemoryActivity target;

  public CleanMemoryActivity_ViewBinding(CleanMemoryActivity target, View source) {
    this.target = target;

    target.ivClean = Utils.findRequiredViewAsType(source, R.id.iv_clean, "field 'ivClean'", ImageView.class);
    target.tvMemoryPercent = Utils.findRequiredViewAsType(source, R.id.tv_memory_percent, "field 'tvMemoryPercent'", NoPaddingTextView.class);
  }

  @Override
  public void unbind() {
    CleanMemoryActivity target = this.target;
    // A second unbind throws, because the first one sets target to null; BaseActivity calls unbind
    // once, in onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClean = null;
    target.tvMemoryPercent = null;
  }
}
