/*
 * Static helpers for images kept on external storage, plus one text-input formatter. Bitmaps are
 * cut to a centred square before the corner mask is applied. saveImg writes the raw bytes of a
 * string into APIConstants.SDPATHIMAGE, and getBitmapByPath reads such a file back by
 * Base64-decoding its first line. The other readers load raw bytes from a full path, or one text
 * line from imageBgPath. The readers and saveImg print any caught exception and return null or
 * false instead of throwing. bankNumAddSpace, unlike the other members, is an instance method and
 * attaches a watcher that groups digits in fours.
 */
package com.rennemex.dianshua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.rennemex.dianshua.constant.APIConstants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ToolsUtil {

    /**
     * Base folder used only by getBitmapByPath1, built once when the class loads from the external
     * storage directory at that moment.
     */
    static String imageBgPath = Environment.getExternalStorageDirectory().getPath() + "//rennemex/imagebg/";

    //设置圆角
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        //需要先将bitmap裁切成正方形的再添加圆角
        Bitmap bm = ImageCrop(bitmap);
        // ARGB_8888 keeps an alpha channel, so the corners left outside the mask stay transparent
        // after drawARGB clears the canvas.
        Bitmap output = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        final RectF rectF = new RectF(rect);
        // The radius is a fixed 100 pixels and is not scaled to the image: a 200x200 crop becomes
        // a full circle, while a 600x600 crop becomes a square with rounded corners.
        int radius = 100;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle acts only as a mask; with SRC_IN only its coverage matters and its
        // colour never shows.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, so the bitmap drawn
        // next is clipped to the rounded shape; drawing the bitmap before setting the mode would
        // lose the clip.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        return output;
    }

    /**
     * Cuts the largest centred square out of the bitmap. Example: 300x200 gives side 200, x offset
     * (300-200)/2=50 and y 0; 200x300 gives x 0 and y 50; a square input comes back at full size
     * from 0,0.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
        int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;
        //下面这句是关键
        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
    }

    /**
     * 将Byte转换成file
     *
     * @param fileName
     * @param bfile
     */
    public static File getFileFromBytes(String fileName, byte[] bfile) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        // file is assigned before any write, so a File object is returned even when opening or
        // writing failed and only a stack trace was printed.
        File file = null;
        try {
            // fileName is appended directly to APIConstants.SDPATH and no folder is created here,
            // so if the folder is missing the stream fails to open.
            file = new File(APIConstants.SDPATH + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and also closes the FileOutputStream
                    // underneath.
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 将指定目录下的文件数据转换成bitmap显示
     *
     * @param fileName
     * @return
     */
    public static Bitmap getFileFromBytes1(String fileName) {
        // fileName is a complete path here; no storage prefix is added, unlike the other readers.
        File file = new File(fileName);
        // 以字节数组的形式读到内存中
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] file_byte = new byte[(int) file.length()];
            try {
                int off = 0;
                int n;
                // read may return fewer bytes than requested, so the loop continues from off until
                // the array is full or the stream ends.
                while (off < file_byte.length
                        && (n = in.read(file_byte, off, file_byte.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }

            // decodeByteArray returns null when the bytes are not a supported image, so a null
            // result can come back with no exception.
            Bitmap bitmap = BitmapFactory.decodeByteArray(file_byte, 0,
                    file_byte.length, null);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 保存img到本地
     *
     * @return ture or false
     */
    public static boolean saveImg(String fileName, String imgStr, boolean cover) {
        try {
            // Creates the image folder on demand so the stream below can open.
            File imgPath = new File(APIConstants.SDPATHIMAGE);
            if (!imgPath.exists()) {
                imgPath.mkdirs();
            }
            File file = new File(APIConstants.SDPATHIMAGE + fileName);
            // An existing file is left untouched and false is returned unless cover is true; with
            // cover it is deleted and recreated empty before writing.
            if (file.exists()) {
                if (!cover) {    //文件存在， 不覆盖
                    return false;
                }
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fostream = new FileOutputStream(file);
            try {
                // The string's own characters are written in the platform default charset, with
                // nothing decoded. getBitmapByPath decodes only the first line as Base64, so a
                // picture stored this way must be a single line of Base64 text.
                byte[] buf = imgStr.getBytes();
                fostream.write(buf);
            } finally {
                fostream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除本地图片文件
     *
     * @param fileName
     * @return
     */
    public static boolean deleteImg(String fileName) {
        File imgPath = new File(APIConstants.SDPATHIMAGE);
        if (!imgPath.exists()) {
            imgPath.mkdirs();
        }
        File file = new File(APIConstants.SDPATHIMAGE + fileName);
        // The result of delete is ignored, and true is returned whether or not the file existed.
        if (file.exists()) {
            file.delete();
            return true;
        }
        return true;

    }

    /**
     * 判断用户头像本地存储文件是否存在
     *
     * @param fileName
     * @return
     */
    public static boolean noneUserMugshot(String fileName) {
        // True for an empty name or an existing file, false only for a non-empty name with no
        // file; a null name throws.
        if (fileName.equals("")) {
            return true;
        }
        File file = new File(APIConstants.SDPATHIMAGE + fileName);
        if (file.exists()) {
            return true;
        }
        return false;

    }

    /**
     * 根据路径获取图片bitmap对象
     *
     * @param path
     * @return Bitmap
     */
    public static Bitmap getBitmapByPath1(String path) {
        // An empty path yields null without touching storage; a null path throws here, outside the
        // try.
        if (path.equals("")) {
            return null;
        }
        File file = new File(imageBgPath + path);
        // 以字节数组的形式读到内存中
        try {
            BufferedReader buffer = new BufferedReader(
                    new FileReader(file));
            String from_file;
            try {
                // Only the first line is read. An empty file gives null here, the getBytes call
                // below then throws into the catch, and null is returned.
                from_file = buffer.readLine();
            } finally {
                buffer.close();
            }
            // The characters are turned back into bytes with the default charset and decoded
            // directly, with no Base64 step.
            byte[] file_byte = from_file.getBytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(file_byte, 0,
                    file_byte.length, null);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据路径获取图片bitmap对象
     *
     * @param path
     * @return Bitmap
     */
    public static Bitmap getBitmapByPath(String path) {
        if (path.equals("")) {
            return null;
        }
        // Same lookup as getBitmapByPath1, but in APIConstants.SDPATHIMAGE, the folder that
        // saveImg writes.
        File file = new File(APIConstants.SDPATHIMAGE + path);
        try {
            BufferedReader buffer = new BufferedReader(new FileReader(file));
            byte[] file_byte;
            try {
                String from_file = buffer.readLine();

                // The first line is taken as Base64 text of the image bytes; anything after it is
                // ignored.
                file_byte = Base64Utils.decode(from_file);

            } finally {
                buffer.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(file_byte, 0,
                    file_byte.length, null);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据路径获取图片数组
     *
     * @return String[]
     */
    public static String[] getFileNumByPath() throws Exception {
        // Both the base folder and the image folder are created if missing, so the listing below
        // normally sees a directory.
        File file = new File(APIConstants.SDPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File path = new File(APIConstants.SDPATHIMAGE);
        if (!path.exists()) {
            path.mkdirs();
        }
        // Returns bare file names in no guaranteed order; list gives null when the path is not a
        // readable directory.
        String[] fileArray = path.list();

        if (fileArray == null) {
            return null;
        }
        return fileArray;
    }


    /**
     * 银行卡输入的时候，每4个数字空开
     *
     * @param mEditText
     */
    public void bankNumAddSpace(EditText mEditText) {
        // One edit runs all three callbacks against the shared fields below: beforeTextChanged
        // counts the old length and spaces, onTextChanged copies the new text and decides whether
        // to reformat, and afterTextChanged rewrites the text.
        mEditText.addTextChangedListener(new TextWatcher() {

            int beforeTextLength = 0;
            int onTextLength = 0;
            // Set when a reformat is due and cleared after it; it also turns the nested callbacks
            // fired by setText into no-ops.
            boolean isChanged = false;
            int location = 0;
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // Spaces in the text before the edit, later compared with the spaces inserted in order
            // to shift the cursor.
            int konggeNumberB = 0;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                // Emptied here so that onTextChanged appends the new text to a clean buffer.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Skips reformatting when the length is unchanged, when the text is 3 characters
                // or shorter, or during the nested pass caused by setText. Resetting the flag
                // there makes the nested afterTextChanged skip as well, which stops endless
                // recursion.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                        || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Strips every space; the index only advances when nothing was removed, so
                    // runs of adjacent spaces are all caught.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    int konggeNumberC = 0;
                    for (int i = 0; i < buffer.length(); i++) {
                        // Spaces go in at 4, 9, 14 and 19 of the growing buffer. Example:
                        // '123456789' becomes '1234 56789', then '1234 5678 9'. Digits after the
                        // sixteenth form one tail of any length after the fourth space.
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            konggeNumberC++;
                            buffer.insert(i, ' ');
                        }
                    }
                    // The cursor moves right by the number of spaces gained. Example: the old text
                    // '1234 5678' has one space; typing '9' at the end leaves the cursor at 10;
                    // the result has two spaces, so the cursor moves to 11, the end of '1234 5678
                    // 9'.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamped to the new text so setSelection always gets an index within range.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText fires this watcher again, and the isChanged flag makes that nested
                    // pass do nothing.
                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }

}
