/*
 * Returned by AppUtils.getContactInfo and has no setters; photo is null when the contact has no
 * photo or when BitmapFactory cannot decode it.
 */
package com.pelvirix.flashlighttools.model;

import android.graphics.Bitmap;

/**
 * A contact found for a phone number: display name and photo (null when it has none).
 */
public class ContactInfo {
    private String name;
    private Bitmap photo;

    public ContactInfo(String name, Bitmap photo) {
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
