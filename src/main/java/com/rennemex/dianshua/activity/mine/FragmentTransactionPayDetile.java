/*
 * Shows one payment record passed in as a serialized argument, turning its fen amounts into yuan
 * text and its state and service codes into display labels. bindView reads the argument, finds the
 * views, wires the clicks and fills the views once. The detail list starts hidden, and tapping the
 * ln_transdetail row toggles it and swaps the arrow image. getTransDetail sends an XML request on
 * an IO thread. On a 0000 response it parses a JSON list into mList and hands that list to an
 * adapter on the main thread. The FAQ row opens a web view whose URL carries the record's pay
 * order id.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.AwardAdapter;
import com.rennemex.dianshua.api.entity.TransactionBean;
import com.rennemex.dianshua.api.entity.TransactionPayBean;
import com.rennemex.dianshua.api.entity.bean.TransDetailList;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ToolUtil;
import com.dramevex.pipe.utils.JsonAdapter;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentTransactionPayDetile extends BaseFragment {
    Button btn_return_goods_action;
    TextView tv_left1;
    TextView tv_left2;
    TextView tv_left3;
    TextView tv_left4;
    TextView tv_left5;
    TextView tv_left6;
    TextView tv_left7;
    TextView tv_left8;
    ImageView iv_trans_status;
    /**
     * Payment record read from the "transaction" argument; when it is null, every detail view is
     * left unfilled.
     */
    private TransactionPayBean.ResultBean bean;
    private LinearLayout ln_trans_detail;
    private TextView tv_moblieNo;
    private ListView list_trans_detail;
    private ImageView img_arrow;
    private TextView tv_fee;
    private TextView tv_name;
    private TextView tv_method;
    private TextView tv_amount;
    private TextView tv_account;
    private TextView tv_account2;
    private TextView tv_rennemex_account;
    private TextView tv_trans_status;
    private TextView tv_trans_status2;
    private TextView tv_payState_00;
    private TextView tv_date;
    private TextView tv_rennemex_balance;
    /**
     * Rows for the detail list; it starts empty and is replaced as a whole by the list parsed in
     * getTransDetail.
     */
    private List<TransDetailList> mList = new ArrayList<>();
    private RelativeLayout faqReLay;

    @Override
    public String getPageName() {
        return FragmentTransactionPayDetile.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("交易详情");
        hideActionTVRight();
        // getArguments() must be non-null here. The value under "transaction" must be a
        // TransactionPayBean.ResultBean or null, or the cast throws ClassCastException.
        bean = (TransactionPayBean.ResultBean) getArguments().getSerializable("transaction");
        list_trans_detail = (ListView) view.findViewById(R.id.list_trans_detail);
        // Stays hidden until onViewClick toggles it from a tap on the ln_transdetail row.
        list_trans_detail.setVisibility(View.GONE);

        ln_trans_detail = (LinearLayout) view.findViewById(R.id.ln_transdetail);
        ln_trans_detail.setOnClickListener(this);
        img_arrow = (ImageView) view.findViewById(R.id.img_arrow);

        tv_left1 = (TextView) view.findViewById(R.id.tv_fee_00);
        tv_left2 = (TextView) view.findViewById(R.id.tv_rennemex_account_00);
        tv_left4 = (TextView) view.findViewById(R.id.tv_moblieNo_00);
        tv_left6 = (TextView) view.findViewById(R.id.tv_payMethod_00);
        tv_left7 = (TextView) view.findViewById(R.id.tv_date_00);
        tv_left5 = (TextView) view.findViewById(R.id.tv_account2_00);
        tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_method = (TextView) view.findViewById(R.id.tv_payMethod);
        tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_account2 = (TextView) view.findViewById(R.id.tv_account2);
        tv_rennemex_account = (TextView) view.findViewById(R.id.tv_rennemex_account);
        tv_trans_status = (TextView) view.findViewById(R.id.tv_trans_status);
        tv_trans_status2 = (TextView) view.findViewById(R.id.tv_payState);

        tv_payState_00 = (TextView) view.findViewById(R.id.tv_payState_00);

        tv_date = (TextView) view.findViewById(R.id.tv_date);
        btn_return_goods_action = (Button) view.findViewById(R.id.btn_return_goods_action);
        btn_return_goods_action.setOnClickListener(this);

        iv_trans_status = (ImageView) view.findViewById(R.id.iv_trans_status);

        tv_moblieNo = (TextView) view.findViewById(R.id.tv_moblieNo);

        faqReLay = (RelativeLayout) view.findViewById(R.id.faqReLay);
        faqReLay.setOnClickListener(this);
        if (bean != null) {

            // The two fees are added as numbers before the empty string turns the sum into text,
            // so a main fee of 30 and another fee of 5 give "35", shown as 0.35元.
            tv_fee.setText(fenToYuan(bean.getMainFee() + bean.getOtherFee() + ""));
            // Net amount is the amount less both fees, e.g. 10000 - 30 - 5 = 9965. String.valueOf
            // gives "9965.0", which fenToYuan shows as 99.65元.
            double rennemexAccount =bean.getAmount() - bean.getMainFee()-bean.getOtherFee();
            tv_amount.setText(fenToYuan(String.valueOf(rennemexAccount)));
            // The method row and the name row get the same label, built from the service code.
            tv_method.setText(String.valueOf(bean.getServerCode()) == null ? "" : getPayType(String.valueOf(bean.getServerCode())));
            tv_name.setText(String.valueOf(bean.getServerCode()) == null ? "" : getPayType(String.valueOf(bean.getServerCode())));

            tv_trans_status.setText(bean.getTransState() == null ? "" : getPayStatue(bean.getTransState()));
            tv_trans_status2.setText(bean.getTransState() == null ? "" : getPayStatue(bean.getTransState()));
            // The local date in yyyyMMdd form and the time in HHmmss form become "yyyy-MM-dd
            // HH:mm:ss"; getDate and getTime throw on shorter strings.
            tv_date.setText(getDate(bean.getLocalDate()) + " " + getTime(bean.getLocalTime()));


            // String.valueOf turns a null bank number into the text "null", so that text marks a
            // missing value and shows the no-record label.
            if (String.valueOf(bean.getPayBankNo()).equals("null")) {
                tv_rennemex_account.setText("无记录");
            } else {
                tv_rennemex_account.setText(String.valueOf(bean.getPayBankNo()));
            }

            // A missing phone number shows the no-record label rather than empty text.
            if (bean.getFromMobileNo() == null) {
                tv_moblieNo.setText("无记录");
            } else {
                tv_moblieNo.setText(bean.getFromMobileNo());
            }
            if (bean.getMobileNo() == null) {
                tv_account2.setText("无记录");
            } else {
                tv_account2.setText(bean.getMobileNo());
            }


            // The icon is chosen from the mapped label: failed payment (A2), crediting in progress
            // (B1) or success (00). Any other state, such as A1, B2, C1 or C2, sets no image here.
            if (getPayStatue(bean.getTransState()).contains("支付失败")) {
                iv_trans_status.setImageResource(R.drawable.tick_failed);

            } else if (getPayStatue(bean.getTransState()).contains("入账中")) {
                iv_trans_status.setImageResource(R.drawable.icon_return_goods);


            } else if (getPayStatue(bean.getTransState()).contains("交易成功")) {
                iv_trans_status.setImageResource(R.drawable.tick_success);

            }


        }
    }

    /**
     * 分转元 带两位小数点
     * @param price
     * @return
     */
    public String fenToYuan(String price) {
        // A null price gives "0.00元"; a non-numeric string makes Double.parseDouble throw
        // NumberFormatException.
        if(price==null){
            return "0.00元";
        }
        // The pattern keeps at least one integer digit and exactly two decimals, so 5 fen becomes
        // 0.05元 and 123456 becomes 1234.56元.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(Double.parseDouble(price)/100) + "元";
}

    /**
     * The code is checked against each known value in turn. Once it is replaced by a label, no
     * later check matches, and an unknown code comes back unchanged. A null argument throws
     * NullPointerException.
     */
    private String getPayStatue(String val) {
        if(val.equals("00")){
            val="交易成功";

        }
        if(val.equals("A1")){
            val="支付中";

        }
        if(val.equals("A2")){
            val="支付失败";

        }
        if(val.equals("B1")){
            val="入账中";

        }
        if(val.equals("B2")){
            val="入账失败";

        }
        if(val.equals("C1")){
            val="代发中";

        }
        if(val.equals("C2")){
            val="代发失败";

        }
        return val;
    }

    /**
     * Maps service codes 10001 and 10002 to their payment labels; any other value, including the
     * text "null", is returned as it is.
     */
    private String getPayType(String string) {
        if (string.equals("10001")) {
            string = "刷卡支付";
        }
        if (string.equals("10002")) {
            string = "微信支付";
        }
        return string;

    }

    /**
     * Needs at least 8 characters in yyyyMMdd order; shorter input throws
     * StringIndexOutOfBoundsException.
     */
    private String getDate(String date) {
        String dateRe = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        return dateRe;

    }

    /**
     * Needs at least 6 characters in HHmmss order; shorter input throws
     * StringIndexOutOfBoundsException.
     */
    private String getTime(String time) {
        String timeRe = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
        return timeRe;

    }

    /**
     * Builds the request from the list bean's date, time and log number. Each comes from the part
     * ToolUtil.getSplit returns at index 1, with "-" or ":" taken out.
     */
    private void getTransDetail(final TransactionBean.ResultBean2Bean bean) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> params = new HashMap<>();
                String localDate = ToolUtil.getSplit(bean.getLocalDate(), 1).replace("-", "");// 终端交易日期
                String localTime = ToolUtil.getSplit(bean.getLocalTime(), 1).replace(":", "");// 交易时间
                String logNo = ToolUtil.getSplit(bean.getLocalLogNo(), 1);// 流水号
                String logNo2 = localDate + localTime + logNo;


                try {
                    String requestXml = ApiLoginHelper.getTransDetail(getActivity(), logNo, localDate, localTime);

                    params.put("requestXml", requestXml);
                    // This blocking HTTP post runs on Schedulers.io because of the subscribeOn
                    // below. The request XML is sent as the form field requestXml.
                    String result = HttpUtil.postMethod("https://app.payment-service.example/unifiedAction.do", params);
                    LogUtils.e("请求服务器数据.................." + "requestXML:" + result);
                    String respCode = APIXmlParse.getRespCode4Xml(result);
                    // Any code other than 0000 sends message 3, then message 1 with the server's
                    // description, to the host activity's handler. The host must be a
                    // BaseActivity. It then returns without calling onNext, onCompleted or
                    // onError, so the subscriber receives nothing.
                    if (!"0000".equals(respCode)) {

                        ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(3);
                        ((BaseActivity) getActivity()).baseHandler.sendMessage(
                                ((BaseActivity) getActivity()).baseHandler.obtainMessage(
                                        1, APIXmlParse.getRespDesc4Xml(result)));
                        return;
                    }
                    String data = APIXmlParse.getStr4Xml(result, "data");
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {

                    // Network and parse exceptions reach onError, which logs them and shows a
                    // network-error toast.
                    subscriber.onError(e);

                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("vvvvvonError:" + e.toString());
                        showToast("网络异常，请稍后重试");

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Replaces mList with the parsed transDetailList. If a JSONException
                            // is thrown, mList keeps its earlier contents.
                            mList = (List<TransDetailList>) JsonAdapter.getListBean(jsonObject.getString("transDetailList"), new TypeToken<List<TransDetailList>>() {
                            }.getType());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When there are rows, the adapter is set and the ListView's height is set
                        // from its children. With no rows, the whole toggle row is hidden.
                        if (mList.size() > 0) {
                            AwardAdapter adapter = new AwardAdapter(getActivity(), mList);
                            list_trans_detail.setAdapter(adapter);
                            ToolUtil.setListViewHeightBasedOnChildren(list_trans_detail);
                        } else {
                            ln_trans_detail.setVisibility(View.GONE);
                        }

                    }

                });

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            // The return-goods button has a click listener, but this case does nothing.
            case R.id.btn_return_goods_action:
                break;
            case R.id.ln_transdetail:
                // Each tap flips the list between GONE and VISIBLE and swaps the arrow between up
                // and down.
                if (list_trans_detail.getVisibility() == View.GONE) {
                    list_trans_detail.setVisibility(View.VISIBLE);
                     img_arrow.setBackgroundResource(R.drawable.transarrowup);
                } else {
                    list_trans_detail.setVisibility(View.GONE);
                   img_arrow.setBackgroundResource(R.drawable.transarrowdown);

                }
                break;
            case R.id.faqReLay:
                // The support URL adds the record's pay order id as a trace value, so bean must be
                // non-null when this row is tapped.
                String url="https://support.helpdesk.example/tccrm2_saas_im/im/visit/text/YOUR_VISIT_ID.html?organId=YOUR_ORGAN_ID?traceid=点刷_"+bean.getPayOrderId();
                startActivity(new Intent(getActivity(), OnlineServiceWebViewActivity.class).putExtra("url", url));
                break;
        }
    }

    @Override
    public int getContentLayoutId() {
        // Layout that holds every view id looked up in bindView.
        return R.layout.transaction_record_pay_detail;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }


}
