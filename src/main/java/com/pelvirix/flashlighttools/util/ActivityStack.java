/*
 * Keeps a process-wide list of live activities, which the activities add themselves to and remove
 * themselves from; exitApp finishes them all.
 */
package com.pelvirix.flashlighttools.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, so that the app can close them all at once.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity; each leaves the stack in its onDestroy.
     */
    public void exitApp() {
        // Loops over a copy because finishing an activity leads to removeActivity, which would
        // change the list during iteration and throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
