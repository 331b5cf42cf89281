/*
 * Checks a mobile number and password, then posts an XML login request on an IO thread. On
 * response code "0000" it stores the returned tokens, sign key, real name and mobile in several
 * stores, fetches the shop customer record and opens MainActivity. Both network steps are RxJava
 * chains bound to the activity's DESTROY event, so results that arrive after the screen is
 * destroyed are dropped. The progress indicator shown at the start is dismissed on every ending
 * path: a network error, a non-zero code, an exception while storing, and the customer fetch
 * either succeeding or failing.
 */
package com.rennemex.dianshua.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.TokenInfo;
import com.rennemex.dianshua.api.entity.bean.CustomersBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.dramevex.pipe.utils.SaveFileUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录：手机号与密码，注册（17）与忘记密码（19）
 */
public class LoginActivity extends BaseActivity {

    private EditText mobileET, passwordET;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initBindView() {
        mobileET = et(R.id.login_mobile_et);
        passwordET = et(R.id.login_pwd_et);
        btn(R.id.login_btn).setOnClickListener(this);
        tv(R.id.login_register_tv).setOnClickListener(this);
        tv(R.id.login_forget_pwd_tv).setOnClickListener(this);
        // The last account is offered again.
        mobileET.setText(SharedPreferencesHelper.getInstance(this).getString(AppConstants.SP_KEY_LASTMOBILE));
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // Only the mobile is trimmed; the password is sent exactly as typed, including any
                // spaces.
                String mobile = mobileET.getText().toString().trim();
                String password = passwordET.getText().toString();
                // Only the first failed check is shown.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号码");
                } else if (!mobile.matches("1\\d{10}")) {
                    showToast("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                } else {
                    login(mobile, password);
                }
                break;
            case R.id.login_register_tv:
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_REGISTER_1));
                break;
            case R.id.login_forget_pwd_tv:
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_FORGET_PWD));
                break;
        }
    }

    /**
     * UserLogin.Req through the gateway; its answer gives the tokens (data), the sign key and the
     * real name. The shop's customer record is read with the new shop token before the main screen
     * opens.
     */
    private void login(final String mobile, final String password) {
        showProgress();
        // Observable.create wraps the blocking HTTP post so it runs on Schedulers.io(). Any
        // exception while building or posting the request goes to onError instead of escaping.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("requestXml", ApiLoginHelper.getRequestPayLogin(mobile, password));
                    // The whole response body is passed on unparsed; its response code is read on
                    // the main thread in onNext.
                    subscriber.onNext(HttpUtil.postMethod("https://app.example/unifiedAction.do", map));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure ends with the same generic network message, including
                        // exceptions from parsing or storing that onNext forwards here.
                        dismissProgress();
                        showToast("网络异常，请稍后再试");
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            // Only "0000" counts as success; any other code shows the server's own
                            // description text as the toast.
                            if ("0000".equals(APIXmlParse.getRespCode4Xml(result))) {
                                onLogin(mobile, result);
                            } else {
                                dismissProgress();
                                showToast(APIXmlParse.getRespDesc4Xml(result));
                            }
                        } catch (Exception e) {
                            // Calling this subscriber's own onError makes sure a failure inside
                            // onLogin still dismisses the progress indicator.
                            onError(e);
                        }
                    }
                });
    }

    private void onLogin(String mobile, String result) throws Exception {
        // data carries the tokens as JSON inside the XML response. Any exception while reading or
        // storing these values propagates to the catch in onNext.
        TokenInfo tokenInfo = JSON.parseObject(APIXmlParse.getStr4Xml(result, "data"), TokenInfo.class);
        String realName = APIXmlParse.getStr4Xml(result, "realName");
        // Set before the customer request below, which, per this class's own notes, is made with
        // the new token.
        CBAPIHelper.setToken(tokenInfo);
        // The pipe signs and addresses its requests with these.
        SaveFileUtil saveFileUtil = new SaveFileUtil(this);
        saveFileUtil.setToken(tokenInfo.jfToken);
        saveFileUtil.setPhone(mobile);
        saveFileUtil.setApiSignKey(APIXmlParse.getStr4Xml(result, "signKey"));
        saveFileUtil.setRealName(realName);
        // The mobile and real name are saved only after the gateway accepts the login, so a failed
        // attempt leaves the previously offered account in the field.
        SharedPreferencesHelper.getInstance(this).putString(AppConstants.SP_KEY_LASTMOBILE, mobile);
        SharedPreferencesHelper.getInstance(this).putString(AppConstants.SP_KEY_REALNAME, realName);
        // The tokens saved above stay stored even if this fetch fails; in that case a toast is
        // shown and the user stays on the login screen.
        BBCApi.getIntance().getCustomers()
                .compose(this.<CustomersBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomersBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast("获取用户信息失败");
                    }

                    @Override
                    public void onNext(CustomersBean customersBean) {
                        dismissProgress();
                        // The customer record is cached before MainActivity starts, and finish()
                        // removes the login screen from the back stack.
                        CBAPIHelper.setCustomersBean(customersBean);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }
}
