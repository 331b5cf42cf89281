/*
 * Shows the repayment form for one credit card, checks the amount the user enters, creates a
 * payment order for it and lets the user choose how to pay. bindView builds the views and then
 * loads the card data, either from a query result passed in the fragment's arguments or from a
 * network query whose callback fills the form. setViewData shows the card, the fee and the
 * per-payment limits, and stores the limits that check() later enforces. When the user confirms,
 * check() runs first, then gotoPay() creates an order; its result is stored in orderBean before
 * the payment popup opens, and the popup's click handler reads that field.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.CardAutoDiscernModel;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryInfo;
import com.rennemex.dianshua.api.entity.bean.CreditCardQueryModel;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.XmlRequest;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.AmountUtils;
import com.rennemex.dianshua.utils.FormatUtils;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.utils.SaveFileUtil;
import com.umeng.socialize.utils.ContextUtil;
import com.alreza.lib.utils.LogUtils;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;

import org.xmlpull.v1.XmlPullParserException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 信用卡还款
 */
public class FragmentCreditCardRepayment extends BaseFragment {
    /**
     * Hidden in initView and made visible only by setViewData, so the form stays hidden until some
     * card data has arrived.
     */
    private ScrollView rootLay;
    private ImageView cardIconImg;

    private TextView cardBankName;
    private TextView cardUserName;
    private TextView cardNum;
    private LinearLayout identityLay;
    private EditText identityEd;
    private EditText amountEd;
    private TextView feeTv;
    private TextView hintTv;
    private Button button;
    private SelectPicPopupWindow menuWindow;

    /**
     * Set only by gotoPay's onNext, just before the payment popup opens; itemsOnClick reads
     * orderPrice from it, so it must be filled before any popup option is clicked.
     */
    OrderDetailBean orderBean;

    private String userName = "";
    private String cardNo = "";
    private String lastDay = "";
    private String bankId = "";
    private String verificationCode = "";
    /**
     * Limits converted by AmountUtils.changeF2Y in setViewData; an empty string means check()
     * skips that bound.
     */
    private String minRefundLimit = "", maxRefundLimit = "";
    private String cardSource = "pay";
    /**
     * Holds only the query result taken from the arguments; a result from queryCreditInfo goes
     * straight to setViewData and is not stored here.
     */
    private CreditCardQueryInfo cardQueryInfo;

    /**
     * Handles the option chosen in the payment popup. It dismisses the popup first, which also
     * restores the window dimming through the dismiss listener set in showPayWindow.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_card:
                    // The dialog replaces the card payment only when getHaveSalesMan is not "1"
                    // and the auth flag is "2", "3" or "D"; in every other case the card payment
                    // activity is launched.
                    if (!CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && ("2".equals(CBAPIHelper.getAuthFlag(getActivity()))
                            || "3".equals(CBAPIHelper.getAuthFlag(getActivity())) || "D".equals(CBAPIHelper.getAuthFlag(getActivity())))) {
                        showDialogBandSn();
                    } else {
                        // Each option starts a payment activity by its class name, passing the
                        // stored order and its price formatted by MoneyEncoder.getRMBStyle.
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", (BaseActivity)getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);
                    }

                    break;

                case R.id.btn_NFC:
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", (BaseActivity)getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);

                    break;

                case R.id.btn_scan:
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", (BaseActivity)getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);

                    break;

                default:
                    break;
            }

        }

    };

    /**
     * initView must run before initData, because initData can call setViewData at once, and that
     * writes to the views found here.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);
        initView(view);
        initData();
    }

    private void initView(View view) {
        setActionTVTitle(R.string.title_credit_repayment);
        rootLay = (ScrollView) view.findViewById(R.id.rootLay);
        // The form stays hidden until setViewData has card data to show; the identity row and the
        // fee label below start hidden for the same reason.
        rootLay.setVisibility(View.GONE);

        cardIconImg = (ImageView) view.findViewById(R.id.iv_bank_icon);
        cardBankName = (TextView) view.findViewById(R.id.tv_cardname);
        cardUserName = (TextView) view.findViewById(R.id.tv_name);
        cardNum = (TextView) view.findViewById(R.id.tv_cardid);

        identityLay = (LinearLayout) view.findViewById(R.id.lay_identity);
        identityLay.setVisibility(View.GONE);
        identityEd = (EditText) view.findViewById(R.id.et_identity);
        // Together with cardIdTypeKeyListener, this limits the identity field to 18 characters
        // made of digits and X or x.
        identityEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        identityEd.setKeyListener(cardIdTypeKeyListener);

        amountEd = (EditText) view.findViewById(R.id.et_amount);
        // Attaches the watcher that keeps at most two digits after the decimal point.
        textChange tx = new textChange();
        amountEd.addTextChangedListener(tx);
        feeTv = (TextView) view.findViewById(R.id.et_amount_extra);
        feeTv.setVisibility(View.GONE);
        hintTv = (TextView) view.findViewById(R.id.hint);

        // The fragment itself is the listener, and clicks reach onViewClick.
        button = (Button) view.findViewById(R.id.btn_next);
        button.setOnClickListener(this);

    }

    /**
     * Reads the card details from the fragment's arguments; getArguments() must be non-null here.
     */
    private void initData() {
        userName = getArguments().getString("UserName");
        cardNo = getArguments().getString("CardNo");
        lastDay = getArguments().getString("LastDay");
        bankId = getArguments().getString("BankId");
        verificationCode = getArguments().getString("VerificationCode");
        cardSource = getArguments().getString("CardSource");
        // When no source is passed, the field falls back to "pay".
        if (TextUtils.isEmpty(cardSource)) {
            cardSource = "pay";
        }
        // A query result passed in the fragment's arguments is used directly; the network query
        // runs only when none was passed.
        cardQueryInfo = (CreditCardQueryInfo) getArguments()
                .getSerializable("creditCardQueryInfo");
        // Removes every "日" from the passed day string, when one is given.
        if (lastDay != null) {
            lastDay = lastDay.replace("日", "");
        }

        if (cardQueryInfo != null) {
            setViewData(cardQueryInfo, userName, cardNo);
        } else {
            queryCreditInfo(userName, cardNo);
        }
    }

    /**
     * Does nothing when the query result is null. Otherwise it shows the form and fills every
     * label, and it is the only place where the refund limits used by check() are set.
     */
    private void setViewData(CreditCardQueryInfo creditCardQueryInfo, String userName, String cardNo) {
        if (creditCardQueryInfo != null) {// 有数据的话，填入到页面中去
            rootLay.setVisibility(View.VISIBLE);

            // 设置银行图标
            if (!TextUtils.isEmpty(bankId)) {
                // With no bank id at hand, queryCardAutoDiscern looks it up from the card number,
                // and the icon is set later in that request's callback.
                setBankIcon(bankId);
            } else {// 没有bankId，需要查询
                queryCardAutoDiscern(cardNo);
            }

            cardBankName.setText(creditCardQueryInfo.getInstitutionName());
            cardUserName.setText(userName + "");
            // Shows only the last four digits, so "6225000011112222" becomes "**** **** ****
            // 2222"; cardNo needs at least four characters.
            cardNum.setText("**** **** **** " + cardNo.substring(cardNo.length() - 4, cardNo.length()));

            // An isLargeBank value of "1" shows the identity row, which check() then requires to
            // hold a valid identity number.
            if (TextUtils.equals(creditCardQueryInfo.getIsLargeBank(), "1")) {// 大额就要验证身份信息
                identityLay.setVisibility(View.VISIBLE);
                // An identity number passed in the arguments is filled in and locked, so the user
                // cannot change it.
                if (!TextUtils.isEmpty(verificationCode)) {
                    identityEd.setText(verificationCode);
                    identityEd.setFocusable(false);
                    identityEd.setEnabled(false);
                }
            } else {
                identityLay.setVisibility(View.GONE);
            }

            // The fee is shown only when it is present and not exactly "0".
            if (!TextUtils.isEmpty(creditCardQueryInfo.getFee()) && !TextUtils.equals(creditCardQueryInfo.getFee(), "0")) {
                feeTv.setVisibility(View.VISIBLE);
                feeTv.setText("+" + creditCardQueryInfo.getFee());
            } else {
                feeTv.setVisibility(View.GONE);
            }

            // Builds the notice from fee, limits, remark and recorded date, in that order; each
            // part is added only when its value is present.
            StringBuffer sb = new StringBuffer();
            sb.append("温馨提示:");

            // 还款需要注意的内容
            if (!TextUtils.isEmpty(creditCardQueryInfo.getFee()) && !TextUtils.equals(creditCardQueryInfo.getFee(), "0")) {
                sb.append("该银行卡还款收取手续费" + creditCardQueryInfo.getFee() + "元/笔;");
            }

            // A limit that fails to convert is logged and left out, and the field keeps its
            // earlier value.
            if (!TextUtils.isEmpty(creditCardQueryInfo.getMinRefundLimit())) {
                try {
                    minRefundLimit = AmountUtils.changeF2Y(creditCardQueryInfo.getMinRefundLimit());
                    sb.append("最低还款" + addUnit(minRefundLimit) + "/笔;");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(creditCardQueryInfo.getMaxRefundLimit())) {
                try {
                    maxRefundLimit = AmountUtils.changeF2Y(creditCardQueryInfo.getMaxRefundLimit());
                    sb.append("最高还款" + addUnit(maxRefundLimit) + "/笔;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //如果有其他的信息，也加在后面
            if (!TextUtils.isEmpty(creditCardQueryInfo.getRemark())) {
                sb.append(creditCardQueryInfo.getRemark()+",");
            }
            if (!TextUtils.isEmpty(creditCardQueryInfo.getRecordedDate())) {
                sb.append("" + creditCardQueryInfo.getRecordedDate());
            }

            // The notice is shown only if a minimum or maximum limit was added; a fee, remark or
            // date alone leaves it hidden.
            if (sb.toString().contains("最低还款") || sb.toString().contains("最高还款")) {
                hintTv.setText("" + sb.toString());
                hintTv.setVisibility(View.VISIBLE);
            } else {
                hintTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no drawable named "bank_" plus the id exists, and then the
     * generic "bank_000" image is used instead.
     */
    private void setBankIcon(String bankId) {
        int nResId = getResources().getIdentifier("bank_" + bankId, "drawable", com.umeng.socialize.utils.ContextUtil.getPackageName());
        if (nResId == 0) {
            nResId = getResources().getIdentifier("bank_000", "drawable", ContextUtil.getPackageName());
        }
        if (cardIconImg != null) {
            cardIconImg.setImageResource(nResId);
        }

    }

    /**
     * Posts the card query and fills the form from the first result in the response's data
     * element. Failures are only logged, so on error the form stays hidden.
     */
    private void queryCreditInfo(String userName, String cardNo) {
        SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
        XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.repay.example/unifiedAction.do");
        JfXmlRequestParams jfRequestParams = new JfXmlRequestParams();
        jfRequestParams.setApi("QueryCreditCardInfo2.Req");
        jfRequestParams.put("mobileNo", saveFileUtil.getPhone());
        // Replaces every "•" in the name with "·" before sending.
        jfRequestParams.put("realName", userName.replace("•", "·"));
        jfRequestParams.put("accountNo", cardNo);

        xmlRequest.post(jfRequestParams, new PipeResponse() {

            @Override
            public void success(int what, Object msg) {
                LogUtils.e(msg.toString());

                try {
                    String m = (String) msg;
                    // A "0000" code means the data element holds JSON, which is parsed into
                    // CreditCardQueryModel; an empty result list leaves the form unchanged.
                    if (APIXmlParse.getRespCode4Xml(m).equals("0000")) {
                        CreditCardQueryModel creditCardQueryModel = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(m, "data"),
                                CreditCardQueryModel.class);
                        if (creditCardQueryModel != null && !creditCardQueryModel.getResultBean().isEmpty()) {
                            CreditCardQueryInfo mCreditCardQueryInfo = (CreditCardQueryInfo) creditCardQueryModel.getResultBean().get(0);
                            setViewData(mCreditCardQueryInfo, FragmentCreditCardRepayment.this.userName, FragmentCreditCardRepayment.this.cardNo);
                        }
                    } else {
                        // A description that contains "重新登录" is passed to the activity's handler
                        // as message 5; any other description is shown as a toast.
                        if (APIXmlParse.getRespDesc4Xml(m).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        } else {
                            showToast(APIXmlParse.getRespDesc4Xml(m));
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are only logged; the user sees nothing.
            @Override
            public void error(int what, Object object) {
                LogUtils.e(object.toString());
            }

        });

    }

    /**
     * Looks up the bank of the card number and, when the response has a bank id, stores it in
     * bankId and sets the icon; error handling follows the same pattern as queryCreditInfo.
     */
    private void queryCardAutoDiscern(String cardNo) {
        SaveFileUtil saveFileUtil = new SaveFileUtil(getActivity());
        XmlRequest xmlRequest = new XmlRequest(getActivity(), "https://app.repay.example/unifiedAction.do");
        JfXmlRequestParams jfRequestParams = new JfXmlRequestParams();
        jfRequestParams.setApi("CardAutoDiscern.Req");
        jfRequestParams.put("mobileNo", saveFileUtil.getPhone());
        jfRequestParams.put("cardNo", cardNo);

        xmlRequest.post(jfRequestParams, new PipeResponse() {

            @Override
            public void success(int what, Object msg) {
                LogUtils.e(msg.toString());

                try {
                    String m = (String) msg;
                    if (APIXmlParse.getRespCode4Xml(m).equals("0000")) {
                        CardAutoDiscernModel cardAutoDiscernModel = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(m, "data"),
                                CardAutoDiscernModel.class);
                        if (cardAutoDiscernModel != null && cardAutoDiscernModel.getResultBean() != null && cardAutoDiscernModel.getResultBean().getBankId() != null) {
                            bankId = cardAutoDiscernModel.getResultBean().getBankId();
                            setBankIcon(bankId);
                        }
                    } else {
                        if (APIXmlParse.getRespDesc4Xml(m).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        } else {
                            showToast(APIXmlParse.getRespDesc4Xml(m));
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, Object object) {
                LogUtils.e(object.toString());
            }

        });

    }

    /**
     * The order amount is the typed amount plus the fee whenever the fee label is visible.
     * BigDecimal accepts the leading "+" in that label, so "100.5" and "+2" give "102.5". The
     * subscription ends when the fragment is destroyed, and the result is handled on the main
     * thread.
     */
    private void gotoPay() {
        String amount;
        if(feeTv.getVisibility() == View.VISIBLE){
            amount = add(amountEd.getText().toString(),feeTv.getText().toString());
        }else{
            amount = amountEd.getText().toString();
        }
        // 还款订单: a payment to the user's own account, the card repaid as its remark.
        BBCApi.getIntance().postPayCost(CBAPIHelper.getCustomersBean().mobile, amount, cardNo)
                .compose(this.<OrderDetailBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast("生成订单失败");
            }

            @Override
            public void onNext(OrderDetailBean bean) {
                // Stores the order before the popup opens, because the popup's options read
                // orderBean when clicked.
                orderBean = bean;
                showPayWindow();
            }
        });
    }

    /**
     * Opens the payment options at the bottom of the activity's view R.id.ll_ll and dims the whole
     * window while the options are shown.
     */
    private void showPayWindow() {
        menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick, 4, orderBean);
        menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Sets the window alpha to 0.5 now; the dismiss listener sets it back to 1, so every way
        // of closing the popup restores full brightness.
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Asks the user whether to update; the confirm button opens the manual serial input screen,
     * and both buttons close the dialog.
     */
    private void showDialogBandSn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView text_ok = (TextView) view.findViewById(R.id.text_ok);
        text_ok.setText("修改价格");
        text_cancel.setText("暂不更新");
        ((TextView)view.findViewById(R.id.text_content)).setText("是否需要更新价格");
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Accepts only digits and X or x, while keeping a text keyboard so the letter can be typed.
     */
    NumberKeyListener cardIdTypeKeyListener = new NumberKeyListener() {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {
            char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x' };
            return numberChars;
        }
    };

    @Override
    public String getPageName() {
        return FragmentCreditCardRepayment.class.getSimpleName();
    }

    /**
     * Keeps at most two digits after the decimal point in the amount field.
     */
    class textChange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            String ed = s.toString();
            if(ed.contains(".")){
                String[] eds = ed.split("\\.");
                // "12.345" splits into "12" and "345"; the fraction has more than two digits, so
                // the last character is deleted, giving "12.34".
                if(eds.length==2 && eds[1].length() > 2){
                    // Deleting changes the Editable, which calls this watcher again, so the cut
                    // repeats until the fraction has two digits or fewer.
                    s.delete(ed.length() - 1, ed.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * On the next button, check() must pass first. When the cached latitude is missing or equals
     * the string checked here, location updates are started, and the order is created right away
     * without waiting for a fix.
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if(check()){
                    String latitude = ACache.get(getActivity()).getAsString("latitude");
                    if ("4.9E-324".equals(latitude) || latitude == null) {
                        LocationHelper.getInstance(getActivity()).startLocation();
                    }
                    gotoPay();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns false and shows a toast at the first failed rule, tested in order: card data loaded,
     * identity number valid when required, amount present, amount not below the minimum, amount
     * not above the maximum.
     */
    private boolean check() {
        // The card data counts as missing while a label equals its resource template formatted
        // with an empty value, which means setViewData has not written to it.
        boolean b = true;
        String inputAmount = amountEd.getText().toString();

        // 验证银行卡信息
        if (cardUserName.getText().toString().equals(MessageFormat.format(getResources().getString(R.string.text_real_name), ""))
                || cardNum.getText().toString().equals(MessageFormat.format(getResources().getString(R.string.text_credit_card_id), ""))) {
            b = false;
            Toast.makeText(getActivity(), R.string.hint_please_choose_bank_info_first, Toast.LENGTH_SHORT).show();
            return b;
        }

        // 验证身份信息
        if (identityLay.getVisibility() == View.VISIBLE) {
            // The identity number is checked only when setViewData made the row visible, that is,
            // for cards whose isLargeBank value is "1".
            if (!FormatUtils.isIndetityCard(identityEd.getText().toString())) {
                b = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.hint_repay_shenfenid), Toast.LENGTH_SHORT).show();
                return b;
            }
        }

        // An empty amount is rejected here, before the limit checks below try to parse it as a
        // number.
        if (inputAmount.length() == 0) {
            b = false;
            Toast.makeText(getActivity(),
                    MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_repay_amount)),
                    Toast.LENGTH_SHORT).show();
            return b;
        }

        // The minimum and maximum are compared as doubles, so with a minimum of "10" an input of
        // "9.99" is rejected and "10" passes.
        if (!TextUtils.isEmpty(minRefundLimit) && Double.parseDouble(minRefundLimit) > Double.parseDouble(inputAmount)) {// 过滤输入金额小于最低还款额度的
            b = false;
            Toast.makeText(
                    getActivity(),
                    MessageFormat.format(getResources().getString(R.string.hint_repay_amount_min), addUnit(minRefundLimit)),
                    Toast.LENGTH_SHORT).show();
            return b;
        }

        // With a maximum of "50000", any input above 50000 is rejected and "50000" itself passes.
        if (!TextUtils.isEmpty(maxRefundLimit) && Double.parseDouble(maxRefundLimit) < Double.parseDouble(inputAmount)) {// 过滤输入金额大于最大还款额度的
            b = false;
            Toast.makeText(
                    getActivity(),
                    MessageFormat.format(getResources().getString(R.string.hint_repay_amount_max), addUnit(maxRefundLimit)),
                    Toast.LENGTH_SHORT).show();
            return b;
        }
        return b;
    }

    /**
     * When the result code is 128 or 129, the code is passed on to the activity, which then
     * finishes; other codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码128或129时回传结果并关闭页面
        if (128 == resultCode) {
            // Passes the same code on, so the screen that opened this one receives it.
            getActivity().setResult(128);
            getActivity().finish();
        } else if (129 == resultCode) {
            getActivity().setResult(129);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds two decimal strings exactly with BigDecimal, so "0.1" and "0.2" give "0.3"; a string
     * BigDecimal cannot parse throws NumberFormatException.
     */
    private String add(String amount1,String amount2){
        BigDecimal bd1=new BigDecimal(amount1);
        BigDecimal bd2=new BigDecimal(amount2);
        return bd1.add(bd2).toString();
    }

    /**
     * Formats an amount for the notice and the limit toasts. It parses the amount as an int, and a
     * value that Integer.parseInt rejects, such as one with a decimal point, leaves 0 and gives
     * "0元".
     */
    private String addUnit(String amount){
        int pay_Amount = 0;
        try {
            pay_Amount = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Amounts of 10000 and above are shown in units of 万, so "20000" gives "2万元" and "15000"
        // gives "1.5万元".
        if(pay_Amount < 10000){
            return pay_Amount+"元";
        }else{
            return new BigDecimal(pay_Amount).divide(new BigDecimal(10000)).stripTrailingZeros().toPlainString()+"万元";
        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.fg_credit_card_repayment;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

}
