/*
 * Action strings shared by the sender and the receiver of call broadcasts; a broadcast only
 * matches if both sides use these same constants.
 */
package com.pelvirix.flashlighttools.constant;

/**
 * Broadcast actions for call state changes, sent by the in-call service and received by the call
 * screen.
 */
public class CallActions {
    public static final String ACTION_CALL_CONNECTED = "com.pelvirix.flashlighttools.action.CALL_CONNECTED";
    public static final String ACTION_CALL_ENDED = "com.pelvirix.flashlighttools.action.CALL_ENDED";
}
