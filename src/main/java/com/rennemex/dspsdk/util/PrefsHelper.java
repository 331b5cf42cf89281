/*
 * Reads a value from the "devices" preferences file, choosing the getter from the runtime type of
 * defaultValue.
 */
package com.rennemex.dspsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	public static Object getPreference(Context ctx, String key, Object defaultValue) {
		Object result = null;
		// defaultValue must not be null, since its class picks the getter. Types other than
		// String, Integer, Boolean, Float and Long return null.
		String type = defaultValue.getClass().getSimpleName();
		SharedPreferences sp = ctx.getSharedPreferences("devices", Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			result = sp.getString(key, (String) defaultValue);
		} else if ("Integer".equals(type)) {
			result = sp.getInt(key, (Integer) defaultValue);
		} else if ("Boolean".equals(type)) {
			result = sp.getBoolean(key, (Boolean) defaultValue);
		} else if ("Float".equals(type)) {
			result = sp.getFloat(key, (Float) defaultValue);
		} else if ("Long".equals(type)) {
			result = sp.getLong(key, (Long) defaultValue);
		}
		return result;
	}
}
