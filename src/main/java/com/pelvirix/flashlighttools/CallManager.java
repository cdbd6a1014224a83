/*
 * Keeps one Call for the whole process: the in-call service stores it with setCall, and the call
 * screen later asks this same instance to answer or end it. Both actions do nothing while no call
 * is held.
 */
package com.pelvirix.flashlighttools;

import android.telecom.Call;
import android.telecom.VideoProfile;

/**
 * Holds the call that the in-call service hands over and answers or ends it for the call screen.
 */
public class CallManager {

    private static final CallManager INSTANCE = new CallManager();

    private Call call;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Answers the held call as an audio-only call.
     */
    public void answerCall() {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    /**
     * Disconnects the held call.
     */
    public void endCall() {
        if (call != null) {
            call.disconnect();
        }
    }
}
