/*
 * Shows a full-screen overlay with call controls while the phone rings, driven by call-state
 * changes from TelephonyManager. The listener registered in onCreate creates and adds a MyCallView
 * on ringing, starts its timer when the call goes off-hook, and removes it on idle; onDestroy
 * unregisters the listener. The view reports user actions back through the CallActionListener
 * methods. These answer by simulating a headset-hook key press, or end the call by invoking
 * telephony methods through reflection and then hide the overlay. phoneNumber, callView and
 * callViewShown are shared between the listener and those callbacks.
 */
package com.pelvirix.flashlighttools.service;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvirix.flashlighttools.constant.TelephonyMethodNames;
import com.pelvirix.flashlighttools.listener.CallActionListener;
import com.pelvirix.flashlighttools.view.widget.MyCallView;

import java.lang.reflect.Method;

public class MyCallService extends BaseService implements CallActionListener {

    TelephonyManager telephonyManager;
    WindowManager windowManager;
    /**
     * Built once in onCreate and reused for every overlay shown.
     */
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    MyCallView callView;
    /**
     * True only between a successful addView and the matching removeView; hideCallView checks it
     * so it never removes a view that was not attached.
     */
    boolean callViewShown;
    String phoneNumber;

    @Override
    public void onCreate() {
        // Must run first, because BaseService.onCreate fills displayMetrics, which sizes the
        // overlay below.
        super.onCreate();
        // 用于获取电话相关状态的管理类
        try {
            // A failure here is only logged and can leave telephonyManager null; every later use
            // sits inside a try block.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取系统级悬浮窗权限的类
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // An overlay window, which the overlay permission lets a service add without an activity
        // window: TYPE_PHONE before Android 8, TYPE_APPLICATION_OVERLAY from Android 8 on.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;// 格式

        // Not focusable, so key input keeps going to the windows beneath. Layout in screen lets
        // the overlay cover the whole display, and touches outside it are reported to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // 宽、高
        layoutParams.width = displayMetrics.widthPixels;
        // Sized to the screen's pixel width and height as read at service creation; these values
        // are not refreshed afterwards.
        layoutParams.height = displayMetrics.heightPixels;
    }

    /**
     * 手机通话状态监听类
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Stored before the switch so that showCallView, called just below for the ringing
            // state, hands the current number to the new view.
            phoneNumber = incomingNumber;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    hideCallView();
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    showCallView();
                    break;
                }
                // Off-hook follows ringing when an incoming call is answered, so the timer starts
                // on the view created then; with no overlay present, as for an outgoing call,
                // nothing happens.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (callView != null) {
                            callView.startTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示通话信息窗口
     */
    private void showCallView() {
        try {
            // A new view is created for each ringing event and wired back to this service for
            // answer and hang-up actions.
            callView = new MyCallView(context);
            callView.setCallListener(this);
            callView.setPhoneNumber(phoneNumber);
            windowManager.addView(callView, layoutParams);
            // Set only after addView succeeds, so a failed add leaves the flag false and
            // hideCallView does nothing.
            callViewShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏通话信息窗口
     */
    private void hideCallView() {
        try {
            // Covers idle events that come with no overlay, such as the current-state callback
            // delivered when the listener is first registered.
            if (!callViewShown) {
                return;
            }
            windowManager.removeView(callView);
            // The view is detached first, then released and dropped, so the next ringing event
            // starts from a null callView.
            callView.release();
            callView = null;
            callViewShown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // 移除通话监听器
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is removed here and again by the idle callback that follows; the flag check
     * turns the second removal into a no-op.
     */
    @Override
    public void endCall() {
        // 挂断通话：调用反射方式实现
        endCallByReflection();
        // 隐藏通话窗口
        hideCallView();
    }

    @Override
    public void answerCall() {
        // 接听电话：模拟耳机按键实现
        pressHeadsetHook();
    }

    @Override
    public void hangUp() {
        // 挂断电话
        endCall();
    }

    private void pressHeadsetHook() {
        try {
            // Before Android 5.0, only a headset-hook key-up is sent, as an ordered media-button
            // broadcast. From 5.0 on, AudioManager is given a key-down followed by a key-up,
            // forming one complete press.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                sendOrderedBroadcast(mediaButtonIntent, null);
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                audioManager.dispatchMediaKeyEvent(downEvent);
                audioManager.dispatchMediaKeyEvent(upEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void endCallByReflection() {
        try {
            // Works in two reflective steps: it fetches an internal telephony object from the
            // manager, then invokes the end-call method on that object. A null first result, which
            // includes any reflection failure, skips the second step.
            Object telephony = invokeMethod(telephonyManager, TelephonyMethodNames.GET_TELEPHONY);
            if (telephony != null) {
                invokeMethod(telephony, TelephonyMethodNames.END_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射执行指定方法
     *
     * @param caller     调用者
     * @param methodName 方法名
     * @param args       方法参数
     * @return 方法返回参数，无返回NULL
     */
    public static Object invokeMethod(Object caller, String methodName, Object... args) {
        try {
            // A null caller or an empty name skips reflection and falls through to return null.
            if (caller != null && !TextUtils.isEmpty(methodName)) {
                Class<?>[] paramsTypes = null;
                // With no arguments, paramsTypes stays null, which getDeclaredMethod treats as an
                // empty parameter list, so a no-argument method is matched.
                if (args != null && args.length > 0) {
                    paramsTypes = new Class<?>[args.length];
                }
                if (paramsTypes != null) {
                    for (int i = 0, len = args.length; i < len; i++) {
                        // Parameter types come from the arguments' runtime classes, so the lookup
                        // matches a method declared with exactly those classes; a null argument
                        // throws here, and the method then returns null.
                        paramsTypes[i] = args[i].getClass();
                    }
                }
                // getDeclaredMethod searches only caller's own runtime class, not its
                // superclasses, and it also finds private members.
                Method method = caller.getClass().getDeclaredMethod(methodName, paramsTypes);
                method.setAccessible(true);
                Object result = method.invoke(caller, args);
                method.setAccessible(false);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null also stands for a void method or a method that returned null, so callers cannot
        // tell those cases from a failure.
        return null;
    }
}
