/*
 * Converts views into bitmaps, decodes bytes into downsampled bitmaps, saves bitmaps as PNG files
 * on external storage and compresses bitmaps into byte arrays. View capture measures the view at
 * its current width with a height limit, then draws it onto a new white-filled bitmap.
 */
package com.rennemex.dspsdk.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 图片工具类
 */

public class BitmapUtil {
 
    /**
     * 将一个View转化成Bitmap
     */
    public static Bitmap captureView(final View v) {
        // A negative height tells the other overload to use the view's current height.
        return captureView(v, -1);
    }

    /**
     * 将一个View转化成Bitmap
     */
    public static Bitmap captureView(final View view, int height) {
    	int width = view.getWidth();
        if (height < 0) {
            height = view.getHeight();
        }
        // Width is forced to the view's current width and the height is only an upper bound. The
        // bitmap itself is always the full requested height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return drawToBitmap(view, width, height);
    }
    
    public static Bitmap drawToBitmap(View view, int width, int height) {
    	// RGB_565 has no alpha channel, and the white fill makes transparent parts of the view
    	// come out white. A zero width or height makes createBitmap throw.
    	Bitmap newBm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newBm);
        cv.drawColor(Color.WHITE);
        view.draw(cv);
        return newBm;
    }
    
    public static Bitmap decodeBytes(byte[] bytes) {
    	if(bytes == null)
    		return null;
    	BitmapFactory.Options opt = new BitmapFactory.Options();
        // inSampleSize 8 decodes at one eighth of each dimension, so an 800x640 image becomes
        // 100x80. Bytes that cannot be decoded give null.
        opt.inSampleSize = 8;
        InputStream is = new ByteArrayInputStream(bytes);
        // The SoftReference is read back at once, so the caller receives an ordinary strong
        // reference.
        Bitmap bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt)).get();
        try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
    }
    
    //Bitmap保存到sdcard
	public static String saveToSdcard(Bitmap bitmap, String fileName){
		String filePath = "";
		try {
			// Nothing is written unless external storage is mounted. When it is, the SalesSlip
			// folder is created if needed.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			    File dir = new File(Environment.getExternalStorageDirectory() + "/SalesSlip");
			    if (!dir.exists()) {  
			        dir.mkdirs();  
			    }
			    File file = new File(dir, fileName + ".png");
			    // An existing file is never overwritten, and that case returns the empty path, the
			    // same as an unmounted card or a failed write.
			    if(!file.exists()){
				    filePath = dir + "/" + fileName + ".png";	
				    FileOutputStream fos = new FileOutputStream(filePath);
				    try {
				        bitmap.compress(Bitmap.CompressFormat.PNG, 25, fos); 
				        fos.flush();
				    } finally {
				        // The stream is closed in finally, so a failing compress or flush still
				        // releases the file.
				        fos.close(); 	    
				    }
			    }				    
			}	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filePath = "";
		} catch (IOException e) {
			e.printStackTrace();
			filePath = "";
		}
		return filePath;
	}
	
	/**
	 * 将bitmap压缩成byte[]
	 */
	public static byte[] toCompressedBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		int targetSize = 100; //压缩后的大小为100k
		// The first pass uses quality 60 while options starts at 80, so the first retry uses 70.
		// The loop makes at most eight retries and ends at quality 0.
		bitmap.compress(CompressFormat.PNG, 60, baos);
		while (baos.toByteArray().length / 1024 > targetSize && options > 0) {	// 循环判断如果压缩后图片是否大于100kb,大于继续压缩		
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			bitmap.compress(CompressFormat.PNG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		byte[] content = baos.toByteArray();
		try {
			baos.flush();
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return content;
	}
	
}
