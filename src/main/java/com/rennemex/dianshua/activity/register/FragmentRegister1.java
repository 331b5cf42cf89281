/*
 * First registration step. It reads a phone number from a CBCommonItemView and checks it against
 * REGEX_MOBILE. On a match it launches CommonActivity for TYPE_REGISTER_2 with the number in a
 * bundle and finishes its own activity.
 */
package com.rennemex.dianshua.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.view.CBCommonItemView;

import java.util.regex.Pattern;

public class FragmentRegister1 extends BaseFragment {

	private CBCommonItemView mCBCommonItemView;


	@Override
    public boolean isDisplayDefaultActionTV() {
		return true;
	}

	@Override
	public String getPageName() {
		return FragmentRegister1.class.getSimpleName();
	}
	
	@Override
	public int getContentLayoutId() {
		return R.layout.fg_register1;
	}

	@Override
	public void bindView(View layout) {
		super.bindView(layout);
        hideActionTVRight();
        setActionTVTitle("注册");

		mCBCommonItemView = (CBCommonItemView) layout.findViewById(R.id.fg_register1_civ);
        layout.findViewById(R.id.fg_register1_next_btn).setOnClickListener(this);
	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.fg_register1_next_btn:
			checkPhoneFormat();
			break;
		}
	}

	/**
	 * 检查手机号格式
	 */
	private void checkPhoneFormat() {
		String phoneStr = mCBCommonItemView.getEditContent();
		
		// Empty input and a number that does not match get different toasts.
		if (TextUtils.isEmpty(phoneStr)) {
			showToast(R.string.prompt_phone_is_null);
		} else {
			// REGEX_MOBILE accepts exactly 11 digits starting with 1. Example: "13800000000"
			// passes, while a 10-digit number or one containing a space fails.
			if (Pattern.matches(REGEX_MOBILE, phoneStr)) {
				//电话号码依据规则匹配成功后，进入下一步
                Bundle bundle = new Bundle();
                // The number is passed under the key "type_mobile". Finishing afterwards takes
                // this step off the back stack, so Back from step two does not return here.
                bundle.putString("type_mobile", phoneStr);
                startActivity(CommonActivity.getLaunchIntent(getActivity(),CommonActivity.TYPE_REGISTER_2,bundle));
                getActivity().finish();
			} else {
				showToast(R.string.prompt_phone_is_false);
			}
		}
	}

	/**
	 * 手机号验证
	 */
	public static final String REGEX_MOBILE = "^1[0-9]{10}$";
}
