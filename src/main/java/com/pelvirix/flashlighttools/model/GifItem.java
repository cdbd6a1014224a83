/*
 * CallShowGifAdapter compares url with the stored selection, and it uses coverResId both as the
 * cell image and as the cover id it stores.
 */
package com.pelvirix.flashlighttools.model;

/**
 * A call-show GIF: its url and the cover image shown for it in the picker.
 */
public class GifItem {
    private String url;
    private int coverResId;

    public GifItem(String url, int coverResId) {
        this.url = url;
        this.coverResId = coverResId;
    }

    public String getUrl() {
        return url;
    }

    public int getCoverResId() {
        return coverResId;
    }
}
