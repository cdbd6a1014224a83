/*
 * Looks up SelectCallShowBgActivity's two view fields by id in the given root and fails at once if
 * either view is absent or of another type. unbind nulls both fields and drops the activity
 * reference.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;

public class SelectCallShowBgActivity_ViewBinding implements Unbinder {
  private SelectCallShowBgActivity target;

  public SelectCallShowBgActivity_ViewBinding(SelectCallShowBgActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.llDownloading = Utils.findRequiredViewAsType(source, R.id.ll_downloading, "field 'llDownloading'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectCallShowBgActivity target = this.target;
    // Because the reference is cleared below, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.llDownloading = null;
  }
}
