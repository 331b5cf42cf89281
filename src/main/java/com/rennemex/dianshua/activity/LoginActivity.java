package com.rennemex.dianshua.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.alreza.lib.utils.SharedPreferencesHelper;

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

    private void login(String mobile, String password) {
        SharedPreferencesHelper.getInstance(this).putString(AppConstants.SP_KEY_LASTMOBILE, mobile);
    }
}
