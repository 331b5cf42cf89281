/*
 * Caches screen width, height and status bar height in static fields shared by the whole process.
 */
package com.rennemex.dspsdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class ScreenUtil {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int statusBarHeight;

	public static void initScreenSize(Activity act) {
		// Measures only while both sizes are still unset, so later calls keep the first values.
		if (screenWidth <= 0 && screenHeight <= 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
			loadStatusBarHeight(act);
		}
	}

	/**
	 * 读取状态条高度
	 */
	public static void loadStatusBarHeight(Activity act) {
		// read Status bar height
		try {
			// Reads the status bar height's resource id by reflection on an internal resource
			// class, then converts it to pixels. Any failure is swallowed and leaves
			// statusBarHeight at its previous value, which starts at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = act.getResources().getDimensionPixelSize(x);
		} catch (Exception ee) {
		}
	}
}
