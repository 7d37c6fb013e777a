/*
 * Stand-in for svg-android's SVG (com.larvalabs.svgandroid): the served svg-android 2.0.3 has no
 * SVGParser.getSVGFromResource, and no served artifact has it. Only what the app calls
 * (createPictureDrawable); the drawing is handed on to AndroidSVG (com.caverock.androidsvg).
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture mPicture;

    SVG(com.caverock.androidsvg.SVG document) {
        mPicture = document.renderToPicture();
    }

    /** A new drawable of the rendered document. */
    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(mPicture);
    }
}
