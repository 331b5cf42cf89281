/*
 * Bridges JavaScript calls from a Cordova web view to native features: execute receives an action
 * name and JSON arguments, hands the work to Cordova's thread pool, and answers through that
 * call's CallbackContext. Scan and liveness actions launch an activity through the Cordova
 * interface; their results arrive later in onActivityResult, which reshapes the scanner's JSON and
 * answers the callback saved in mResultCallbackContext. EventBus events handled by onEvent answer
 * the callback of the most recent execute call, held in mCallbackContext. initialize must run
 * before any action, since it sets the context, activity, preference helper and Cordova interface
 * and registers with EventBus; onDestroy unregisters.
 */
package com.rennemex.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import cn.lansatec.libproject.util.BankCardUtil;
import cn.lansatec.libproject.util.IDCardUtil;
import cn.lansatec.libproject.util.LivenssUtil;

import com.alibaba.fastjson.JSON;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.ShareInfo;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.shared.ShareHelper;
import com.rennemex.dianshua.utils.CryptoUtils;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.ToolUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.syvano.android.sdk.facerecognition.fppactivity.WebActivity;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.rennemex.dianshua.R;

/**
 * ******************************************************
 * Description： cordova插件
 */
public class CordovaJFService extends CordovaPlugin {

    public static final String MD5KEY = "YOUR_MD5_KEY"; // key值
    /**
     * Callback of the latest execute call of any action; onEvent answers through it, so an event
     * reaches whichever call came last.
     */
    private CallbackContext mCallbackContext;
    /**
     * Callback of the latest scan or liveness action; only onActivityResult answers through it,
     * because those results arrive after execute has returned.
     */
    private CallbackContext mResultCallbackContext;
    private Activity activity;
    public SharedPreferencesHelper mSettings;
    private Context context;
    CryptoUtils cryptoUtils;
    private long transLog;
    private final String TRANSLOG = "transLog"; // 流水号
    private final String TRANSDATE = "transDate"; // 日期
    private final String TRANSTIME = "transTime"; // 时间
    private final String OSTYPE = "osType";// 平台

    private CordovaInterfaceImpl mCordovaInterface;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity();
        activity = cordova.getActivity();
        mSettings = SharedPreferencesHelper.getInstance(context);

        // The cast expects the runtime to pass a CordovaInterfaceImpl; its startActivityForResult
        // routes the launched activity's result back to this plugin's onActivityResult.
        mCordovaInterface = (CordovaInterfaceImpl) cordova;

        // Pairs with the unregister in onDestroy; without this registration onEvent never receives
        // EventUI posts.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        mCallbackContext = callbackContext;
        // Only these five actions start an activity whose result comes back later, so only they
        // replace the result callback; other actions leave it pointing at the last scan.
        if ("startLiveness".equals(action) || "cardIdSideFront".equals(action) || "cardIdSideBack".equals(action)
                || "scanBankCardHorizontal".equals(action) || "scanBankCardVertical".equals(action)) {
            mResultCallbackContext = callbackContext;
        }

        // Work leaves the WebView thread here and execute returns true at once for every action;
        // branches that touch views hop back to the UI thread themselves.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + action + ">>");
                try {
                    // Dispatch is by exact action string; an action matching no branch falls
                    // through silently and its callback is never completed.
                    if (action.equals("getEnv")) {
                        callbackContext.success(getEnvMessage());
                    } else if (action.equals("RSAEncode")) {
                        JSONObject jsonObject = args.getJSONObject(0);
                        callbackContext.success(onRSAPwd(jsonObject.optString("password"),
                                jsonObject.optString("account"))); // 密码加密
                    } else if (action.equals("MD5Encode")) {
                        // args[0] is hashed as a string; the answer is the uppercase digest, or ""
                        // if UTF-8 encoding fails.
                        callbackContext.success(onMD5Pwd(args.getString(0))); // 密码加密
                    } else if (action.equals("getPerference")) {
                        // 获取config配制信息
                        callbackContext.success(onGetPreferenceValuesToKey(args));
                    } else if (action.equals("setPerference")) {
                        // 保存数据到config文件
                        onSavaParams(args);
                    } else if (action.equals("getTokenData")) {
                        callbackContext.success(getPhoneBaseMessage()); // 获取当前手机硬件与安全信息
                    } else if (action.equals("shareToSMS")) {
                        // 跳到短信页面
                        startSharedForSMS(args.getString(0).toString());
                    } else if ("OpenSignPanelWhenSessionExpired".equals(action)) {
                        // session失效，跳到登录页面
                        sessionExpired();
                    } else if ("quit".equals(action)) {
                        // 退出
                        onQuit();
                    } else if ("isHiddenTabBar".equals(action)) {
                        // 首页底部导航栏隐藏与显示
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An args[0] of "show" shows the tab bar and any other value
                                    // hides it; the cast needs the hosting activity to be
                                    // MainActivity, otherwise the ClassCastException is caught and
                                    // reported as "error".
                                    if ("show".equals(args.get(0).toString()))
                                        ((MainActivity) cordova.getActivity()).showTab();
                                    else
                                        ((MainActivity) cordova.getActivity()).hideTab();
                                    callbackContext.success("success");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callbackContext.error("error");
                                }
                            }
                        });

                    } else if ("getLocation".equals(action)) {
                        //获取定位
                        SharedPreferences preferences = context.getSharedPreferences("dianshua", 0);
                        // Coordinates are read as strings from the named preference file, each
                        // defaulting to "0" when nothing was stored.
                        String latitude = preferences.getString("latitude", "0");
                        String longitude = preferences.getString("longitude", "0");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("longitude", longitude);
                        jsonObject.put("latitude", latitude);
                        LogUtils.e("longitude:" + longitude + "......latitude:" + latitude);

                        callbackContext.success(jsonObject);
                    } else if ("enterTheCreditList".equals(action)) {
                        // Expects args shaped like [[{"req": ...}]]; the req value is kept in
                        // urlStr for the UI runnable started by enterTheCreditList.
                        JSONArray creditArgs = args.getJSONArray(0);
                        JSONObject creditParams = creditArgs.getJSONObject(0);
                        urlStr = creditParams.getString("req");
                        enterTheCreditList();

                    } else if ("dismissTheCreditList".equals(action)) {
                        dismissTheCreditList();
                    }else if ("shareToWeChart".equals(action)) {
                        // args[0] is turned back into text and parsed with fastjson into a
                        // ShareInfo.
                        ShareInfo shareInfo = JSON.parseObject(args.getJSONObject(0).toString(), ShareInfo.class);
                        shareToWeChart(shareInfo);
                    }else if ("startLiveness".equals(action)) {
                        // Liveness uses request code 21, which onActivityResult maps to the
                        // liveness image.
                        Intent intent = LivenssUtil.start(mCordovaInterface.getActivity());
                        mCordovaInterface.startActivityForResult(CordovaJFService.this, intent, 21);
                    } else if ("cardIdSideFront".equals(action)) {
                        // scanType is kept in a field because onActivityResult passes it back to
                        // IDCardUtil.getResult; the front side uses 0 with request code 30, the
                        // back side REQ_CAMERA2 with code 31.
                        scanType = 0;
                        Intent intent = IDCardUtil.scan(context, scanType);
                        mCordovaInterface.startActivityForResult(CordovaJFService.this, intent, 30);
                    } else if ("cardIdSideBack".equals(action)) {
                        scanType = IDCardUtil.REQ_CAMERA2;
                        Intent intent = IDCardUtil.scan(context, scanType);
                        mCordovaInterface.startActivityForResult(CordovaJFService.this, intent, 31);
                    } else if ("scanBankCardHorizontal".equals(action)) {
                        // Both bank card orientations share request code 20, so onActivityResult
                        // treats them alike; only the JSON options string differs.
                        Intent intent = BankCardUtil.start(mCordovaInterface.getActivity(), "{\"orientation\":\"HORIZONTAL\"}");
                        mCordovaInterface.startActivityForResult(CordovaJFService.this, intent, 20);
                    } else if ("scanBankCardVertical".equals(action)) {
                        Intent intent = BankCardUtil.start(mCordovaInterface.getActivity(), "{\"orientation\":\"VERTICAL\"}");
                        mCordovaInterface.startActivityForResult(CordovaJFService.this, intent, 20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in a branch, such as a missing argument, fails the callback
                    // with its message; String.valueOf turns a null message into "null".
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
        return true;
    }


    private void shareToWeChart(ShareInfo shareInfo) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 shares to a WeChat chat; any other value shares to WEIXIN_CIRCLE.
                if (shareInfo.getType() == 1) {
                    ShareHelper.getInstance(cordova.getActivity()).shareToWX(cordova.getActivity(), shareInfo.getDescription(), shareInfo.getTitle(), shareInfo.getUrl(), shareInfo.getIconUrl(), SHARE_MEDIA.WEIXIN);

                } else {
                    ShareHelper.getInstance(cordova.getActivity()).shareToWX(cordova.getActivity(), shareInfo.getDescription(), shareInfo.getTitle(), shareInfo.getUrl(), shareInfo.getIconUrl(), SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }
        });

    }

    /**
     * Set on a pool thread by the enterTheCreditList action and read later on the UI thread; a
     * second call before the runnable runs overwrites the first value.
     */
    private String urlStr;

    /**
     * 进入信用清单h5 页面
     */
    private void enterTheCreditList() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(cordova.getActivity(), WebActivity.class);
                // The stored req value becomes the query string of the page opened in WebActivity.
                intent.putExtra("url", "https://c2auth.syvano.com.cn/iridium/html/newlist.html?" + urlStr);
                cordova.getActivity().startActivity(intent);
            }
        });

    }

    private void dismissTheCreditList() {
        // Finishes whichever activity currently hosts the plugin.
        cordova.getActivity().finish();
    }

    @Subscribe
    public void onEvent(EventUI event) {
        // Status 107 only shows a toast when the data's status field is 0; it answers no callback.
        switch (event.getStaus()) {
            case 107:
                String data = event.getData();
                int status = JsonUtil.getInt(JsonUtil.loadJSON(data), "status");
                if (status == 0) {
                    UIUtils.showToastShort("成功授权了");
                }

                break;
        }

        // Statuses 0 and 1 complete the latest execute callback with the status as text; other
        // statuses leave it untouched.
        switch (event.getStaus()) {
            case 0:
                mCallbackContext.success("0");
                break;
            case 1:
                mCallbackContext.success("1");
                break;
        }

    }

    /**
     * app 退出
     */
    public void onQuit() {
        // The current activity finishes unless its simple class name matches MainActivity, so
        // quitting from the main screen does nothing.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Activity act = cordova.getActivity();
                if (!act.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                    act.finish();
                }
            }
        });
    }

    /**
     * session失效，跳步登录页面
     */
    private void sessionExpired() {
        // The login screen opens and the current screen finishes; the cast holds because context
        // is the Cordova activity.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }


    /**
     * 跳转到短信
     */
    private void startSharedForSMS(String content) {
        // smsto: with no number opens messaging without a recipient; the body is args[0], and
        // content + "" turns a null into "null".
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", content + "");
        intent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(intent);
    }

    /**
     * 保存数据到config配制文件里
     */
    private void onSavaParams(JSONArray jsonArray) throws JSONException {
        // Each key of args[0] is saved through getString, so numbers and booleans are stored as
        // text, e.g. 5 becomes "5".
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.getString(key);
            mSettings.putString(key, value);
        }
    }

    /**
     * 根据key获取config配制文件里的值
     */
    private String onGetPreferenceValuesToKey(JSONArray jsonArray) throws JSONException {
        // Returns "" when the key in args[0] has no stored value.
        return mSettings.getString(jsonArray.getString(0), "");
    }


    /**
     * 密码RSA加密
     */
    public String onRSAPwd(String password, String account) {
        String rsa = "D9BB61E418730023EDD72DA6E37183468239E19D837390CC762D9BDE9C4BCA658F50973C1E036F2F645A35338128AAB407144E7806B4E8550031830CB5E3CE5F164D5050B0A1BC94CAAFBF3ED6037AF2BD417C2120814667EC2B011AF278152A83C1022DDE89A0B4B2DE2DF0B5C4D2E17F0B4D71AE6B7CFCA4465E2216C95129";
        // Encryption is delegated to CryptoUtils.pwdRSA with the account and the fixed key string
        // above.
        return CryptoUtils.pwdRSA(password, account, rsa);
    }

    /**
     * 进行MD5加密
     */
    public String onMD5Pwd(String key) {
        try {
            // The key is URL-encoded as UTF-8 before MD5KEY is appended, e.g. "a b" becomes "a+b"
            // followed by MD5KEY; the digest is upper-cased whatever case IS_UPPER_TYPE produced.
            String keys = URLEncoder.encode(key, "utf-8") + MD5KEY;
            keys = MD5Util.MD5(keys, AppConstants.IS_UPPER_TYPE).toUpperCase(Locale.getDefault());
            return keys;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取Token相关信息
     */
    private JSONObject getPhoneBaseMessage() throws JSONException {

        // putOpt skips null values, so a missing stored phone, token or auth flag leaves that key
        // out of the object instead of writing null.
        String authFlag = CBAPIHelper.getAuthFlag(context);
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("appUser", "dianshua");
        jsonObject.putOpt("clientType", "02");
        jsonObject.putOpt("phone", SharedPreferencesHelper.getInstance(context).getString(AppConstants.SP_KEY_LASTMOBILE));
        jsonObject.putOpt("rennemexVersion", "4.3.6");
        jsonObject.putOpt("mobileSerialNum", "A454AE7D0CDD42E30115D50E5BD625C7E00000000");
        jsonObject.putOpt("token", CBAPIHelper.getJfToken(context));
        jsonObject.putOpt("appname", context.getResources().getString(R.string.app_name));
        jsonObject.putOpt("hotline", AppConstants.SERVICE_TEL);
        jsonObject.putOpt("company", context.getResources().getString(com.rennemex.dianshua.R.string.text_copyright));
        jsonObject.putOpt("authflag", authFlag);
        return jsonObject;
    }

    private JSONObject getEnvMessage() throws JSONException {
        // The current time as HHmmss is both the transLog value returned and the preference key
        // under which the CryptoUtils log number is saved; two calls within one second share a key
        // and the later overwrites.
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String timeStr = formatter.format(new Date());

        cryptoUtils = CryptoUtils.getInstance();
        cryptoUtils.setTransLogUpdate(true);
        // Long.parseLong throws NumberFormatException if the log number is not numeric; execute's
        // catch then reports the message.
        mSettings.putLong(timeStr, Long.parseLong(CryptoUtils.getInstance()
                .getTransLogNo()));
        JSONObject jsonObject = new JSONObject();
        // osType joins "android" and the release, e.g. release "10" gives "android10".
        jsonObject.put(OSTYPE, "android" + Build.VERSION.RELEASE);
        jsonObject.putOpt(TRANSLOG, timeStr);
        jsonObject.putOpt(TRANSDATE, "" + ToolUtil.getCurrentTimeFormType1());
        jsonObject.putOpt(TRANSTIME, "" + ToolUtil.getCurrentTimeFormType2());
        return jsonObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel from any launched activity fails the stored result callback with "canceled"
        // before request codes are checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            mResultCallbackContext.error("canceled");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Codes 30 and 31 are the ID card front and back; a scanner code other than "0000" is
            // passed through unchanged as a success, so the page must check code itself.
            if (requestCode == 30 || requestCode == 31) {
                String result = IDCardUtil.getResult(context, requestCode, resultCode, intent, scanType);
                JSONObject resultJson = new JSONObject(result);
                String code = resultJson.getString("code");
                if (!"0000".equals(code)) {
                    mResultCallbackContext.success(resultJson);
                    return;
                }
                // The front side maps scanner fields to Str* keys plus the front image; the back
                // side returns authority, validity and the back image.
                if (requestCode == 30) {
                    String data = resultJson.getString("data");
                    JSONObject dataJson = new JSONObject(data);
                    String name = dataJson.getString("name");
                    String sex = dataJson.getString("sex");
                    String folk = dataJson.getString("folk");
                    String birthday = dataJson.getString("birthday");
                    String address = dataJson.getString("address");
                    String id = dataJson.getString("id");
                    String cardImage = dataJson.getString("cardImage");
                    jsonObject.put("StrName", name);
                    jsonObject.put("StrSex", sex);
                    jsonObject.put("StrNation", folk);
                    jsonObject.put("StrDate", birthday);
                    jsonObject.put("StrAddress", address);
                    jsonObject.put("StrID", id);
                    jsonObject.put("hexStringIDFont", cardImage);

                } else {
                    String data = resultJson.getString("data");
                    JSONObject dataJson = new JSONObject(data);
                    String authority = dataJson.getString("authority");
                    String validity = dataJson.getString("validity");
                    String cardImage = dataJson.getString("cardImage");

                    jsonObject.put("StrAuthority", authority);
                    jsonObject.put("StrValidity", validity);
                    jsonObject.put("hexStringIDBack", cardImage);

                }
            } else if (requestCode == 20) {
                // The bank card result carries its fields as a JSON string in data, parsed a
                // second time and renamed to the keys the page reads.
                String result = BankCardUtil.getResult(context, requestCode, resultCode, intent);
                JSONObject resultJson = new JSONObject(result);
                String data = resultJson.getString("data");
                JSONObject dataJson = new JSONObject(data);
                String cardNumber = dataJson.getString("cardNum");
                String bankName = dataJson.getString("bankName");
                String cardName = dataJson.getString("cardName");
                String cardType = dataJson.getString("cardType");
                String cardImage = dataJson.getString("cardImage");

                jsonObject.put("CardNumber", cardNumber);
                jsonObject.put("BankName", bankName);
                jsonObject.put("CardName", cardName);
                jsonObject.put("CardType", cardType);
                jsonObject.put("hexStringBankCard", cardImage);

            } else if (requestCode == 21) {
                // Liveness data is a JSON array string; only the image of its first element is
                // returned.
                String result = LivenssUtil.getResult(context, requestCode, resultCode, intent);
                JSONObject resultJson = new JSONObject(result);
                String data = resultJson.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                JSONObject object = jsonArray.getJSONObject(0);
                String imageStr = object.getString("image");
                jsonObject.put("hexStringLivenessImg", imageStr);

            }
            // An unknown request code still succeeds here, with an empty object.
            mResultCallbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from any missing field fails the callback with its message.
            mResultCallbackContext.error(String.valueOf(e.getMessage()));
        }

    }

    /**
     * Written by the ID card actions on a pool thread and read in onActivityResult; starts at 0,
     * the front-side value.
     */
    private int scanType = 0;
}
