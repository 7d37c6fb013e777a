/*
 * Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid): the served svg-android 2.0.3 has
 * no getSVGFromResource, and no served artifact has it. Only what the app calls; the parsing is
 * handed on to AndroidSVG (com.caverock.androidsvg).
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {

    private SVGParser() {
    }

    /**
     * Parses the raw SVG resource; a resource that is not a valid SVG document throws
     * IllegalArgumentException.
     */
    public static SVG getSVGFromResource(Resources resources, int rawResId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, rawResId));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("raw resource 0x" + Integer.toHexString(rawResId)
                    + " is not a valid SVG document", e);
        }
    }
}
