/*
 * Shows a call screen for one phone number, started through start with the number and a status
 * flag as extras; status 1 opens the panel already connected. The panel reports user actions back
 * through the CallActionListener methods. A broadcast receiver registered in initView starts the
 * panel timer on connect and closes the screen when the call ends. Finishing the screen leads to
 * onDestroy, which asks CallManager to end the call and unregisters the receiver.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.BindView;

import com.pelvirix.flashlighttools.CallManager;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.constant.CallActions;
import com.pelvirix.flashlighttools.listener.CallActionListener;
import com.pelvirix.flashlighttools.ui.base.BaseActivity;
import com.pelvirix.flashlighttools.view.widget.MyCallView;

public class ReceiverCallActivity extends BaseActivity implements CallActionListener {
  @BindView(R.id.callPanel_view)
  MyCallView callPanelView;
  private String phoneNumber;
  int status;
  public static void start(Context context, String phoneNumber, int status) {
    Intent starter = new Intent(context, ReceiverCallActivity.class);
    // NEW_TASK lets a non-activity context, such as a service or receiver, start this screen.
    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    starter.putExtra("phoneNumber", phoneNumber);
    starter.putExtra("status", status);
    context.startActivity(starter);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_call_comming;
  }

  @Override protected void handleIntent(Intent intent) {
    super.handleIntent(intent);
    phoneNumber = intent.getStringExtra("phoneNumber");
    // A missing status reads as -1, which initView treats like any value other than 1.
    status = intent.getIntExtra("status", -1);
  }

  @Override protected void initView(Bundle savedInstanceState) {
    callPanelView.setPhoneNumber(phoneNumber);
    callPanelView.setCallListener(this);
    if (status == 1) {
      callPanelView.showConnectedState();
    }
    IntentFilter intentFilter = new IntentFilter(CallActions.ACTION_CALL_CONNECTED);
    intentFilter.addAction(CallActions.ACTION_CALL_ENDED);
    registerReceiver(callReceiver, intentFilter);
  }

  @Override public void endCall() {
    finish();
  }

  @Override public void answerCall() {
    CallManager.getInstance().answerCall();
  }

  @Override public void hangUp() {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    CallManager.getInstance().endCall();
    unregisterReceiver(callReceiver);
  }

  /**
   * Created with the instance, so it already exists when initView registers it.
   */
  BroadcastReceiver callReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (CallActions.ACTION_CALL_CONNECTED.equals(action)) {
        callPanelView.startTimer();
      } else if (CallActions.ACTION_CALL_ENDED.equals(action)) {
        finish();
      }
    }
  };
}
