/*
 * Builds, without starting it, the Intent that opens LivenessActivity, filled with the difficulty,
 * voice and action-sequence settings read from default preferences and Settings.
 */
package com.sensetime.sample.liveness.tool;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sensetime.sample.liveness.LivenessActivity;

public class StartLivenessUtils {

    public static Intent startLiveness(Activity activity){

        //is it available to play voice or not (通过保存的值判断用户是否允许语音)
        boolean sound = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("notice", true);

        Intent intent = new Intent(activity, LivenessActivity.class);
        intent.putExtra("extra_difficulty", Settings.INSTANCE.getDifficulty(activity.getApplicationContext()));
        // Voice is on by default when the "notice" preference was never saved.
        intent.putExtra("extra_voice", sound);

        intent.putExtra("extra_sequences", Settings.INSTANCE.getSequencesInt(activity.getApplicationContext()));
        return intent;
    }
}
