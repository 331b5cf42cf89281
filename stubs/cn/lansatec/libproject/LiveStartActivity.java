/* Stand-in for the lansatec liveness SDK's camera screen (not served). The face in front of the
 * camera is the image file of the setting stub.ocr.face (see cn.lansatec.stub.OcrSetting); with no
 * face set nothing is detected and liveness fails. stub.ocr.fail: cancel leaves with
 * RESULT_CANCELED, timeout runs out of time before the actions are done, fail sees the face but
 * not the actions. The result carries the boolean extra "fail". */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OcrSetting.isCancel()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bulider.faceResult = 0;
        Bulider.bestFaceData = null;
        if (OcrSetting.isTimeout()) {
            finishWith(true);
            return;
        }
        byte[] face = OcrSetting.face();
        boolean passed = face != null && !OcrSetting.isFail();
        byte[] clipped = null;
        String bestInfo = null;
        String nextInfo = null;
        if (face != null) {
            Bulider.bestFaceData = face;
            clipped = clip(face);
            bestInfo = info(passed, "best");
            nextInfo = info(passed, "next");
        }
        if (Bulider.frontLiveCallback != null) {
            Bulider.frontLiveCallback.onFrontLivessFinished(face, bestInfo, face, nextInfo, clipped, passed);
            finishWith(Bulider.faceResult != 5);
        } else {
            finishWith(!passed);
        }
    }

    private void finishWith(boolean fail) {
        Intent data = new Intent();
        data.putExtra("fail", fail);
        setResult(RESULT_OK, data);
        finish();
    }

    /** What was checked: the actions asked for, the level and the time allowed. */
    private String info(boolean passed, String frame) {
        try {
            JSONObject info = new JSONObject();
            info.put("frame", frame);
            info.put("actions", new JSONArray(Bulider.lives));
            info.put("count", Bulider.liveCount);
            info.put("level", Bulider.liveLevel);
            info.put("hack", Bulider.frontHack);
            info.put("time", Bulider.liveTime);
            info.put("live", passed);
            return info.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The centre square of the face image, where the face sits in the camera's frame. */
    private byte[] clip(byte[] face) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(face, 0, face.length);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        return OcrSetting.jpeg(square);
    }
}
