/*
 * Builds an alert dialog whose one button opens the system overlay-permission screen for this
 * package. It neither checks whether the permission is already granted nor learns the result, so
 * the grant must be checked again, for example with AppUtils.canDrawOverlays, once the user comes
 * back.
 */
package com.pelvirix.flashlighttools.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for the draw-over-other-apps permission that the call show needs, and opens the system
 * screen that grants it to this app.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(final Activity activity) {
        super(activity);
        setTitle("Permission needed");
        setMessage("Call show draws over the incoming-call screen. Allow this app to display over other apps.");
        setButton(BUTTON_POSITIVE, "Open settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "package:" uri opens the settings page for this app instead of the list of
                // all apps.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
            }
        });
    }
}
