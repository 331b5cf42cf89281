/*
 * Validates a password-change form and sends the change request, next to a button that requests a
 * verification code and then counts down before it can be pressed again. The send-code click reads
 * the customer's mobile from CBAPIHelper, keeps it in mobileNum and starts countDownTime, whose
 * subscription both sends the code request and updates the button label. The confirm click runs
 * the field checks in order and passes mobileNum, both passwords and the code to LoginApi. The
 * countdown subscription is kept in a field so onDestroyView can stop it.
 */
package com.rennemex.dianshua.activity.mine;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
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

public class FragmentManagePwd extends BaseFragment {

    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwd2;
    private CBCommonItemView authenCode;
    private Button confirmBtn;

    /**
     * Filled from the logged-in customer's mobile each time the send-code button is pressed, and
     * sent with the confirm request.
     */
    String mobileNum;
    /**
     * Countdown length in seconds; the button label runs from this number down to 0.
     */
    private final int WAIT_TIME = 30;
    private KeyboardUtil keyboardUtil;
    /**
     * Latest countdown subscription, held so onDestroyView can unsubscribe it while it is still
     * running.
     */
    private Subscription countDownSubscription;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("修改密码");
        hideActionTVRight();

        oldPwd = (EditText) view.findViewById(R.id.manage_pwd_old_pwd);
        newPwd = (EditText) view.findViewById(R.id.manage_pwd_new_pwd);
        newPwd2 = (EditText) view.findViewById(R.id.manage_pwd_new_pwd2);
        authenCode = (CBCommonItemView) view.findViewById(R.id.manage_pwd_yzm_btn);
        // Restricts the code field to digits, in line with the four-character check made before
        // the confirm request.
        authenCode.getEditTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
        authenCode.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNum = CBAPIHelper.getCustomersBean().mobile;
                countDownTime(mobileNum);
            }
        });
        //输入框附加软键盘
        keyboardUtil = new KeyboardUtil(getActivity(), oldPwd);
        keyboardUtil = new KeyboardUtil(getActivity(), newPwd2);
        keyboardUtil = new KeyboardUtil(getActivity(), newPwd);

        confirmBtn = (Button) view.findViewById(R.id.manage_pwd_confirm_btn);
        confirmBtn.setOnClickListener(this);

    }

    /**
     * Acts only for the confirm button's id. Each check returns right after its toast, so at most
     * one message appears and the request is sent only when every check passes.
     */
    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.manage_pwd_confirm_btn) {
            if (TextUtils.isEmpty(oldPwd.getText().toString())) {
                showToast("请输入旧密码");
                return;
            }
            if (TextUtils.isEmpty(newPwd.getText().toString())) {
                showToast("请输入新密码");
                return;
            }
            if (TextUtils.isEmpty(newPwd2.getText().toString())) {
                showToast("请再次输入新密码");
                return;
            }
            // The two new-password entries must match exactly, spaces included; "abc1" and "abc1 "
            // differ and stop here.
            if (!newPwd.getText().toString().equals(newPwd2.getText().toString())) {
                showToast("两次密码不一致");
                return;
            }
            if (TextUtils.isEmpty(authenCode.getEditTitle())) {
                showToast("请输入验证码");
                return;
            }
            // The code must be exactly four characters; "123" or "12345" shows the four-digit
            // message.
            if (authenCode.getEditTitle().length() != 4) {
                showToast("请输入4位数验证码");
                return;
            }

            //验证通过后 请求修改密码接口
            LoginApi.getInstance().requestManagePwd((BaseActivity) getActivity(), mobileNum, oldPwd.getText().toString(), newPwd.getText().toString(), authenCode.getEditTitle());
        }
    }

    /**
     * 获取验证码倒计时,并发送验证码请求
     */
    private void countDownTime(final String mobileNo) {

        // interval ticks once a second, starting at once. map turns tick n into 30 - n, and
        // take(31) stops after the 0, so the label reads 30, 29 ... 0 over about 30 seconds and
        // then the stream completes.
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                // 下面变换的意思: 从0开始的第0秒开始, 依次发射序列数到下游 可用于倒计时,分别发射 0-1 1-2 2-3...
                .map(new Func1<Long, Integer>() {// 倒计时
                    @Override
                    public Integer call(Long aLong) {
                        return WAIT_TIME - aLong.intValue();// 倒计数;
                    }
                }).take(WAIT_TIME + 1)// 总共多少个时间单位的倒计时时间
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // The button stays unclickable for the whole countdown, so another click cannot
                // start a second subscription and a second code request. The code request itself
                // is made here, once per subscription.
                authenCode.getRightBtn().setClickable(false);

                //发送验证码请求
                LoginApi.getInstance().requestMobileMac((BaseActivity) getActivity(), mobileNo, LoginApi.MANAGE_PWD);
            }
        }).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // Completion comes right after the 0 tick; it re-enables the button and restores
                // its label.
                authenCode.getRightBtn().setClickable(true);
                authenCode.setRightBtnContent("发送验证码");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.i(e.toString());
            }

            @Override
            public void onNext(Integer integer) {
                authenCode.setRightBtnContent("倒计时(" + integer + ")");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops an unfinished countdown so no label updates reach the destroyed view; the field is
        // null when the button was never pressed.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        return FragmentManagePwd.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_manage_pwd;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

}
