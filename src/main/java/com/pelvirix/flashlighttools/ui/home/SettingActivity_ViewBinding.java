/*
 * Connects SettingActivity's five view fields to views found by id and routes taps on five views
 * to its clicks method. Each clickable view gets a DebouncingOnClickListener, which drops rapid
 * repeat taps before they reach clicks. The clickable views are also held in this object's own
 * fields, so unbind can remove their listeners. tv_open_call_show is bound as a field with no
 * listener, while rl_set_about gets a listener but no activity field. unbind nulls the activity's
 * fields, removes every listener and drops the activity reference.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvirix.flashlighttools.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View voiceSwitchView;
  private View openCallShowView;
  private View openCallShowLayoutView;
  private View setCallReminderView;
  private View aboutView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // One local is reused for each lookup, and each view is then saved in its own field.
    View view;
    // findRequiredView throws when the id is absent from the root, and the description string only
    // shapes that error message.
    view = Utils.findRequiredView(source, R.id.iv_voice_switch, "field 'ivVoiceSwitch' and method 'clicks'");
    // castView fails with an error if the found view is not an ImageView.
    target.ivVoiceSwitch = Utils.castView(view, R.id.iv_voice_switch, "field 'ivVoiceSwitch'", ImageView.class);
    voiceSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_open_call_show, "field 'ivOpenCallShow' and method 'clicks'");
    target.ivOpenCallShow = Utils.castView(view, R.id.iv_open_call_show, "field 'ivOpenCallShow'", ImageView.class);
    openCallShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_open_call_show, "field 'rlOpenCallShow' and method 'clicks'");
    target.rlOpenCallShow = Utils.castView(view, R.id.rl_open_call_show, "field 'rlOpenCallShow'", RelativeLayout.class);
    openCallShowLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_set_call_reminder, "field 'rlSetCallReminder' and method 'clicks'");
    target.rlSetCallReminder = Utils.castView(view, R.id.rl_set_call_reminder, "field 'rlSetCallReminder'", RelativeLayout.class);
    setCallReminderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
    // Looked up for its text only, so it gets no click listener.
    target.tvOpenCallShow = Utils.findRequiredViewAsType(source, R.id.tv_open_call_show, "field 'tvOpenCallShow'", TextView.class);
    // This view exists only to route taps to clicks, so aboutView is its only reference.
    view = Utils.findRequiredView(source, R.id.rl_set_about, "method 'clicks'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clicks(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a second unbind throw at the null check above.
    this.target = null;

    target.ivVoiceSwitch = null;
    target.ivOpenCallShow = null;
    target.rlOpenCallShow = null;
    target.rlSetCallReminder = null;
    target.tvOpenCallShow = null;

    // Each listener is removed before its view reference is dropped, so later taps no longer reach
    // the activity's clicks method.
    voiceSwitchView.setOnClickListener(null);
    voiceSwitchView = null;
    openCallShowView.setOnClickListener(null);
    openCallShowView = null;
    openCallShowLayoutView.setOnClickListener(null);
    openCallShowLayoutView = null;
    setCallReminderView.setOnClickListener(null);
    setCallReminderView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
