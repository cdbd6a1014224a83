/*
 * Static helpers for toasts, screen size, logging, the overlay permission, call-time text, contact
 * lookup and the speakerphone. Helpers without a Context parameter use MyApp's stored context, so
 * they only work after the application has been created.
 */
package com.pelvirix.flashlighttools.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvirix.flashlighttools.MyApp;
import com.pelvirix.flashlighttools.model.ContactInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = "FlashlightTools";

    public static void showToast(int resId) {
        Toast.makeText(MyApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenHeight() {
        return MyApp.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not name one.
     */
    public static int getStatusBarHeight() {
        Resources resources = MyApp.getAppContext().getResources();
        // Reads the status bar height from the platform's own dimension resource, found by name;
        // getIdentifier returns 0 when no such resource exists.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }

    /**
     * Below 6.0 the overlay permission is granted at install.
     */
    public static boolean canDrawOverlays(Context context) {
        // From M the user grants this in settings, which PermissionDialog opens. The short-circuit
        // means Settings.canDrawOverlays, which was added in M, is never called below that level.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Call duration as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(long seconds) {
        if (seconds >= 3600) {
            // For example, 3725 seconds: 3725/3600 gives 1 hour, 3725%3600 is 125, which /60 gives
            // 2 minutes, and 3725%60 gives 5 seconds, so the result is "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        // Minutes are padded to two digits, for example 125 gives "02:05" and 59 gives "00:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Looks the number up in the contacts. Returns null when no contact has it.
     */
    public static ContactInfo getContactInfo(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // Uri.encode percent-encodes the number as a single path segment, so characters such as
        // '+' or '#' cannot break the lookup uri.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only the id and the display name are projected, so column 0 is the contact id and column
        // 1 the name, and the code below reads them by index.
        Cursor cursor = resolver.query(lookupUri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // ContentResolver.query may return null; that case is treated as no contact found.
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number, only the first row is used.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            Bitmap photo = null;
            // try-with-resources closes the photo stream; a null stream, which means the contact
            // has no photo, is simply not closed.
            try (InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri)) {
                if (photoStream != null) {
                    photo = BitmapFactory.decodeStream(photoStream);
                }
            } catch (IOException e) {
                // Only closing the stream throws this, after the photo is decoded.
                e.printStackTrace();
            }
            return new ContactInfo(cursor.getString(1), photo);
        } finally {
            cursor.close();
        }
    }

    public static void setSpeakerOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }
}
