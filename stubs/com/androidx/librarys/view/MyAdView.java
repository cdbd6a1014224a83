/*
 * Stand-in for the ad SDK's banner view, which this project can't have: it shows no ad and
 * loading does nothing.
 */
package com.androidx.librarys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyAdView extends FrameLayout {

    public MyAdView(Context context) {
        super(context);
    }

    public MyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load() {
    }

    public void loadAd() {
    }

    public void refresh() {
    }
}
