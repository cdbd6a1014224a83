package com.pelvirix.flashlighttools.constant;

/**
 * Broadcast actions for call state changes. The in-call service sends a call's state under the
 * ACTIVE/DISCONNECTED names and the call screen listens under CONNECTED/ENDED: each pair is one
 * action.
 */
public class CallActions {
    public static final String ACTION_CALL_CONNECTED = "com.pelvirix.flashlighttools.action.CALL_CONNECTED";
    public static final String ACTION_CALL_ENDED = "com.pelvirix.flashlighttools.action.CALL_ENDED";
    public static final String ACTION_CALL_ACTIVE = ACTION_CALL_CONNECTED;
    public static final String ACTION_CALL_DISCONNECTED = ACTION_CALL_ENDED;
}
