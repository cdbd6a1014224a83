/*
 * Stand-in for the ad SDK's ad controller, which this project can't have: it only records whether
 * it was started.
 */
package com.androidx.librarys.view;

import android.app.Activity;

public class AdController {

    private boolean running;

    public AdController(Activity activity, boolean testMode) {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        running = false;
    }
}
