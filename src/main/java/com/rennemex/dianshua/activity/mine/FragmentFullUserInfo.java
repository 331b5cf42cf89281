/*
 * Shows a real-name form prefilled from the fragment's arguments, checks it when the confirm
 * button is pressed, and submits name, ID number, ID validity and email on a background thread.
 * bindView first reads the stored auth flag. If that flag is "B", it shows a blocking dialog and
 * stops before any view is bound. Otherwise it fills the fields. onViewClick sends the two date
 * fields to showDataPicker, which writes the date back as eight digits. The confirm button either
 * opens the real-name screen in read-only mode or runs the checks and posts the request. The
 * EventBus registration made in bindView and removed in onDestroy lets any posted String event
 * finish the host activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.IdcardValidatorUtil;
import com.rennemex.dianshua.utils.StringUtils;
import com.rennemex.dianshua.utils.ToolUtil;
import com.alreza.lib.utils.HttpUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentFullUserInfo extends BaseFragment {

    private Button btn_ok;

    /**
     * Raw values from the fragment arguments. Only strValidity is rewritten, to the part after its
     * first "-".
     */
    private String strName;
    private String strID;
    private String strSex;
    private String strNation;
    private String strDate;
    private String strAddress;
    private String strAuthority;
    private String strValidity;

    private String hexStringIDFont;
    private String hexStringIDBack;

    private TextView et_date;
    private TextView tv_validDate;
    private EditText et_email;
    private EditText et_realName;
    private TextView et_identity;

    private View lineAddressPlus;
    private TextView et_address_plus;
    private LinearLayout llAddressPlus;

    private TextView et_address;
    private TextView et_sex;
    private TextView et_nation;
    private TextView et_authority;
    private LinearLayout lluser;
    private LinearLayout llcompany;

    /**
     * Taken from the host activity's intent, not from the fragment arguments. When true, the
     * confirm button only opens the real-name screen and skips checks and submission.
     */
    private boolean readOnlyFlag = false;

    /**
     * Replaced in bindView by the stored flag. Only the value "B" changes behaviour here, through
     * checkBlackList; a successful submit stores "1".
     */
    private String authFlag = "0";

    private TextView tv_userType;

    @Override
    public String getPageName() {
        return FragmentFullUserInfo.class.getSimpleName();
    }

    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        setActionTVTitle(R.string.title_real_name_auth);
        hideActionTVRight();
        // Registration happens before the blacklist return below, so it is in place even when
        // binding stops early; onDestroy removes it.
        EventBus.getDefault().register(this);
        readOnlyFlag = getActivity().getIntent().getBooleanExtra("readOnlyFlag", false);

        // If reading the stored flag throws, the user is treated as blocked by forcing "B".
        try {
            authFlag = CBAPIHelper.getAuthFlag(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            authFlag = "B";
        }
        // Returning here leaves every view field unassigned, so a blocked user only sees the
        // dialog.
        if (checkBlackList()) return;
        lineAddressPlus = contentView.findViewById(R.id.line_address_plus);
        llAddressPlus = (LinearLayout) contentView.findViewById(R.id.ll_address_plus);

        tv_userType = (TextView) contentView.findViewById(R.id.tv_user_type);
        tv_userType.setText("个人用户");
        et_realName = (EditText) contentView.findViewById(R.id.et_realName);
        et_identity = (TextView) contentView.findViewById(R.id.et_identity);
        et_email = (EditText) contentView.findViewById(R.id.et_email);
        tv_validDate = (TextView) contentView.findViewById(R.id.tv_validDate);
        et_sex = (TextView) contentView.findViewById(R.id.et_sex);
        et_nation = (TextView) contentView.findViewById(R.id.et_nation);
        et_date = (TextView) contentView.findViewById(R.id.et_date);
        et_address = (TextView) contentView.findViewById(R.id.et_address);
        et_address_plus = (TextView) contentView.findViewById(R.id.et_address_plus);
        et_authority = (TextView) contentView.findViewById(R.id.et_authority);

        String email = CBAPIHelper.getEmail(getActivity());
        // An empty stored email, the text null, and null wrapped in quotes all leave the email
        // field blank for the user to fill.
        if (!TextUtils.isEmpty(email) && !"null".equals(email) && !"\"null\"".equals(email)) {
            et_email.setText(email);
        }

        btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        // The arguments bundle must be present. A missing key gives null, which shows as empty
        // text and later fails the matching blank check.
        strName = getArguments().getString("name");
        et_realName.setText(strName);

        strID = getArguments().getString("id");
        et_identity.setText(strID);

        strSex = getArguments().getString("sex");
        et_sex.setText(strSex);

        strNation = getArguments().getString("nation");
        et_nation.setText(strNation);

        strDate = getArguments().getString("date");
        et_date.setText(strDate);

        strAddress = getArguments().getString("address");
        // Long addresses are split across two rows at 13 characters. For example, a 20-character
        // address puts 13 characters on the first row and 7 on the second. At 13 characters or
        // fewer, the second row and its divider are hidden.
        if (strAddress != null && strAddress.length() > 13) {
            et_address.setText(strAddress.substring(0, 13));
            et_address_plus.setText(strAddress.substring(13));
        } else {
            et_address.setText(strAddress);
            lineAddressPlus.setVisibility(View.GONE);
            llAddressPlus.setVisibility(View.GONE);
        }

        strAuthority = getArguments().getString("authority");
        et_authority.setText(strAuthority);

        strValidity = getArguments().getString("validity");
        // The value is split on "-" and the second part is kept. For example, "20150101-20250101"
        // shows "20250101", and "20150101-长期" shows "长期", which the submit later replaces. A
        // non-null value needs a "-" with text after it.
        if (strValidity != null) {
            String[] s = strValidity.split("-");
            strValidity = s[1];
            tv_validDate.setText(strValidity);
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_validDate:
                showDataPicker(tv_validDate);
                break;
            case R.id.et_date:
                showDataPicker(et_date);
                break;
            case R.id.btn_ok: {
                if (readOnlyFlag) {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME));
                } else {
                    String userName = et_realName.getText().toString().trim();
                    String cardNum = et_identity.getText().toString().trim();
                    // The checks run in a fixed order. The first one that fails shows its toast
                    // and returns, so nothing is sent until every check passes.
                    if (userName.length() == 0) {
                        showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)));
                        return;
                    }
                    // "•" is turned into "·" for the Chinese-name check and the dot checks below;
                    // the lengths are those of the trimmed name.
                    if (!StringUtils.checkChineseName(userName.replace("•", "·"))) {
                        showToast(getResources().getString(R.string.check_chinese_not_match));
                        return;
                    }
                    if (!userName.replace("•", "·").contains("·")) {
                        // A name without a middle dot must be 2 to 8 trimmed characters. A
                        // name with a dot must be 2 to 15 trimmed characters.
                        if (userName.length() < 2 || userName.length() > 8) {
                            showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)));
                            return;
                        }
                    }
                    if (userName.replace("•", "·").contains("·") && (userName.length() < 2 || userName.length() > 15)) {
                        showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)));
                        return;
                    }
                    if (cardNum.length() == 0) {
                        showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_identity)));
                        return;
                    }
                    // The ID number is first checked for format. isLegalAge then judges the
                    // holder's age from the number itself, not from the date field.
                    if (!IdcardValidatorUtil.isValidatedDateAllIdcard(cardNum)) {
                        showToast("请输入正确的身份证号码");
                        return;
                    }
                    if (!ToolUtil.isLegalAge(cardNum)) {
                        showToast(getResources().getString(R.string.hint_age));
                        return;
                    }
                    // Sex, nation, birth date, address and issuing authority only need to be
                    // non-blank. They are not part of the request built below.
                    if (et_sex.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.hint_sex));
                        return;
                    }
                    if (et_nation.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.hint_nation));
                        return;
                    }
                    if (et_date.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.hint_date));
                        return;
                    }
                    if (et_address.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.hint_address));
                        return;
                    }
                    if (et_authority.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.hint_authority));
                        return;
                    }
                    if (et_email.getText().toString().trim().length() == 0) {
                        showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_email)));
                        return;
                    }
                    if (!isEmail(et_email.getText().toString().trim())) {
                        showToast(getResources().getString(R.string.msg_error_email_format));
                        return;
                    }
                    // The request runs off the main thread. Outcomes other than success reach the
                    // user through the host activity's baseHandler: message 5 when the server asks
                    // for a new login, and message 1 with text for any other failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                HashMap<String, String> params = new HashMap<>();
                                // The mobile number comes from the stored customer record, not
                                // from this form.
                                String mobileNumber = CBAPIHelper.getCustomersBean().mobile;
                                // These values are read trimmed, like the copies that were
                                // validated.
                                String realName = et_realName.getText().toString().trim();
                                String idCardNum = et_identity.getText().toString().trim();
                                // The validity date is read untrimmed. The text "长期" is replaced
                                // by a fixed value in the same eight-digit form the date picker
                                // produces.
                                String idCardValidDate = tv_validDate.getText().toString();
                                if ("长期".equals(idCardValidDate)) {
                                    idCardValidDate = "21170101";
                                }
                                // The email is sent as typed, while the checks above used its
                                // trimmed form.
                                String email = et_email.getText().toString();
                                String requestXml = ApiLoginHelper.completionPersonInfo(getActivity(), mobileNumber, realName, idCardNum, idCardValidDate, email);
                                // The whole request travels as the single form field "requestXml".
                                params.put("requestXml", requestXml);
                                String result = HttpUtil.postMethod("https://service.example/unifiedAction.do", params);

                                // A response code of "0000" means success. The stored flag becomes
                                // "1", and the handheld-ID upload screen opens as the next step.
                                if ("0000".equals(APIXmlParse.getRespCode4Xml(result))) {

                                    CBAPIHelper.setAuthFlag(getActivity(), "1");
                                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_HANDHELD_ID));

                                } else {
                                    // A failure description containing "重新登录" triggers the login
                                    // message. Any other description is shown after the "失败："
                                    // prefix.
                                    if (APIXmlParse.getRespDesc4Xml(result).contains("重新登录")) {
                                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                                    } else {
                                        ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "失败：" + APIXmlParse.getRespDesc4Xml(result)));
                                    }
                                }

                            } catch (Exception e) {
                                // Exceptions, including network ones, are printed and reported
                                // to the user as a failure message.
                                e.printStackTrace();
                                // Unlike the branches above, this path checks that the host is a
                                // BaseActivity before using its handler.
                                if (getActivity() instanceof BaseActivity) {
                                    BaseActivity activity = (BaseActivity) getActivity();
                                    activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "失败：网络异常，请稍后重试"));
                                }
                            }
                        }
                    }).start();
                }
            }
            break;
        }
    }

    /**
     * Returns true only when authFlag is "B", after showing a dialog with the service number. The
     * positive button opens the dialer with a tel: URI, which does not place the call, and then
     * pops this fragment off the back stack. Cancel just closes the dialog.
     */
    private boolean checkBlackList() {
        if (authFlag.equals("B")) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                    .setIcon(R.drawable.icon)
                    .setMessage("当前用户不可用，请联系客服:\n" + AppConstants.SERVICE_TEL)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("tel:" + AppConstants.SERVICE_TEL);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                            getFragmentManager().popBackStack();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * 邮箱格式判断
     */
    public boolean isEmail(String email) {
        int pos = email.indexOf("@", 0);
        int start = 0;
        int num = 0;
        // 统计 "@" 的个数，start 停在最后一个 "@" 之后
        while (pos != -1 && start < email.length()) {
            num++;
            start = pos + 1;
            pos = email.indexOf("@", start);
        }
        if (num != 1) {
            return false;
        }
        // True only when at least one character follows the single "@".
        return start != email.length();
    }

    private void showDataPicker(final TextView mTextView) {
        // For example, "2020-03-05" and "20200305" both open at 2020, month index 2, day 5.
        String lastTime = mTextView.getText().toString();
        // The picker opens at the current text split on "-" as year, month and day, or read as
        // eight digits, otherwise at today. The month is lowered by one because DatePicker months
        // start at zero.
        String[] split = lastTime.split("-");
        Calendar calendar = Calendar.getInstance();
        int initYear = calendar.get(Calendar.YEAR);
        int initMonth = calendar.get(Calendar.MONTH);
        int initDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            if (split.length >= 3) {
                int y = Integer.valueOf(split[0]);
                int m = Integer.valueOf(split[1]) - 1;
                int d = Integer.valueOf(split[2]);
                // The parsed values are assigned only after all three parse. A
                // NumberFormatException therefore leaves the picker at today's date rather than a
                // partial mix.
                initYear = y;
                initMonth = m;
                initDay = d;
            } else if (lastTime.length() == 8) {
                int y = Integer.valueOf(lastTime.substring(0, 4));
                int m = Integer.valueOf(lastTime.substring(4, 6)) - 1;
                int d = Integer.valueOf(lastTime.substring(6, 8));
                initYear = y;
                initMonth = m;
                initDay = d;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds yyyyMMdd with zero padding. For example, year 2024, month index 2 and day
                // 7 give "20240307". The result has no dashes, so reopening the picker takes the
                // eight-digit branch.
                StringBuilder sb = new StringBuilder();
                sb.append(year);
                monthOfYear++;
                if (monthOfYear < 10) {
                    sb.append("0");
                    sb.append(monthOfYear);
                } else {
                    sb.append("");
                    sb.append(monthOfYear);
                }
                if (dayOfMonth < 10) {
                    sb.append("0");
                    sb.append(dayOfMonth);
                } else {
                    sb.append("");
                    sb.append(dayOfMonth);
                }
                String date = sb.toString();
                mTextView.setText(date);
            }
        },
                initYear, initMonth, initDay).show();

    }

    /**
     * 自定义 DatePicker，日期变化时保持固定标题
     */
    class MyDatePickerDialog extends DatePickerDialog {
        /**
         * The fixed title is set on creation, so the dialog opens with it rather than with a date.
         */
        public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setTitle("请选择日期");
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // The title is set after the superclass call, so the fixed text is what remains after
            // each date change.
            super.onDateChanged(view, year, month, day);
            setTitle("请选择日期");
        }

    }

    @Override
    public int getContentLayoutId() {
        // Layout that supplies every view id looked up in bindView.
        return R.layout.fg_full_user_info;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    /**
     * Any String posted to the default EventBus, whatever its content, finishes the host activity
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String string) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindView, which also happens when binding stopped at the
        // blacklist check.
        EventBus.getDefault().unregister(this);
    }
}
