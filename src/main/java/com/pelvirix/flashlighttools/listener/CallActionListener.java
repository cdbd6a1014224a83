/*
 * Has one callback for each button of the call panel; the screen that owns the buttons implements
 * it.
 */
package com.pelvirix.flashlighttools.listener;

/**
 * Actions of the call panel's buttons: accept, reject and end.
 */
public interface CallActionListener {
    void answerCall();

    void endCall();

    void hangUp();
}
