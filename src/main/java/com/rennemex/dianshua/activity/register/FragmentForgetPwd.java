/*
 * Password reset form, which takes a mobile number, a name, an ID number, a new password entered
 * twice and a 4-digit verification code. The send-code button checks that the first three fields
 * are filled in, then starts a 30-second countdown. Subscribing to that countdown disables the
 * button and requests the code, and the button comes back when the count reaches zero. The confirm
 * button checks the fields in a fixed order and passes them to LoginApi.requestForgetPwd.
 * countDownSubscription is unsubscribed in onDestroyView so the timer does not write to views
 * after they are gone.
 */
package com.rennemex.dianshua.activity.register;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.login.LoginApi;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.rennemex.dianshua.view.keyboard.KeyboardUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * @desc 忘记密码
 */
public class FragmentForgetPwd extends BaseFragment {
    private EditText mobile, name, cardCode, newPwd, newPwd2;
    private CBCommonItemView authenCode;
    private KeyboardUtil keyboardUtil;
    private String mobileNum, userName, cardNumber;
    /**
     * Holds the running countdown so onDestroyView can stop it. It is null until the send-code
     * button first passes its check.
     */
    private Subscription countDownSubscription;

    /**
     * Seconds in the countdown. With take(WAIT_TIME + 1), the button shows 30 down to 0, which is
     * 31 ticks.
     */
    private final int WAIT_TIME = 30;//倒计时

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_forget_pwd;
    }

    @Override
    public String getPageName() {
        return FragmentForgetPwd.class.getSimpleName();
    }

    @Override
    public void bindView(View layout) {
        super.bindView(layout);
        setActionTVTitle("找回密码");
        hideActionTVRight();
        mobile = (EditText) layout.findViewById(R.id.forget_pwd_phone_civ);
        name = (EditText) layout.findViewById(R.id.forget_pwd_name_civ);
        cardCode = (EditText) layout.findViewById(R.id.forget_pwd_identity_civ);
        newPwd = (EditText) layout.findViewById(R.id.forget_pwd_new_pwd);
        newPwd2 = (EditText) layout.findViewById(R.id.forget_pwd_new_pwd2);
        authenCode = (CBCommonItemView) layout.findViewById(R.id.find_pwd_yzm_civ);

        layout.findViewById(R.id.tv_tel_number).setOnClickListener(this);
        layout.findViewById(R.id.find_pwd_confirm_btn).setOnClickListener(this);
        // Send-code needs the mobile number, name and ID number to be non-empty after trimming;
        // their formats are not checked here. While a countdown runs the button is not clickable,
        // so a second countdown cannot start over the first.
        authenCode.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNum = mobile.getText().toString().trim();
                userName = name.getText().toString().trim();
                cardNumber = cardCode.getText().toString().trim();
                if(TextUtils.isEmpty(mobileNum ) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(cardNumber)){
                    showToast("请先填写手机号码、姓名和身份证号码");
                } else {
                    countDownTime(mobileNum);
                }
            }
        });
        // Limits the verification code field to numeric input.
        authenCode.getEditTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);

        //手机号码输入框获取焦点,隐藏系统键盘
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏系统键盘
                // On the first focus change in any of the three fields, a KeyboardUtil is created
                // for the password fields; later focus changes only hide that keyboard.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd);
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd2);
                } else {
                    keyboardUtil.hideKeyboard();
                }
            }
        });

        //姓名输入框获取焦点,隐藏系统键盘
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏系统键盘
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd);
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd2);
                } else {
                    keyboardUtil.hideKeyboard();
                }
            }
        });

        //身份证号码输入框获取焦点,隐藏系统键盘
        cardCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏系统键盘
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd);
                    keyboardUtil = new KeyboardUtil(getActivity(), newPwd2);
                } else {
                    keyboardUtil.hideKeyboard();
                }
            }
        });

        // Pre-fills the mobile number when the host passes a "mobile" argument.
        if (getArguments() != null) {
            String mobileNo = getArguments().getString("mobile");
            mobile.setText(mobileNo);
        }

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            //找回密码
            case R.id.find_pwd_confirm_btn:
                // The checks run in order, and the first failure shows its toast and stops: the
                // three required fields, a non-empty new password, matching passwords, a present
                // code, then a code of exactly 4 characters. Example: the code "123" gives the
                // 4-digit toast. The passwords are not trimmed, so "abc " and "abc" do not match.
                mobileNum = mobile.getText().toString().trim();
                userName = name.getText().toString().trim();
                cardNumber = cardCode.getText().toString().trim();
                if (TextUtils.isEmpty(mobileNum ) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(cardNumber)) {
                    showToast("姓名、手机号或身份证号填写错误，请重新输入");
                } else if (TextUtils.isEmpty(newPwd.getText().toString())) {
                    showToast("新密码不能为空");
                } else if (!newPwd.getText().toString().equals(newPwd2.getText().toString())) {
                    showToast("密码不一致，请重新输入");
                } else if (TextUtils.isEmpty(authenCode.getEditTitle())) {
                    showToast("请输入验证码");
                } else if (authenCode.getEditTitle().length() != 4) {
                    showToast("请输入4位数验证码");
                } else {
                    // The cast requires the host activity to be a BaseActivity.
                    LoginApi.getInstance().requestForgetPwd((BaseActivity) getActivity(), mobileNum,
                            userName, cardNumber, newPwd.getText().toString(),
                            authenCode.getEditTitle());
                }

                break;
            //联系客服
            case R.id.tv_tel_number:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "400-000-0000");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where the send-code button was never used.
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void countDownTime(final String mobileNo) {
        // interval(0, 1s) emits 0, 1, 2 and so on, the first one at once. The map turns these into
        // 30, 29 … 0, and take(31) completes after 0. doOnSubscribe runs once when the countdown
        // starts, so the code request goes out at that moment whatever its result turns out to be.
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long increaseTime) {
                        return WAIT_TIME - increaseTime.intValue();
                    }
                })
                .take(WAIT_TIME + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        authenCode.getRightBtn().setClickable(false);
                        LoginApi.getInstance().requestMobileMac((BaseActivity) getActivity(), mobileNo, LoginApi.FORGET_PWD);
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only logged.
                        LogUtils.e(e.toString());
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each tick writes the remaining seconds to the button. At 0 the same call
                        // then restores clickability and replaces the text with the send-code
                        // label.
                        authenCode.setRightBtnContent("倒计时(" + integer + ")");
                        //倒计时为0时，按钮可点击，显示“发送验证码“
                        if (integer == 0) {
                            authenCode.getRightBtn().setClickable(true);
                            authenCode.setRightBtnContent("发送验证码");
                        }
                    }
                });
    }
}
