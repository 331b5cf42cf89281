/*
 * Launches OcrCameraActivity to read one side of an identity card and converts its reply into a
 * JSON string with the card fields, the Base64 card image and a digest signature of that image.
 * Both scan overloads set the static Bulider.licence and the LICENCE extra and choose the side
 * through ocr_flag. One starts the activity and the other returns the intent. getResult picks
 * which fields to read from the request code, so callers should launch the front side with
 * REQ_CAMERA1 and the back side with REQ_CAMERA2 as the request code; any other request code ends
 * in a failure.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.OcrCameraActivity;
import com.sensetime.utils.OcrUtils;
import com.sensetime.utils.Base64Utils;
import com.dramevex.pipe.utils.CryptoUtils;

import org.json.JSONObject;

/**
 * 身份证扫描工具类
 */
public class IDCardUtil extends OcrUtils {

    /**
     * Compared with the result code, not the request code: a reply with this code is reported as a
     * timeout.
     */
    public static final int REQ_FAIL = 101;

    /**
     * These two values serve both as scanWhat selectors for scan and as the request codes that
     * getResult dispatches on.
     */
    public static final int REQ_CAMERA1 = 30;//身份证头像面

    public static final int REQ_CAMERA2 = 31;//身份证国徽面


    /**
     * 调用身份证扫描，结果通过intent中取出
     *
     * @param context     上下文对象
     * @param scanWhat    扫描面
     * @param requestCode 请求码
     */
    public static void scan(Context context, int scanWhat, int requestCode) {

        // Written to the shared static Bulider field before the intent is built, in addition to
        // the LICENCE extra below.
        Bulider.licence = "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=";
        // Only a scanWhat equal to REQ_CAMERA2 selects ocr_flag 0; every other value, REQ_CAMERA1
        // or not, selects 1, the portrait side.
        Intent intent = new Intent(context, OcrCameraActivity.class);
        //授权码
        intent.putExtra("LICENCE", "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=");
        //扫描模式  0 国徽面  1  头像人脸面
        if (scanWhat == REQ_CAMERA2) {
            //扫国徽面
            intent.putExtra("ocr_flag", 0);
        } else {
            //扫头像面
            intent.putExtra("ocr_flag", 1);
        }


        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    /**
     * 调用身份证扫描，结果通过intent中取出
     *
     * @param context     上下文对象
     */
    public static Intent scan(Context context, int scanWhat) {

        // Same setup as the launching overload. The caller starts the returned intent with
        // REQ_CAMERA1 or REQ_CAMERA2 as the request code so that getResult can read the reply.
        Bulider.licence = "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=";
        Intent intent = new Intent(context, OcrCameraActivity.class);
        //授权码
        intent.putExtra("LICENCE", "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=");
        //扫描模式  0 国徽面  1  头像人脸面
        if (scanWhat == REQ_CAMERA2) {
            //扫国徽面
            intent.putExtra("ocr_flag", 0);
        } else {
            //扫头像面
            intent.putExtra("ocr_flag", 1);
        }

        return intent;
    }


    /**
     * 获取身份证扫描结果
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data, int scanWhat) {

        // Stays empty unless parsing throws. Every other failure, such as a cancelled scan, null
        // data or an unexpected request code, reaches backFailure with an empty tip.
        String tip = "";

        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == REQ_CAMERA1 || requestCode == REQ_CAMERA2) {

                try {

                    if (requestCode == REQ_CAMERA1) {
                        JSONObject obj = new JSONObject();
                        // Prefixing with an empty string turns a missing extra into the text
                        // "null" rather than dropping the key.
                        obj.put("name", "" + data.getStringExtra("name"));//姓名
                        obj.put("sex", "" + data.getStringExtra("sex"));//性别
                        obj.put("folk", "" + data.getStringExtra("race"));//民族
                        obj.put("id", "" + data.getStringExtra("id"));//id号
                        obj.put("birthday", "" + data.getStringExtra("birth"));//出生日期
                        obj.put("address", "" + data.getStringExtra("address"));//地址

                        // The photo is reloaded from the file path the activity returns under
                        // FILEPATH_KEY, then encoded with the inherited getContent and
                        // Base64Utils.
                        Bitmap image = BitmapFactory.decodeFile(data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));

                        String base64str = Base64Utils.encode(getContent(image));

                        obj.put("cardImage", base64str);

                        //防伪签名
                        String encodeDigest = CryptoUtils.getInstance().EncodeDigest(Base64Utils.decode(base64str));

                        // The digest is computed over the Base64 text decoded back to bytes, so it
                        // covers the same image data that is placed in cardImage.
                        obj.put("imageSign", encodeDigest);

                        return backSucceed(obj);

                    } else if (requestCode == REQ_CAMERA2) {

                        JSONObject obj = new JSONObject();
                        obj.put("authority", "" + data.getStringExtra("authority"));//签发机关
                        // The two validity extras are joined with a hyphen; a missing value still
                        // appears as "null", giving "null-null" when both are absent.
                        obj.put("validity", data.getStringExtra("validdate1") + "-" + data.getStringExtra("validdate2"));//有效期限

                        Bitmap image = BitmapFactory.decodeFile(data.getStringExtra(OcrCameraActivity.FILEPATH_KEY));

                        String base64str = Base64Utils.encode(getContent(image));

                        obj.put("cardImage", base64str);

                        //防伪签名
                        String encodeDigest = CryptoUtils.getInstance().EncodeDigest(Base64Utils.decode(base64str));

                        obj.put("imageSign", encodeDigest);

                        return backSucceed(obj);
                    }

                } catch (Exception e) {

                    // Any exception while building the JSON, decoding the file or computing the
                    // digest lands here and is reported through the failure below with this tip.
                    e.printStackTrace();
                    tip = "身份证识别结果出现异常";
                }

            }
        } else if (resultCode == REQ_FAIL) {

            // A timeout is reported only for result code REQ_FAIL, whatever the request code.
            return backTimeOut("身份证识别超时");
        }

        return backFailure(tip);

    }

}
