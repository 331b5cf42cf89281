/*
 * Confirms a withdrawal by collecting the pay password and, when type is 32, an SMS code, and then
 * posts the request. The arguments read in bindView fix the amount, card index and card tag for
 * this screen. An SMS request that succeeds sets isGetMobileMacTag and starts a 30-second
 * TimerCount that locks the code button. The OK click checks the inputs, that tag and the auth
 * flag before sentRequest posts on an IO thread. A successful reply cancels the countdown, shows a
 * dialog and finishes the activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.RSAHelper;
import com.rennemex.dianshua.view.keyboard.KeyboardUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentDrawingOrder extends BaseFragment {
    private EditText duanxinCodeEd, password;
    private TextView amount;
    private Button sure, getCodeBtn;
    private RelativeLayout code;
    /**
     * Read from the arguments. When it is 32, the SMS code row is shown, the code is required, and
     * the request is sent with flag "1".
     */
    private int type;
    /**
     * cashAmt is passed through MoneyEncoder.encodeToPost for posting, while realAmount is shown
     * on screen as given.
     */
    private String cashAmt,realAmount,cardIdx,cardTag;
    private TextView tv_notice1;
    /**
     * The running countdown for the code button, or null when none is active.
     */
    private TimerCount timerCount;

    /**
     * Becomes true only after an SMS code request succeeds, and goes back to false in
     * cancelTimerCount; the OK click requires it when type is 32.
     */
    private boolean isGetMobileMacTag = false;

    @Override
    public String getPageName() {
        return FragmentDrawingOrder.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("交易确认");
        hideActionTVRight();
        type=getArguments().getInt("type");
        cashAmt=MoneyEncoder.encodeToPost(getArguments().getString("cashAmt"));
        realAmount=getArguments().getString("realAmount");
        cardIdx=getArguments().getString("cardIdx");
        cardTag=getArguments().getString("cardTag");

        code = (RelativeLayout) view.findViewById(R.id.drawing_code);
        if (type==32){
            code.setVisibility(View.VISIBLE);
        }else {
            code.setVisibility(View.GONE);
        }
        amount = (TextView) view.findViewById(R.id.tv_param03);
        password = (EditText) view.findViewById(R.id.et_pay_pwd);
        duanxinCodeEd = (EditText) view.findViewById(R.id.duanxinCodeEd);
        sure = (Button) view.findViewById(R.id.btn_ok);
        sure.setOnClickListener(this);
        getCodeBtn = (Button) view.findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);

        tv_notice1 = (TextView) view.findViewById(R.id.tv_notice1);
        tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“" + getResources().getString(R.string.app_name) + "服务号”来获取验证码");
        amount.setText(realAmount);
        // The KeyboardUtil is attached to the password field and its instance is not kept.
        new KeyboardUtil(getActivity(), password);
    }

    /**
     * cancel() stops the ticks, but onFinish is called directly so the button's text, clickability
     * and colour are restored at once. Setting the field to null makes later calls do nothing.
     */
    private void cancelTimerCount() {
        isGetMobileMacTag = false;
        if (timerCount != null) {
            timerCount.cancel();
            timerCount.onFinish();
            timerCount = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the code button after the fragment is
        // destroyed.
        cancelTimerCount();
    }




    @Override
    public void onViewClick(View view) {
        // The soft keyboard is hidden before any action. peekDecorView can return null before the
        // window is set up, hence the checks.
        View v1 = getActivity().getWindow().peekDecorView();
        if (v1 != null && v1.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
        }
        if(view.getId()==R.id.getCodeBtn){
            getMsmCode();
        }else if(view.getId()==R.id.btn_ok) {
            // Checks stop at the first failure. The password is checked first, then the code is
            // checked for being empty, then for having been requested, then for its length.
            if (password.getText().toString().length() == 0) {
                showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_pay_pw)));
                return;
            }
            if (type==32){
                if (duanxinCodeEd.getText().toString().length() == 0) {
                    showToast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_validate_code)));
                    return;
                }
                // For example, typing four digits without tapping the code button gives the
                // "请先获取短信校验码" toast, not a request.
                if (isGetMobileMacTag == false) {
                    showToast("请先获取短信校验码");
                    return;
                }
                // The code must have exactly 4 characters, so "123" and "12345" are both rejected.
                if (duanxinCodeEd.getText().toString().length() != 4) {
                    showToast("请输入4位数验证码");
                    return;
                }
            }
            // An auth flag of "B" blocks the withdrawal. A dialog that cannot be cancelled is
            // shown, its button finishes the activity, and no request is sent.
            if ("B".equals(CBAPIHelper.getAuthFlag(getActivity()))) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("暂无此权限，请联系客服：" + AppConstants.SERVICE_TEL)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().finish();
                            }
                        })
                        .show();
                return;
            } else {
                sentRequest();
            }
        }
    }

    private void sentRequest() {
        showProgress();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<String, String>();
                RSAHelper rsaHelper = new RSAHelper();
                //密码加密
                String encipher = rsaHelper.getPwdEncipher(password.getText().toString(), SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_LASTMOBILE));

                try {
                    // With type 32 the request carries flag "1" and the typed SMS code; otherwise
                    // it carries flag "0" and the fixed string "AAAA".
                    if (type==32){
                        map.put("requestXml", ApiLoginHelper.sentRequest(getActivity(), cardIdx, "1",cardTag, cashAmt, encipher,duanxinCodeEd.getText().toString()));
                    }else {
                        map.put("requestXml", ApiLoginHelper.sentRequest(getActivity(), cardIdx, "0", cardTag,cashAmt, encipher, "AAAA"));
                    }
                    String requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(requestXML) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(requestXML, "data"));
                    // Unlike getMsmCode, the whole reply is emitted unchecked, and its code is
                    // examined on the main thread in onNext.
                    subscriber.onNext(requestXML);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                LogUtils.e("vvvvvonError:" + e.toString());
                showToast("网络异常");

            }

            @Override
            public void onNext(String requestXML) {
                dismissProgress();
                try {
                    // The re-login check comes first. It sends empty message 5 to the host
                    // activity's baseHandler and shows nothing else.
                    if (APIXmlParse.getRespDesc4Xml(requestXML).contains("重新登录")){
                        ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(5);
                        return;
                    }
                    if (APIXmlParse.getRespCode4Xml(requestXML).equals("0000")) {
                        // The countdown is stopped before the dialog appears, and confirming the
                        // dialog closes the activity.
                        cancelTimerCount();
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_info)
                                .setCancelable(false)
                                .setMessage("提现成功")
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }).show();
                    } else {
                        // Any other code shows the server's own description as a toast, and the
                        // user stays on the screen to retry.
                        showToast(APIXmlParse.getRespDesc4Xml(requestXML));
                    }

                } catch (XmlPullParserException e) {
                    // Parse failures are only printed. The progress indicator was already
                    // dismissed at the top of onNext, so the screen stays usable.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests an SMS code. The response code is checked on the background thread, and only "0000"
     * reaches onNext.
     */
    private void getMsmCode(){
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    map.put("requestXml", ApiLoginHelper.getMsmCode(getActivity()));
                    String requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
                    String code = APIXmlParse.getRespCode4Xml(requestXML);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(requestXML) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(requestXML, "data"));
                    if ("0000".equals(code)) {
                        subscriber.onNext(code);
                        subscriber.onCompleted();
                    } else {
                        if (APIXmlParse.getRespDesc4Xml(requestXML).contains("重新登录")){
                            ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(5);
                        }else {
                            // The server description travels in the Throwable's message, but
                            // onError only logs it and shows a generic toast.
                            subscriber.onError(new Throwable("" + APIXmlParse.getRespDesc4Xml(requestXML)));
                        }
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("vvvvvonError:" + e.toString());
                showToast("网络异常");
            }

            @Override
            public void onNext(String responseCode) {
                showToast("验证码已发送");
                isGetMobileMacTag = true;
                // A countdown that is already running is cancelled without calling onFinish,
                // because the new timer immediately takes over the button.
                if (timerCount != null) {
                    timerCount.cancel();
                }
                // 30000 ms in total with a tick every 1000 ms, so the button counts down for about
                // 30 seconds.
                timerCount = new TimerCount(30000, 1000);
                timerCount.start();
            }
        });
    }


    /**
     * Drives the code button: onTick disables it and shows the seconds left, and onFinish enables
     * it again with its original label.
     */
    private class TimerCount extends CountDownTimer {

        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCodeBtn.setText(R.string.get_duanxin_code);
            getCodeBtn.setClickable(true);
            getCodeBtn.setTextColor(Color.rgb(255, 255, 255));
            // Only the background change is guarded by isAdded; the text and colour are set either
            // way.
            if(isAdded()) {
                getCodeBtn.setBackgroundResource(R.drawable.shape_corners_red);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getCodeBtn.setClickable(false);
            // Integer division truncates, so 29500 ms left shows as "29秒".
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            getCodeBtn.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            if(isAdded()) {
                getCodeBtn.setBackgroundResource(R.drawable.selector_gray_btn);
            }
        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.fg_drawing_order;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
