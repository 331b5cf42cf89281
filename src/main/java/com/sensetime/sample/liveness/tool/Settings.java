/*
 * Singleton enum that reads liveness-detection preferences. Difficulty comes from the default
 * shared preferences, and the detection sequence comes from a separate preferences file named by
 * DETECTLIST. Both are mapped by comparing the stored text with localized string resources.
 */
package com.sensetime.sample.liveness.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sensetime.sample.common.motion.liveness.R;

public enum Settings {
	INSTANCE;
	/**
	 * 获取难度
	 * 
	 * @param context
	 * @return 0:easy 256:normal 512:hard 768:hell -1:error
	 */
	public int getDifficulty(Context context) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key falls back to the normal text and yields 256. Stored text that matches
		// none of the four resources yields -1.
		String diffString = sharedPref.getString(Constants.COMPLEXITY,
				context.getString(R.string.normal));
		if (context.getString(R.string.easy).equals(diffString)) {
			return 0;
		} else if (context.getString(R.string.normal).equals(diffString)) {
			return 256;
		} else if (context.getString(R.string.hard).equals(diffString)) {
			return 512;
		} else if (context.getString(R.string.hell).equals(diffString)) {
			return 768;
		} else {
			return -1;// error
		}
	}

	/**
	 * 获取活检顺序
	 * 
	 * @return BLINK = 0, MOUTH = 1, YAW = 2, NOD = 3
	 */
	public int[] getSequencesInt(Context context) {
		// This is a different file from the default preferences used for difficulty, so a list
		// written there is not read here.
		SharedPreferences sharedPref = context.getSharedPreferences(
				Constants.DETECTLIST, Context.MODE_PRIVATE);
		String sequencesString = sharedPref.getString(Constants.DETECTLIST,
				Constants.DEFAULTDETECTLIST);
		// Tokens are split on runs of whitespace. If the blink, mouth, nod and yaw resources hold
		// those words, the default list maps to [0, 1, 3, 2].
		String[] sequencesStrings = sequencesString.split("\\s+");
		int[] sequencesInts = new int[sequencesStrings.length];
		// A token matching no resource keeps the array default 0, the same value as BLINK. A
		// leading space yields an empty first token, which also becomes 0.
		for (int i = 0; i < sequencesStrings.length; i++) {
			if (context.getString(R.string.blink).equals(sequencesStrings[i])) {
				sequencesInts[i] = 0;
			} else if (context.getString(R.string.mouth).equals(
					sequencesStrings[i])) {
				sequencesInts[i] = 1;
			} else if (context.getString(R.string.yaw).equals(sequencesStrings[i])) {
				sequencesInts[i] = 2;
			} else if (context.getString(R.string.nod).equals(sequencesStrings[i])) {
				sequencesInts[i] = 3;
			}
		}
		return sequencesInts;
	}
}
