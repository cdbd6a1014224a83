/*
 * Binds the call panel view of ReceiverCallActivity by id and type in the constructor and clears
 * it in unbind, which throws if called a second time.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.view.widget.MyCallView;

public class ReceiverCallActivity_ViewBinding implements Unbinder {
  private ReceiverCallActivity target;

  public ReceiverCallActivity_ViewBinding(ReceiverCallActivity target, View source) {
    this.target = target;

    target.callPanelView = Utils.findRequiredViewAsType(source, R.id.callPanel_view, "field 'callPanelView'", MyCallView.class);
  }

  @Override
  public void unbind() {
    ReceiverCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callPanelView = null;
  }
}
