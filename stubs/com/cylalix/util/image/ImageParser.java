/* Stand-in for the TianYu reader SDK's image converter (not served): turns a bitmap into a 1-bit
 * BMP file for the reader's printer. Pixels darker than mid grey print; the background colour
 * decides which palette entry is index 0. */
package com.cylalix.util.image;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageParser {

    public final int BG_WHITE = 0;
    public final int BG_BLACK = 1;

    private int backColor = BG_WHITE;

    public void setBMPBackColor(int color) {
        backColor = color;
    }

    public byte[] imageToMonochromeBMP(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowSize = ((width + 31) / 32) * 4;
        int imageSize = rowSize * height;
        int offset = 14 + 40 + 8;
        byte[] bmp = new byte[offset + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 1;
        putInt(bmp, 34, imageSize);
        // palette: index 0 is the background
        int white = 0x00FFFFFF;
        putInt(bmp, 54, backColor == BG_WHITE ? white : 0);
        putInt(bmp, 58, backColor == BG_WHITE ? 0 : white);
        for (int y = 0; y < height; y++) {
            int row = offset + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                boolean dark = Color.alpha(c) >= 128 && grey < 128;
                boolean ink = backColor == BG_WHITE ? dark : !dark;
                if (ink) {
                    bmp[row + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bmp;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
