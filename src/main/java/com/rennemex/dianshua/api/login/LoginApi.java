/*
 * Runs the account flows for registration, forgotten password, login password change and SMS code
 * sending. Each flow builds a request XML through ApiLoginHelper, posts it with HttpUtil, and
 * reads the reply's code and description through APIXmlParse. One shared instance comes from a
 * double-checked lazy singleton; its constructor creates a Retrofit proxy that only
 * getMagneticStripe uses. Each request method wraps the blocking call in an RxJava Observable
 * subscribed on the IO scheduler and observed on the Android main thread. Results and errors reach
 * the screen as text messages sent through the calling activity's baseHandler, and some successes
 * also start another activity and finish the current one.
 */
package com.rennemex.dianshua.api.login;

import android.content.Intent;

import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.alreza.lib.network.BaseAPI;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.HashMap;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginApi extends BaseAPI {

    /**
     * Selectors for the type argument of requestMobileMac. They are public and static but not
     * final, and requestMobileMac compares type against whatever values they hold at call time.
     */
    public static int REGISTER = 0, FORGET_PWD = 1, MANAGE_PWD = 2;
    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unsynchronized first
     * check also sees a fully constructed instance.
     */
    private static volatile LoginApi _instance = null;
    private JFDataServer mJFDataServer;

    /**
     * The outer null check skips locking once the instance exists. The inner check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static LoginApi getInstance() {
        if (_instance == null) {
            synchronized (LoginApi.class) {
                if (_instance == null) {
                    _instance = new LoginApi();
                }
            }
        }

        return _instance;
    }

    /**
     * Creates the Retrofit proxy once per instance, using getRetrofit from BaseAPI. Being
     * protected rather than private, the constructor can still be called from the package or from
     * subclasses outside getInstance.
     */
    protected LoginApi() {
        mJFDataServer = getRetrofit().create(JFDataServer.class);
    }

    @Override
    protected String getBaseApiServerUrl() {
        // Supplies BaseAPI's server address for the Retrofit proxy. The four request methods below
        // bypass Retrofit and post to their own full address.
        return "https://tapp.example/";
    }

    private interface JFDataServer {
        /**
         * Sends requestXml as a URL query parameter on a POST rather than as a form body, and
         * yields the raw reply as a String.
         */
        @POST("unifiedAction.do")
        Observable<String> getMagneticStripe(@Query("requestXml") String requestXml);
    }

    /**
     * Returns Retrofit's Observable without subscribing, so no request goes out until the caller
     * subscribes.
     */
    public Observable<String> getMagneticStripe(String requestXml) throws Exception {
        return mJFDataServer.getMagneticStripe(requestXml);
    }

    /**
     * 注册接口
     *
     * @param activity         要跳转的activity
     * @param mobileNo         手机号码
     * @param password         密码
     * @param referrerMobileNo 推荐人手机号
     * @param mobileMac        短信验证码
     */
    public void requestRigster(final BaseActivity activity, final String mobileNo,
                               final String password, final String referrerMobileNo,
                               final String mobileMac) {
        // Everything inside call runs on the IO scheduler chosen below, so the blocking HTTP post
        // stays off the main thread.
        rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> onSubscribe) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The XML from ApiLoginHelper goes into the map under the key requestXml. This
                    // is the same field name the Retrofit interface and XmlRequest use.
                    map.put("requestXml", ApiLoginHelper.getRequestPayRegister(mobileNo, password,
                            referrerMobileNo, mobileMac));
                    String ssResult = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
                    // Putting the literal first means a null code from the parser compares false
                    // instead of throwing, so an unparsable reply takes the failure branch.
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(ssResult))) {
                        // Message what is 1 with the text as obj. Going through the activity's
                        // handler hands the text to that handler's thread instead of touching
                        // views from this IO thread.
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "注册成功"));
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                    } else {
                        // On any other code, the server's description is appended to the failure
                        // prefix.
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "注册失败：" + APIXmlParse.getRespDesc4Xml(ssResult)));
                    }
                    // Runs after either branch. A null reply makes toString throw, and the catch
                    // below turns that into onError.
                    LogUtils.e("requestRigster:" + ssResult.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Passes the exception to the subscriber below, whose callbacks observeOn
                    // delivers on the main thread.
                    onSubscribe.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The exception's message follows the failure prefix. A null message shows as the
                // text null, by Java string concatenation.
                activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "注册失败：" + e.getMessage()));
            }

            @Override
            public void onNext(String result) {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }
        });
    }

    /**
     * 忘记密码接口
     *
     * @param activity    要跳转的activity
     * @param mobileNo    手机号码
     * @param realName    真实姓名
     * @param certPid     身份证号码
     * @param newPassword 新密码
     * @param mobileMac   短信验证码
     */
    public void requestForgetPwd(final BaseActivity activity, final String mobileNo, final String realName,
                                 final String certPid, final String newPassword, final String mobileMac) {
        rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> onSubscribe) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Unlike the registration builder, this one and the password-change builder
                    // also receive the activity.
                    map.put("requestXml", ApiLoginHelper.getRequestForgetPwd(activity, mobileNo, realName,
                            certPid, newPassword, mobileMac));
                    String ssResult = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(ssResult))) {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "修改成功"));
                        // On success this only finishes the current screen; no new activity is
                        // started here.
                        activity.finish();
                    } else {
                        // The failure text is the server description alone, with no prefix.
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, APIXmlParse.getRespDesc4Xml(ssResult)));
                    }
                    LogUtils.e("requestForgetPwd:" + ssResult.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onSubscribe.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "修改失败：" + e.getMessage()));
            }

            @Override
            public void onNext(String result) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });
    }

    /**
     * 修改登录密码
     *
     * @param activity    要跳转的activity
     * @param mobileNo    手机号码
     * @param password    旧密码
     * @param newPassword 新密码
     * @param mobileMac   短信验证码
     */
    public void requestManagePwd(final BaseActivity activity, final String mobileNo, final String password,
                                 final String newPassword, final String mobileMac) {
        rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> onSubscribe) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("requestXml", ApiLoginHelper.getRequestManagePwd(activity, mobileNo, password,
                            newPassword, mobileMac));
                    String ssResult = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(ssResult))) {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "新密码设置成功"));
                        //新密码设置成功后清楚登录信息，重新登陆
                        CBAPIHelper.cleanToken(activity);
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                    } else {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "新密码设置失败：" + APIXmlParse.getRespDesc4Xml(ssResult)));
                    }
                    LogUtils.e("requestForgetPwd:" + ssResult.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onSubscribe.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "新密码设置失败：" + e.getMessage()));
            }

            @Override
            public void onNext(String result) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param activity 管理当前activity
     * @param mobileNo 手机号码
     * @param type     验证码类型0：注册，1：忘记密码，2：修改密码
     */
    public void requestMobileMac(final BaseActivity activity, final String mobileNo, final int type) {
        rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> onSubscribe) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A type of 0 builds the registration request without the activity, and 1
                    // builds the forgotten-password variant with FORGET_PWD. Any other value, such
                    // as 2 or 7, falls through to the MANAGE_PWD variant.
                    if (type == REGISTER) {
                        map.put("requestXml", ApiLoginHelper.getRequestMobileMac(mobileNo));
                    } else if (type == FORGET_PWD) {
                        map.put("requestXml", ApiLoginHelper.getRequestMobileMac4ForgetPwd(activity, mobileNo, FORGET_PWD));
                    } else {
                        map.put("requestXml", ApiLoginHelper.getRequestMobileMac4ForgetPwd(activity, mobileNo, MANAGE_PWD));
                    }
                    String strResult = HttpUtil.postMethod("https://app.example/unifiedAction.do", map);
                    LogUtils.e("requestMobileMac:" + strResult.toString());

                    // Both values are parsed before branching so the log line below can print them
                    // together. On failure, the description is shown as received.
                    String description = APIXmlParse.getRespDesc4Xml(strResult);
                    String code = APIXmlParse.getRespCode4Xml(strResult);
                    if ("0000".equals(code)) {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "发送成功"));
                    } else {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, description));
                    }
                    LogUtils.e("respCode: " + code + " ----respDesc: " + description);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSubscribe.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                LogUtils.e("requestMobileMac-onCompleted:");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("requestMobileMac-onError:" + e.getMessage());
                // After logging, send failures show the exception message after the failure
                // prefix.
                activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "发送失败：" + e.getMessage()));
            }

            @Override
            public void onNext(String result) {
                LogUtils.e("requestMobileMac-onNext:");
            }
        });
    }

}
