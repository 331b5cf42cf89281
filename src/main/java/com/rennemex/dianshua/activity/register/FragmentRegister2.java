/*
 * Collects a mobile number, a password typed twice and a verification code, then submits them
 * through LoginApi's register request. The number comes from the "type_mobile" argument when
 * present. Tapping the code button asks LoginApi to send a code and starts a once-per-second
 * countdown that keeps the button unclickable until it reaches zero. The countdown subscription is
 * kept in a field so onDestroyView can cancel it before the views go away.
 */
package com.rennemex.dianshua.activity.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.login.LoginApi;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.alreza.lib.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public class FragmentRegister2 extends BaseFragment {
    private TextView mMobileCIV;
    private EditText mPwd1CIV, mPwd2CIV;
    private CBCommonItemView mYzmCIV, mTjCIV;
    private TextView reg_service;
    /**
     * Countdown length in seconds; the timer emits WAIT_TIME + 1 values, from 30 down to 0
     * inclusive.
     */
    private final int WAIT_TIME = 30;//重试时间
    /**
     * Held only so onDestroyView can cancel a running countdown; each new countdown overwrites it.
     */
    private Subscription mCountDownSubscription;

    @Override
    public String getPageName() {
        return FragmentRegister2.class.getSimpleName();
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        hideActionTVRight(); // 隐藏右上按钮
        setActionTVTitle("注册");
        mMobileCIV = (TextView) rootView.findViewById(R.id.register2_phone_civ);
        mPwd1CIV = (EditText) rootView.findViewById(R.id.register2_pwd1_civ);
        mPwd2CIV = (EditText) rootView.findViewById(R.id.register2_pwd2_civ);
        mYzmCIV = (CBCommonItemView) rootView.findViewById(R.id.register2_yzm_civ);
        reg_service = (TextView) rootView.findViewById(R.id.reg_service);
        reg_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册协议
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_REGISTER_SERVICE));
            }
        });
        // The submit button uses the fragment itself as listener, which routes the click to
        // onViewClick by view id.
        rootView.findViewById(R.id.register2_btn).setOnClickListener(this);
        mYzmCIV.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at tap time and passed to the countdown, which sends it with
                // the code request when it subscribes.
                String mobileNo = mMobileCIV.getText().toString().trim();
                //发送验证码
                countDownTime(mobileNo);
            }
        });

        // The number is prefilled only when the arguments carry a non-empty "type_mobile";
        // otherwise the field keeps its layout text.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("type_mobile"))) {
            mMobileCIV.setText(getArguments().getString("type_mobile"));
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.register2_btn:
                checkFormat();
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void checkFormat() {
        // Checks run in order: both passwords non-empty, then equal, then code non-empty; the
        // first failure shows a toast and returns without any request. Both passwords are trimmed
        // before comparing, so "abc " and "abc" count as equal.
        String mPwd1CIVText = mPwd1CIV.getText().toString().trim();
        String mPwd2CIVText = mPwd2CIV.getText().toString().trim();

        if (TextUtils.isEmpty(mPwd1CIVText) || TextUtils.isEmpty(mPwd2CIVText)) {
            showToast("密码不为空");
            return;
        } else {
            if (!mPwd1CIVText.equals(mPwd2CIVText)) {
                showToast("两次密码不一致");
                return;
            } else {
                if (TextUtils.isEmpty(mYzmCIV.getEditTitle())) {
                    showToast("验证码不能为空");
                    return;
                }
                //注册
                String mobile = mMobileCIV.getText().toString().trim();
                String code = mYzmCIV.getEditTitle();
                // The host activity is cast to BaseActivity, so this fragment must live in one;
                // null goes in the fourth argument.
                LoginApi.getInstance().requestRigster((BaseActivity) getActivity(), mobile, mPwd1CIVText, null, code);
                return;
            }
        }
    }

    private void countDownTime(final String mobileNo) {
        // interval(0, 1s) emits tick 0 at once, then 1, 2, and so on; map turns tick n into
        // WAIT_TIME - n, so tick 0 gives 30 and tick 30 gives 0, and take(31) completes right
        // after the 0.
        mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                .mainThread()).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {

                return WAIT_TIME - aLong.intValue();
            }
        }).take(WAIT_TIME + 1).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                mYzmCIV.getRightBtn().setClickable(false);
                LoginApi.getInstance().requestMobileMac((BaseActivity) getActivity(), mobileNo, LoginApi
                        .REGISTER);
            }
        }).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.i(e.toString());
            }

            @Override
            public void onNext(Integer integer) {
                // Positive values show the seconds left on the button; the final 0 re-enables the
                // button and restores its send label.
                if (integer > 0) {
                    mYzmCIV.setRightBtnContent("倒计时" + "(" + integer + ")");
                } else {
                    // 倒计时结束，恢复发送按钮
                    mYzmCIV.getRightBtn().setClickable(true);
                    mYzmCIV.setRightBtnContent("发送验证码");
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onNext from touching views of a destroyed layout.
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            mCountDownSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_register2;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }


}
