/*
 * Builds the launch intent for LansatecBankCardOCRActivity from a JSON config and turns that
 * activity's reply into a JSON string through the inherited backSucceed and backFailure helpers.
 * Both start overloads parse the same orientation setting and put the same licence and auto-ratio
 * extras. One launches the scan for a result; the other hands the intent back for the caller to
 * launch. The result code and data from that launch are then passed to getResult.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.lansatec.libproject.LansatecBankCardOCRActivity;
import com.sensetime.utils.OcrUtils;
import com.sensetime.utils.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡扫描工具类
 */
public class BankCardUtil extends OcrUtils {

    //横屏
    public static String Horizontal = "HORIZONTAL";

    //竖屏
    public static String Vertical = "VERTICAL";

    /**
     * The context must be an Activity, since it is cast to one to launch the scan; the reply
     * arrives in that activity's onActivityResult under requestCode.
     */
    public static void start(Context context, String config, int requestCode) {

        //解析传入的配置JSON参数
        String orientation;
        // A null or malformed config, or one without an orientation key, throws here and falls
        // back to HORIZONTAL. Only the exact, case-sensitive value VERTICAL turns on
        // BANKCARD_AUTO_RATIO below: {"orientation":"VERTICAL"} gives true, "{}" throws and gives
        // false, and any other text such as "vertical" also leaves it false.
        try {

            JSONObject jsonObject = new JSONObject(config);
            orientation = jsonObject.getString("orientation");

        } catch (Exception e) {

            //默认横屏
            orientation = Horizontal;
        }

        //是不是自动检测比例（默认false）
        boolean autoRatio = false;

        //根据配置参数进行默认赋值
        if (!TextUtils.equals(orientation, Horizontal)) {

            //不是横屏
            if (TextUtils.equals(orientation, Vertical)) {

                //竖屏时开启 autoRatio
                autoRatio = true;
            }
        }

        //银行卡
        Intent intent = new Intent(context, LansatecBankCardOCRActivity.class);
        //授权码
        intent.putExtra("LICENCE", "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=");
        //自动检测比例
        intent.putExtra("BANKCARD_AUTO_RATIO", autoRatio);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Same config handling and extras as the other overload, but nothing is launched here: the
     * caller starts the returned intent itself and later passes its reply to getResult.
     */
    public static Intent start(Context context, String config) {

        //解析传入的配置JSON参数
        String orientation;
        try {

            JSONObject jsonObject = new JSONObject(config);
            orientation = jsonObject.getString("orientation");

        } catch (Exception e) {

            //默认横屏
            orientation = Horizontal;
        }

        //是不是自动检测比例（默认false）
        boolean autoRatio = false;

        //根据配置参数进行默认赋值
        if (!TextUtils.equals(orientation, Horizontal)) {

            //不是横屏
            if (TextUtils.equals(orientation, Vertical)) {

                //竖屏时开启 autoRatio
                autoRatio = true;
            }
        }

        //银行卡
        Intent intent = new Intent(context, LansatecBankCardOCRActivity.class);
        //授权码
        intent.putExtra("LICENCE", "MDYxNjE1xe6xXRRnW0Yac1M6rIqlcai2GbQn6dqf1icl/PCk2YVs1hR69ree8YWb2LIh3oso7rwmoomo1moe4jbP3utu9lcr7jwo2ooa9cyyu+ck9+fd0+dR1+Fa1+kn748v0+qd7gOo/sS=");
        //自动检测比例
        intent.putExtra("BANKCARD_AUTO_RATIO", autoRatio);

        return intent;
    }

    /**
     * Result codes 108 and 109 are checked first; any other code with non-null data, not only a
     * success code, is read as a finished scan.
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {

        if (resultCode == 108) {

            return backFailure("扫面图片质量不高或卡片不支持！");

        } else if (resultCode == 109 || data == null) {

            return backFailure("扫描错误！");

        } else {

            JSONObject result = new JSONObject();

            try {
                // A missing extra is null here, and JSONObject.put with a null value removes the
                // key, so an absent field is left out of the result.
                result.put("cardNum", data.getStringExtra("cardNum"));
                result.put("bankName", data.getStringExtra("bankName"));
                result.put("cardName", data.getStringExtra("cardName"));
                result.put("cardType", data.getStringExtra("cardType"));


                // The image is loaded from the file path in the cardPath extra, passed through the
                // inherited getContent and Base64-encoded; only JSONException is caught, so any
                // other exception raised while loading or encoding reaches the caller.
                result.put("cardImage", Base64Utils.encode(getContent(BitmapFactory.decodeFile(data.getStringExtra("cardPath")))));

            } catch (JSONException e) {

                e.printStackTrace();
                return backFailure("扫描错误！");
            }

            return backSucceed(result);
        }
    }

}
