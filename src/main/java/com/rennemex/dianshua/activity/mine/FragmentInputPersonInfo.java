/*
 * Collects name, ID card number, card validity date and email, checks them in order, and submits
 * them from a background thread. The first failed check shows a toast and stops. On a "0000"
 * response, the auth flag becomes "1", the photo step opens and this activity finishes. Otherwise,
 * a failure message is sent to the host activity's baseHandler.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.IdcardValidatorUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.alreza.lib.utils.HttpUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentInputPersonInfo extends BaseFragment {

    private EditText name;
    private EditText cardNum;
    private TextView cardDate;
    private EditText email;
    private Button confirmBtn;

    @Override
    public String getPageName() {
        return FragmentInputPersonInfo.class.getSimpleName();
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("填写个人信息");
        hideActionTVRight();
        name = (EditText) v.findViewById(R.id.input_info_name);
        cardNum = (EditText) v.findViewById(R.id.input_info_card_num);
        cardDate = (TextView) v.findViewById(R.id.input_info_date);
        cardDate.setOnClickListener(this);
        email = (EditText) v.findViewById(R.id.input_info_email);
        confirmBtn = (Button) v.findViewById(R.id.input_info_confirm_btn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_input_person_info;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.input_info_date:
                showDataPicker();
                break;
            case R.id.input_info_confirm_btn:
                // Checks run in order: name not empty, ID number valid, legal age derived from the
                // ID number, date chosen, then email format. Only the first failure is reported.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    showToast("请输入姓名");
                } else if (!IdcardValidatorUtil.isValidatedAllIdcard(cardNum.getText().toString())) {
                    showToast("请输入正确的身份证号码");
                } else if (!ToolUtil.isLegalAge(cardNum.getText().toString())) {
                    showToast(getResources().getString(R.string.hint_age));
                } else {
                    // The date field is filled only by the date picker, so an empty value means no
                    // date was picked.
                    if(TextUtils.isEmpty(cardDate.getText().toString().trim())){
                        showToast("请输入证件有效期");
                        return;
                    }
                    Pattern pattern = Pattern
                            .compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");// 邮箱格式验证
                    Matcher m = pattern.matcher(email.getText()
                            .toString());
                    // An empty email also fails this test, so the email field is required.
                    if (!TextUtils.isEmpty(email.getText().toString())
                            && m.matches()) {
                        // The network call runs on a new plain thread. The field values are read
                        // inside it, when the request XML is built.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, String> map = new HashMap<>();
                                    // Sends the logged-in mobile with the four entered values as
                                    // the form field requestXml.
                                    String requestXml = ApiLoginHelper.completionPersonInfo(
                                            getActivity(), CBAPIHelper.getCustomersBean().mobile,
                                            name.getText().toString(), cardNum.getText().toString(),
                                            cardDate.getText().toString(),
                                            email.getText().toString());
                                    map.put("requestXml", requestXml);
                                    String response = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                                    String code = APIXmlParse.getRespCode4Xml(response);
                                    if ("0000".equals(code)) {
                                        CBAPIHelper.setAuthFlag(getActivity(), "1");
                                        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_PERSON_PHOTO));
                                        getActivity().finish();
                                    } else {
                                        ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "失败：" + APIXmlParse.getRespDesc4Xml(response)));
                                    }
                                } catch (Exception e) {
                                    // Exceptions are printed and a failure message is sent to baseHandler if still attached.
                                    e.printStackTrace();
                                    Object activity = getActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).baseHandler.sendMessage(((BaseActivity) activity).baseHandler.obtainMessage(1, "失败：网络异常，请稍后重试"));
                                    }
                                }
                            }
                        }).start();
                    } else {
                        showToast("请输入有效邮箱");
                    }
                }
                break;
        }
    }

    /**
     * Opens the picker at today's date and writes the chosen date into cardDate as yyyyMMdd.
     */
    private void showDataPicker() {
        Calendar calendar = Calendar.getInstance();
        MyDatePickerDialog pickerDialog = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cardDate.setText("");
                StringBuilder sb = new StringBuilder();
                sb.append(year);
                // DatePicker months are zero-based, so one is added and one-digit values are
                // zero-padded; month index 2 and day 5 append "0305" after the year.
                if ((monthOfYear + 1) < 10) {
                    sb.append("0");
                    sb.append((monthOfYear + 1));
                } else {
                    sb.append(("") + (monthOfYear + 1));
                }
                if (dayOfMonth < 10) {
                    sb.append("0");
                    sb.append(dayOfMonth);
                } else {
                    sb.append(("") + dayOfMonth);
                }
                cardDate.setText(sb.toString());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.show();
    }

    /**
     * Sets a fixed title at creation and again after every date change, so the title stays the
     * same while the user scrolls.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setTitle("请选择日期");
        }


        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);

            setTitle("请选择日期");
        }
    }
}
