/*
 * Stand-in for the ad SDK's full-screen ad, which this project can't have: no ad ever loads, so it
 * is never ready and showing it does nothing.
 */
package com.androidx.librarys.view;

import android.app.Activity;

import com.androidx.librarys.callback.NoOpAdListener;

public class FullScreenAd {

    public FullScreenAd(Activity activity, boolean testMode) {
    }

    public void setAdListener(NoOpAdListener listener) {
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
