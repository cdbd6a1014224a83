/*
 * Looked up by reflection, so the compiler never checks these names, and a wrong name only fails
 * at run time.
 */
package com.pelvirix.flashlighttools.constant;

/**
 * Names of the hidden telephony methods that are called by reflection to end a call: the
 * TelephonyManager's getter of its internal ITelephony, then that interface's end-call method.
 */
public class TelephonyMethodNames {
    public static final String GET_TELEPHONY = "getITelephony";
    public static final String END_CALL = "endCall";
}
