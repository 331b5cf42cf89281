/* Stand-in for the TianYu reader SDK's image helpers (not served). */
package com.cylalix.util.image;

public class ImageUtilFactory {

    public static ImageParser getImageParser() {
        return new ImageParser();
    }
}
