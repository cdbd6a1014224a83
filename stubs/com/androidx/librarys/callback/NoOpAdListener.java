/*
 * Stand-in for the ad SDK's listener with empty callbacks, which this project can't have.
 */
package com.androidx.librarys.callback;

public class NoOpAdListener {

    public void onClose() {
    }
}
