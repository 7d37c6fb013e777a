/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here; com.weather.pangea is its
 * drawing layer): a marker icon, a bitmap.
 */
package com.weather.pangea.model.overlay;

import android.graphics.Bitmap;

public class Icon {

    private final Bitmap mBitmap;

    public Icon(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
