/*
 * Receives calls from the system's in-call framework. Each added call is handed to the CallManager
 * singleton, and ReceiverCallActivity is opened when the call is ringing or dialing. One shared
 * callback is registered on every call; it rebroadcasts the call's changes to active or
 * disconnected as app-wide intents and is unregistered when the call is removed.
 */
package com.pelvirix.flashlighttools.service;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.InCallService;

import com.pelvirix.flashlighttools.CallManager;
import com.pelvirix.flashlighttools.constant.CallActions;
import com.pelvirix.flashlighttools.ui.home.ReceiverCallActivity;

public class MyCallServiceM extends InCallService {

    Context context;

    /**
     * Other states are ignored, so receivers only ever see the connected and ended broadcasts.
     */
    private Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            super.onStateChanged(call, state);
            switch (state) {
                case Call.STATE_ACTIVE://正在通话
                {
                    sendBroadcast(new Intent(CallActions.ACTION_CALL_CONNECTED));
                    break;
                }
                case Call.STATE_DISCONNECTED://已挂断
                {
                    sendBroadcast(new Intent(CallActions.ACTION_CALL_ENDED));
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        try {
            // 监听call状态
            call.registerCallback(callback);
            CallManager.getInstance().setCall(call);
            // Only ringing and connecting calls open the screen, with 0 for the ringing case and 1
            // for the dialing case; calls added in any other state are stored but show nothing.
            // The number is the scheme-specific part of the call's handle URI; a missing handle
            // throws and is only logged.
            if (call.getState() == Call.STATE_RINGING) {
                // 响铃
                String phoneNumber = call.getDetails().getHandle().getSchemeSpecificPart();
                ReceiverCallActivity.start(context, phoneNumber, 0);
            } else if (call.getState() == Call.STATE_CONNECTING) {
                //拨号
                String phoneNumber = call.getDetails().getHandle().getSchemeSpecificPart();
                ReceiverCallActivity.start(context, phoneNumber, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        // Because every call shares one callback instance, this removes only this call's
        // registration.
        call.unregisterCallback(callback);
    }
}
