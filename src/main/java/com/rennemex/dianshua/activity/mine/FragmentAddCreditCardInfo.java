/*
 * Runs the screen for adding a credit card, collecting card number, holder name, ID number, bank
 * mobile and an SMS code. The card number can also be filled by scanning, whose result arrives
 * through EventBus. Requesting a code starts a 60-second countdown that locks the phone and card
 * fields. Confirming validates every field, then makes a card identification request; only an
 * accepted card type leads to the save request. The flag `isGetMobileMacTag`, the stored code
 * `mobileMac` and `timerCount` tie these steps together, and `cancelTimerCount` resets all three.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.libproject.util.BankCardUtil;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.CardAutoDiscernBean;
import com.rennemex.dianshua.api.entity.bean.ScanBankCardBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.IdcardValidatorUtil;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.StrUtil;
import com.rennemex.dianshua.utils.ToolsUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.text.MessageFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 信用卡信息
 */

public class FragmentAddCreditCardInfo extends BaseFragment {
    /**
     * Filled with spaces by `ToolsUtil.bankNumAddSpace`, so every reader of this field strips
     * spaces before validating or sending the number.
     */
    private EditText cardIdEd;
    private TextView dayTv;
    private EditText nameTv;
    private EditText shenfenTv;
    private EditText phoneTv;
    private EditText duanxinCodeEd;
    private Button getCodeBtn;
    private ImageView scan;

    /**
     * Assigned only in `certification`, right before the identification query, and later sent with
     * the save request.
     */
    private String mobileMac = ""; // 信用卡认证验证码
    /**
     * Set true only after a successful SMS code request and cleared by `cancelTimerCount`;
     * `certification` stops with a toast while it is false.
     */
    private boolean isGetMobileMacTag = false;

    /**
     * Null whenever no countdown is running; `cancelTimerCount` nulls it after stopping it.
     */
    private TimerCount timerCount;
    private String[] dayArray;

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_add_credit_card_info;
    }

    @Override
    public String getPageName() {
        return FragmentAddCreditCardInfo.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    /**
     * The `isRegistered` guard keeps a second `bindView` call from registering this fragment
     * twice; `onDestroy` undoes the registration. Name and ID are prefilled from shared
     * preferences and the phone from the customer bean.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("新增信用卡");
        hideActionTVRight();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        cardIdEd = (EditText) view.findViewById(R.id.et_cardid);
        nameTv = (EditText) view.findViewById(R.id.et_info_name);
        shenfenTv = (EditText) view.findViewById(R.id.ed_info_idNumber);
        phoneTv = (EditText) view.findViewById(R.id.phone);
        dayTv = (TextView) view.findViewById(R.id.tv_day);
        view.findViewById(R.id.lay_day).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        duanxinCodeEd = (EditText) view.findViewById(R.id.duanxinCodeEd);
        getCodeBtn = (Button) view.findViewById(R.id.getCodeBtn);
        scan = (ImageView)view.findViewById(R.id.iv_card_scan);

        // 获取短信验证码与扫描银行卡
        getCodeBtn.setOnClickListener(this);
        scan.setOnClickListener(this);
        nameTv.setText(SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_REALNAME));
        shenfenTv.setText(SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_CERTPID));
        phoneTv.setText(CBAPIHelper.getCustomersBean().mobile);
        new ToolsUtil().bankNumAddSpace(cardIdEd);
    }
    /**
     * Runs on the main thread so it can write to the card field directly. The scan result is JSON
     * whose "data" holds a nested JSON string when code is "0000", e.g.
     * {"code":"0000","data":"{\"cardNum\":\"...\"}"}, and holds the error text otherwise. A parse
     * failure at either level shows the same scan-error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanBankCardBean scanBankCardBean){
        String result = BankCardUtil.getResult(getActivity(), 0, scanBankCardBean.getResultCode(), scanBankCardBean.getData());
        try {
            JSONObject jsonObject = new JSONObject(result);
            try {
                String code = jsonObject.getString("code");
                if ("0000".equals(code)) {
                    String card = jsonObject.getString("data");
                    JSONObject resultJSONObject = new JSONObject(card);
                    String cardNo = resultJSONObject.getString("cardNum");
                    cardIdEd.setText(cardNo);
                } else {
                    String errorMsg = jsonObject.getString("data");
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "扫描错误！", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onViewClick(View view) {
        int i = view.getId();
        if (i == R.id.lay_day) {
            showDayDialog();

        } else if (i == R.id.btn_ok) {
            certification();

        } else if (i == R.id.getCodeBtn) { // 获取短信验证码
            // Here `idNumber` holds the phone field text and `realMobile` holds the card number
            // with spaces removed.
            String idNumber = phoneTv.getText().toString().trim();
            String realMobile = cardIdEd.getText().toString().replaceAll(" ", "");
            // The checks run phone first, then card, then holder info; `&&` short-circuits, so
            // only the first failing check shows a toast.
            if (checkBankMobileNo(idNumber) && checkCardNo(realMobile) && checkPersonInfo()) {
                getMobileMac(idNumber);
            }

        } else if (i == R.id.iv_card_scan) {
            // The scanning screen reports back through the EventBus `onEvent` handler above, not
            // through `onActivityResult`.
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SELECT_BANK_CARD));
        }
    }

    /**
     * Shows the entries of `dayArray` as a list and writes the picked entry plus "日" into `dayTv`;
     * no other code in this class reads `dayTv`.
     */
    private void showDayDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).
                setItems(dayArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dayTv.setText(dayArray[which] + "日");
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 短信验证码倒计时
     */
    private class TimerCount extends CountDownTimer {
        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs both when the countdown expires and when `cancelTimerCount` calls it directly. It
         * restores the button and re-enables the phone and card fields that `getMobileMac`
         * disabled. The background is changed only while the fragment is attached.
         */
        @Override
        public void onFinish() {
            getCodeBtn.setText(R.string.get_duanxin_code);
            getCodeBtn.setClickable(true);

            phoneTv.setEnabled(true);
            cardIdEd.setEnabled(true);
            if (isAdded()) {
                getCodeBtn.setBackgroundResource(R.drawable.shape_corners_red);
            }
        }

        /**
         * The label shows whole seconds by integer division, e.g. 59500 ms gives "59秒". The button
         * is made unclickable again on every tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeBtn.setClickable(false);
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            if (isAdded()) {
                getCodeBtn.setBackgroundResource(R.drawable.selector_gray_btn);
            }
        }
    }

    /**
     * Shown when identification returns a card type other than "03". "Change card" clears the card
     * and code fields and cancels the timer. Cancel only closes the dialog; the tag was already
     * cleared by `handleCardAutoDiscern`, so a new SMS code is needed either way.
     */
    private void showCardNoAcceptDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info).setCancelable(false).setMessage
                (R.string.hint_card_no_accept).setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string
                .button_change_card, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cardIdEd.setText("");
                        duanxinCodeEd.setText("");
                        cancelTimerCount();
                    }
                }).show();
    }

    /**
     * Stopping the timer here keeps its callbacks from touching this fragment's views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimerCount();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    private void showMessageDialog(String message) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info)
                .setCancelable(false)
                .setMessage(message).setPositiveButton(R.string.button_ok, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * `CountDownTimer.cancel` does not call `onFinish`, so it is called by hand to restore the
     * button and fields. Nulling the field makes repeated calls harmless, and clearing the tag
     * forces the user to request a fresh code.
     */
    private void cancelTimerCount() {
        isGetMobileMacTag = false;
        if (timerCount != null) {
            timerCount.cancel();
            timerCount.onFinish();
            timerCount = null;
        }

    }

    /**
     * 信用卡认证
     */
    private void certification() {
        // Spaces are removed from the card number to undo the display formatting; the other fields
        // are only trimmed.
        String cardNo = cardIdEd.getText().toString().replaceAll(" ", "");
        String duanxinCode = duanxinCodeEd.getText().toString().trim();
        String phone = phoneTv.getText().toString().trim();

        if (!checkPersonInfo()) {
            return;
        }
        if (!checkCardNo(cardNo)) {
            return;
        }
        if (!checkCardNo(cardNo)) {
            return;
        }
        if (!checkBankMobileNo(phone)) {
            return;
        }
        // The tag is checked before the code text, so a typed code is refused unless a code
        // request succeeded since the last reset.
        if (!isGetMobileMacTag) {
            showToast(R.string.hint_duanxin_code);
            return;
        }
        if (duanxinCode.length() == 0) {
            showToast(R.string.hint_duanxin_shuru_code);
            return;
        }
        // Only the length is checked, so any 4 characters pass, e.g. "12a4".
        if (duanxinCode.length() != 4) {
            showToast("请输入4位数验证码");
            return;
        }
        // Stored in the field because `queryCreditSave` reads `mobileMac` later on the IO thread.
        mobileMac = duanxinCode;
        queryCardAutoDiscern(cardNo);
    }


    /**
     * Shows progress, which is dismissed by `onError`, by `handleCardAutoDiscern` when it does not
     * continue, or by the save request's callbacks. The network call runs on the IO thread with
     * results on the main thread. `bindUntilEvent(DESTROY)` ends the subscription once the
     * fragment is destroyed.
     */
    private void queryCardAutoDiscern(final String cardNo) {
        showProgress();
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    String requestXML = ApiLoginHelper.queryCardAutoDiscern(getActivity(), cardNo);

                    map.put("requestXml", requestXML);
                    String responseXML = HttpUtil.postMethod("https://app.cardservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + responseXML);
                    String respCode = APIXmlParse.getRespCode4Xml(responseXML);
                    String respDesc = APIXmlParse.getRespDesc4Xml(responseXML);
                    String data = APIXmlParse.getStr4Xml(responseXML, "data");
                    LogUtils.e("请求服务器数据..................:" + respDesc + "<<<<<<<<<" + data);
                    // On "0000" only the "data" element is passed on; any other code becomes an
                    // error whose message carries the response description.
                    if ("0000".equals(respCode)) {
                        subscriber.onNext(APIXmlParse.getStr4Xml(responseXML, "data"));
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("获取信息失败" + APIXmlParse.getRespDesc4Xml(responseXML)));
                    }

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A message containing "重新登录" sends message 5 to the host activity's `baseHandler`
                // and skips the toast. A null message or a failed cast throws inside the try, is
                // caught, and falls through to the generic toast. Every other error, including
                // server descriptions, shows only the generic toast and a log entry.
                try {
                    dismissProgress();
                    if (e.getMessage().contains("重新登录")) {
                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        return;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                LogUtils.e("onError:" + e.toString());
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onNext(String data) {
                handleCardAutoDiscern(data);
            }
        });
    }

    /**
     * Cancels the timer first, so any retry after this point needs a new SMS code. A null result
     * bean just hides progress without a message. For type "03", progress stays up until the save
     * request finishes.
     */
    private void handleCardAutoDiscern(String data) {
        cancelTimerCount();
        CardAutoDiscernBean cardAutoDiscernBean = JsonUtil.getInstance().get(data, CardAutoDiscernBean.class);
        if(cardAutoDiscernBean.getResultBean()!=null){
            if (TextUtils.equals("03", cardAutoDiscernBean.getResultBean().getCardType())) {
                String bankMobileNo, realMobile, realName, verificationCode, bankName, bankId;
                realName = nameTv.getText().toString();
                verificationCode = shenfenTv.getText().toString();
                realMobile = cardIdEd.getText().toString().replaceAll(" ", "");
                bankMobileNo = phoneTv.getText().toString();
                bankId = cardAutoDiscernBean.getResultBean().getBankId();
                bankName = cardAutoDiscernBean.getResultBean().getBankName();
                // Argument order matters: `realMobile` holds the card number and goes in as
                // `accountNo`, and `verificationCode` holds the ID number field text.
                queryCreditSave(bankMobileNo, realName, realMobile, verificationCode, bankName, bankId);
            }else{
                dismissProgress();
                showCardNoAcceptDialog();
            }
        }else{
            dismissProgress();
        }
    }

    /**
     * 信用卡保存接口
     */
    private void queryCreditSave(final String bankMobileNo, final String realName, final String accountNo, final
    String verificationCode, final String bankName, final String
            bankId) {
        // Sends the save request with the stored `mobileMac` and emits the raw response XML;
        // parsing happens in `onNext` on the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    // Replaces "•" with "·" in the holder name before sending, e.g. "A•B" becomes
                    // "A·B".
                    String requestXML = ApiLoginHelper.queryCreditSave(getActivity(), bankMobileNo, realName.replace
                                    ("•",
                                            "·"), accountNo,
                            verificationCode, bankName, bankId, mobileMac);

                    map.put("requestXml", requestXML);
                    String responseXML = HttpUtil.postMethod("https://app.cardservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + responseXML);
                    subscriber.onNext(responseXML);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                LogUtils.e("onError:" + e.toString());
                showToast("网络异常，请稍后重试");

            }

            // Hides progress and resets the timer and tag whatever the outcome. "0000" finishes
            // the host activity. Any other code shows a dialog: only the phrase itself when the
            // description contains "验证次数已用完", otherwise the full description. Parse exceptions are
            // only printed.
            @Override
            public void onNext(String responseXML) {
                LogUtils.e("response = " + responseXML);
                dismissProgress();
                cancelTimerCount();
                try {
                    String respCode = APIXmlParse.getRespCode4Xml(responseXML);
                    if (respCode.equals("0000")) {
                        getActivity().finish();

                    } else {
                        String respDesc = APIXmlParse.getRespDesc4Xml(responseXML);
                        if (respDesc.contains("验证次数已用完")) {
                            showMessageDialog("验证次数已用完");
                        } else {
                            showMessageDialog(APIXmlParse.getRespDesc4Xml(responseXML));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Checks run in order and stop at the first failure with a toast: the name is non-empty, then
     * the ID is non-empty, then it has length 15 or 18, and only then `IdcardValidatorUtil`. A
     * 17-character ID gets the length toast without reaching the validator.
     */
    private boolean checkPersonInfo() {
        String name = nameTv.getText().toString().trim();
        String shenfen = shenfenTv.getText().toString().trim();

        if (name.length() == 0) {
            showToast(R.string.text_credit_card_holder_name_isnull);
            return false;

        } else if (shenfen.length() == 0) {
            showToast(R.string.hint_identity_isnull);
            return false;
        } else {
            if (shenfen.length() != 15 && shenfen.length() != 18) {
                showToast("请输入正确的身份证长度");
                return false;
            } else if (!IdcardValidatorUtil.isValidatedAllIdcard(shenfen)) {
                showToast("请输入正确的身份证号码");
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Expects spaces already removed and accepts only lengths 15 or 16, with no digit check here.
     * E.g. "6225 8812 3456 7890" stripped to 16 characters returns true.
     */
    private boolean checkCardNo(String cardNo) {
        if (cardNo.length() == 0) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources()
                    .getString(R.string.hint_credit_card_id)), Toast.LENGTH_SHORT)
                    .show();

            return false;
        } else if (cardNo.length() >= 15 && cardNo.length() <= 16) {
            return true;
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_error_card_number_not_match), Toast
                    .LENGTH_SHORT)
                    .show();
            return false;
        }
    }

    /**
     * An empty number gets the formatted "is null" message, and fewer than 11 characters gets the
     * length error. Anything 11 or longer goes to `StrUtil.isMobileNo`. Every failing branch falls
     * through to the final `return false`.
     */
    private boolean checkBankMobileNo(String bankMobileNo) {
        if (bankMobileNo.length() == 0) {
            showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources()
                    .getString(R.string.hint_phone_number)));

        } else if (bankMobileNo.length() < 11) {
            showToast(R.string.hint_phone_number_length_error);

        } else if (!StrUtil.isMobileNo(bankMobileNo)) {
            showToast(R.string.hint_phone_number_error);


        } else {
            return true;
        }
        return false;
    }

    /**
     * Only result code 128 is acted on: it is passed up to the host activity, which is then
     * finished. Every other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 128) {
            getActivity().setResult(128);
            getActivity().finish();
        }
    }

    /**
     * Requests an SMS code for the bank mobile, with an empty second argument, and shows no
     * progress dialog. On "0000" it sets the tag and locks the phone and card fields until the
     * countdown ends or is cancelled. A failure toast includes the server description.
     */
    private void getMobileMac(final String bankMobileNo) {
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    String requestXML = ApiLoginHelper.getMobileMac(getActivity(), bankMobileNo, "");
                    map.put("requestXml", requestXML);
                    String responseXML = HttpUtil.postMethod("https://app.cardservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + responseXML);
                    subscriber.onNext(responseXML);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }

        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("获取验证码失败 : " + e.toString());
                showToast("网络异常，获取验证码失败");
            }

            @Override
            public void onNext(String responseXML) {
                try {
                    String respCode = APIXmlParse.getRespCode4Xml(responseXML);
                    if ("0000".equals(respCode)) {
                        showToast(R.string.success_get_mac);
                        isGetMobileMacTag = true;
                        phoneTv.setEnabled(false);
                        cardIdEd.setEnabled(false);
                        // Stops any previous countdown so two timers cannot both drive the button
                        // label.
                        if (timerCount != null) {
                            timerCount.cancel();
                        }
                        // 60 * 1000 = 60000 ms total with a tick every 1000 ms, so the label
                        // counts down from about 60 seconds.
                        timerCount = new TimerCount(60 * 1000, 1000);
                        timerCount.start();
                    } else {
                        showToast("获取验证码失败!" + APIXmlParse.getRespDesc4Xml(responseXML));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
