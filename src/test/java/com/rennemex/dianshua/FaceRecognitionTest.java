/*
 * Exercises the face recognition SDK under Robolectric, apart from the app's own screens. After
 * init, the SDK screen shows the licence refusal toast when it starts. A tap on its start button
 * shows a progress dialog, gets the same refusal, dismisses the dialog and starts no screen. A
 * second test reads the motion sequence the liveness helper puts in the intent it returns.
 */
package com.rennemex.dianshua;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sensetime.sample.liveness.tool.StartLivenessUtils;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fppactivity.FacePPApplication;
import com.syvano.android.sdk.facerecognition.fppactivity.FaceRecognitionActivity;
import com.syvano.android.sdk.facerecognition.fpputil.ClickHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The face recognition SDK from its own start: the vendor's licence server refuses; the liveness screen's motions. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    @Test
    public void theScreenShowsTheLicenceRefusalAndATapRetriesWithoutStartingLiveness() {
        // The SDK is initialized with the application before its screen is built; the arguments
        // are passed as they stand.
        FacePPApplication.init(RuntimeEnvironment.getApplication(), null, 100, "dianshua");
        FaceRecognitionActivity screen = Robolectric.buildActivity(FaceRecognitionActivity.class).setup().get();
        Host.awaitToast("授权失败，请退出重新加载");

        // Resetting the toast record makes the second wait match only a toast raised by the tap,
        // not the one from start-up.
        ShadowToast.reset();
        ClickHelper.reset();
        screen.findViewById(R.id.bt_startLiveness).performClick();
        // The tap's progress dialog is the latest one shown; its message is read before the
        // refusal dismisses it.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在联网授权中...", shadowOf(dialog).getMessage());
        Host.awaitToast("授权失败，请退出重新加载");
        assertFalse(dialog.isShowing());
        // Null means the refusal left no screen started, so liveness did not begin.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void livenessAsksForTheDefaultMotionsBlinkMouthNodYaw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // startLiveness returns the intent it builds, so its extra_sequences array can be compared
        // directly, order included.
        assertArrayEquals(new int[]{0, 1, 3, 2}, StartLivenessUtils.startLiveness(activity).getIntArrayExtra("extra_sequences"));
    }
}
