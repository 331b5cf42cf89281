/*
 * Shows one transaction passed in the fragment arguments, fills its label and value views, and
 * offers a refund and a support-chat link. bindView reads the bean, fills every view and picks the
 * status icon. Only for transactions whose name contains 营业款自动转存 does it call getTransDetail,
 * which loads a collapsible list of sub-records. onViewClick handles three views: the list header
 * toggles the list, the refund button opens a confirmation dialog that leads to doReturnGoods, and
 * the FAQ row opens a web chat. Both network methods post XML on an IO thread, deliver results on
 * the main thread and stop when the fragment is destroyed.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.rennemex.dianshua.api.entity.bean.TransDetailList;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.StrUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.dramevex.pipe.utils.JsonAdapter;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description:交易记录详情
 */
public class FragmentTransactionDetile extends BaseFragment {

    /**
     * Left-hand label views; bindView gives each the index-0 split part of its bean field, while
     * the value views below get the index-1 part.
     */
    TextView tv_left1, tv_left2, tv_left3, tv_left4, tv_left5, tv_left6, tv_left7,tv_left8;

    Button btn_return_goods_action;

    ImageView iv_trans_status;

    private TextView tv_fee,tv_name,tv_amount,tv_account,tv_rennemex_account,tv_rennemex_balance,
            tv_date,tv_payState_00,tv_account2,tv_method,tv_moblieNo,tv_trans_status2,tv_trans_status;
    private RelativeLayout faqReLay;
    /**
     * Sub-records of an auto-transfer transaction. It starts as an empty list, so the size check
     * in getTransDetail's onNext still works when JSON parsing fails and the field is never
     * reassigned.
     */
    private List<TransDetailList> mList = new ArrayList<TransDetailList>();

    private ListView list_trans_detail;

    private LinearLayout ln_trans_detail;

    private ImageView img_arrow;


    /**
     * Transaction read from the arguments in bindView and reused by the refund button and
     * doReturnGoods; when null, bindView fills no views.
     */
    private TransactionBean.ResultBean2Bean bean;

    @Override
    public String getPageName() {
        return FragmentTransactionDetile.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {

        return R.layout.transaction_record_detail;

    }

    @Override
    public boolean isDisplayDefaultActionTV(){

        return true;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("交易详情");
        hideActionTVRight();

        // The caller must put the transaction as a Serializable under the key "transaction", and
        // getArguments() must not return null.
        bean  = (TransactionBean.ResultBean2Bean) getArguments().getSerializable("transaction");

        list_trans_detail = (ListView)view.findViewById(R.id.list_trans_detail);
        // Hidden from the start, so the first tap on the header in onViewClick expands it and
        // switches the arrow to point up.
        list_trans_detail.setVisibility(View.GONE);
        ln_trans_detail = (LinearLayout) view.findViewById(R.id.ln_transdetail);
        ln_trans_detail.setOnClickListener(this);
        img_arrow = (ImageView)view.findViewById(R.id.img_arrow);

        tv_left1 = (TextView) view.findViewById(R.id.tv_fee_00);
        tv_left2 = (TextView) view.findViewById(R.id.tv_rennemex_account_00);
        tv_left3 = (TextView) view.findViewById(R.id.tv_rennemex_balance_00);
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
        tv_rennemex_balance = (TextView) view.findViewById(R.id.tv_rennemex_balance);
        tv_rennemex_account = (TextView) view.findViewById(R.id.tv_rennemex_account);
        tv_trans_status = (TextView) view.findViewById(R.id.tv_trans_status);
        tv_trans_status2 = (TextView) view.findViewById(R.id.tv_payState);
        tv_payState_00 = (TextView) view.findViewById(R.id.tv_payState_00);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        btn_return_goods_action = (Button) view.findViewById(R.id.btn_return_goods_action);
        btn_return_goods_action.setOnClickListener(this);
        iv_trans_status = (ImageView) view.findViewById(R.id.iv_trans_status);
        tv_moblieNo = (TextView) view.findViewById(R.id.tv_moblieNo);

        // Always two decimals and at least one integer digit: 99.4 becomes "99.40" and 0.5 becomes
        // "0.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        faqReLay = view.findViewById(R.id.faqReLay);
        faqReLay.setOnClickListener(this);


        if(bean != null){
            ((TextView) view.findViewById(R.id.tv_amount_00)).setText("到账金额");
            tv_left1.setText( ToolUtil.getSplit(bean.getFee(),0));
            tv_left2.setText(ToolUtil.getSplit(bean.getAccount(),0));
            // The balance label text is reworded by replacing 账户余额 with 营业收入余额 before it is shown.
            tv_left3.setText(ToolUtil.getSplit(bean.getBalance(),0).replaceAll("账户余额","营业收入余额"));
            tv_left4.setText(ToolUtil.getSplit(bean.getMobileno(),0));
            tv_left6.setText(ToolUtil.getSplit(bean.getPayType(),0));
            tv_left7.setText(ToolUtil.getSplit(bean.getLocalDate(),0));
            tv_left5.setText(ToolUtil.getSplit(bean.getAccount2(),0));


            // The fee value part must parse as a double, or NumberFormatException leaves bindView
            // before the remaining views are filled.
            tv_fee.setText(df.format(Double.parseDouble(ToolUtil.getSplit(bean.getFee(),1))) + "元");
            tv_name.setText(ToolUtil.getSplit(bean.getTransName(),1));
            tv_payState_00.setText(ToolUtil.getSplit(bean.getPayTag(),0));
            // A blank pay-type value shows 未知; otherwise 账户支付 inside it is reworded to 营业收入.
            if(StrUtil.isBlank(ToolUtil.getSplit(bean.getPayType(),1))){
                tv_method.setText("未知");
            }else {
                tv_method.setText(ToolUtil.getSplit(bean.getPayType(),1).replaceAll("账户支付","营业收入"));
            }
            // getBizAmount is turned into a string first because getSplit is called on strings
            // here; the value part must parse as a double.
            double bizAmount = Double.parseDouble(ToolUtil.getSplit(bean.getBizAmount().toString(), 1)) ;
            double fee = Double.parseDouble(ToolUtil.getSplit(bean.getFee(),1));

            // The amount shown is business amount minus fee. For example, 100.00 minus 0.60 gives
            // "99.40元".
            tv_amount.setText( df.format(bizAmount-fee) + "元");
            tv_account.setText(ToolUtil.getSplit(bean.getAmount(),1));//交易金额
            tv_rennemex_account.setText(ToolUtil.getSplit(bean.getAccount(),1));

            tv_trans_status.setText(ToolUtil.getSplit(bean.getPayTag(),1));
            tv_trans_status2.setText(ToolUtil.getSplit(bean.getPayTag(),1));
            tv_date.setText(ToolUtil.getSplit(bean.getLocalDate(),1) + " " + ToolUtil.getSplit(bean.getLocalTime(),1));


            // An empty value part shows the placeholder 无记录 instead of a blank field, and the same
            // rule holds for account2 below.
            if(ToolUtil.getSplit(bean.getMobileno(),1).equals("")){
                tv_moblieNo.setText("无记录");
            }else{
                tv_moblieNo.setText(ToolUtil.getSplit(bean.getMobileno(),1));
            }
            if(ToolUtil.getSplit(bean.getAccount2(),1).equals("")){
                tv_account2.setText("无记录");
            }else{
                tv_account2.setText(ToolUtil.getSplit(bean.getAccount2(),1));
            }

            // For the balance, the no-value marker is the text 无 rather than an empty string.
            // Otherwise 元 is appended to the raw value without reformatting.
            if(ToolUtil.getSplit(bean.getBalance(),1).equals("无")){
                tv_rennemex_balance.setText("无记录");
            }else{
                tv_rennemex_balance.setText(ToolUtil.getSplit(bean.getBalance(),1)+"元");
            }
            // A back status of "0" is the only case that shows the refund button and sets the
            // success tick. INVISIBLE keeps the button's space in the layout.
            if(ToolUtil.getSplit(bean.getBackStatus(),1).equals("0")){
                view.findViewById(R.id.btn_return_goods_action).setVisibility(View.VISIBLE);
                iv_trans_status.setImageResource(R.drawable.tick_success);
            }else{
                view.findViewById(R.id.btn_return_goods_action).setVisibility(View.INVISIBLE);

            }
            // Runs after the back-status check, so a pay tag containing 交易失败 or 申请退款中 replaces the
            // success tick. If neither matches, the icon stays as set above or as the layout
            // default.
            if (ToolUtil.getSplit(bean.getPayTag(),1).contains("交易失败")){
                iv_trans_status.setImageResource(R.drawable.tick_failed);
            }else if(ToolUtil.getSplit(bean.getPayTag(),1).contains("申请退款中")){
                iv_trans_status.setImageResource(R.drawable.icon_return_goods);

            }
            //营业款自动转存的交易才查询明细
            if(ToolUtil.getSplit(bean.getTransName(),1).contains("营业款自动转存")){
                // Only this branch fetches sub-records. For every other transaction the header
                // stays hidden and no request is made.
                getTransDetail(bean);
            }else{
                ln_trans_detail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the sub-records of an auto-transfer transaction and binds them to the collapsible
     * list. If the server returns none, it hides the list header instead.
     */
    private void getTransDetail(final TransactionBean.ResultBean2Bean bean) {
        // bindUntilEvent(DESTROY) unsubscribes when the fragment is destroyed, so the callbacks do
        // not touch views afterwards. The schedulers run the blocking POST on IO and deliver the
        // result on the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> requestMap = new HashMap<String, String>();
                    // Date and time lose their separators before going into the request, together
                    // with the log number; for example "12:30:45" becomes "123045".
                    String orderId = ToolUtil.getSplit(bean.getLocalDate(), 1).replace("-","");
                    String localTime = ToolUtil.getSplit(bean.getLocalTime(), 1).replace(":","");
                    String localLogNo = ToolUtil.getSplit(bean.getLocalLogNo(), 1);
                    String string = orderId+localTime+localLogNo;
                String result=null;
                    try {

                        requestMap.put("requestXml", ApiLoginHelper.getTransDetail(getActivity(),localLogNo,orderId,localTime));
                        String requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", requestMap);
                        LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
                        String respCode4Xml = APIXmlParse.getRespCode4Xml(requestXML);
                        // Any code other than "0000" sends message 3 to the host activity's
                        // handler and returns without calling onNext or onError, so no callback
                        // runs and the list stays as it is. The host must be a BaseActivity for
                        // this cast.
                        if (!"0000".equals(respCode4Xml)) {
                            ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(3);
                            return;
                        } else {
                            // The "data" element of the XML response carries the JSON that onNext
                            // parses.
                            result = APIXmlParse.getStr4Xml(requestXML,"data");

                        }
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    } catch(Exception e){
                        // Failures while building the request, posting or parsing reach onError,
                        // which logs them and shows the 网络异常 toast.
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
                        LogUtils.e("FragmentTransactionDetile onError:"+e.toString());
                        showToast("网络异常");
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // Expects a "transDetailList" array in the data JSON. On
                            // JSONException, mList keeps its previous contents, which on a first
                            // load is the empty list.
                            mList = JsonAdapter.getListBean(jsonObject.getString("transDetailList"), new TypeToken<List<TransDetailList>>() {}.getType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With rows, the list gets an AwardAdapter, and ToolUtil resizes the
                        // ListView to the height of its children. With none, the whole header row
                        // is hidden.
                        if (mList.size() > 0) {
                            AwardAdapter awardAdapter = new AwardAdapter(getActivity(), mList);
                            list_trans_detail.setAdapter(awardAdapter);
                            ToolUtil.setListViewHeightBasedOnChildren(list_trans_detail);
                        }else{
                            ln_trans_detail.setVisibility(View.GONE);
                        }
                    }
                });
    }



    @Override
    public void onViewClick(View view) {
        // The three cases match the three views that bindView registered with this fragment as
        // their click listener.
        switch (view.getId()){
            case R.id.ln_transdetail:
                // Visibility is the toggle state: GONE expands the list and flips the arrow up,
                // anything else collapses it and flips it down.
                if(list_trans_detail.getVisibility() == View.GONE){
                    list_trans_detail.setVisibility(View.VISIBLE);
                    img_arrow.setBackgroundResource(R.drawable.transarrowup);
                }else{
                    list_trans_detail.setVisibility(View.GONE);

                    img_arrow.setBackgroundResource(R.drawable.transarrowdown);
                }
                break;
            case R.id.btn_return_goods_action:

                try{
                    // The {0} placeholder takes the index-1 part of the account field. Any
                    // exception while building or showing the dialog is only printed, so no refund
                    // starts.
                    String message = MessageFormat.format("退款金额为{0}元,是否确认退款？", ToolUtil.getSplit(bean.getAccount(),1));
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.icon)
                            .setTitle("提示").setMessage(message)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // Only the confirm button starts the refund request; cancel
                                    // does nothing beyond the dialog closing.
                                    doReturnGoods(bean);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.faqReLay:
                // Passes the chat page address to the web-view activity under the extra key "url".
                startActivity(new Intent(getActivity(), OnlineServiceWebViewActivity.class)
                        .putExtra("url", "https://support.payservice.example/im/visit/text/chat.html?organId=ORGAN_ID"));
                break;
        }

    }



    /**
     * Sends a refund request for the transaction on an IO thread. It shows a success toast only
     * when the response code is "0000", and sends the failure text to the host activity's handler
     * otherwise.
     */
    private void doReturnGoods(final TransactionBean.ResultBean2Bean bean) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HashMap<String, String> requestMap = new HashMap<String, String>();

                    String orderId = ToolUtil.getSplit(bean.getOrderId(), 1);
                    String amount = ToolUtil.getSplit(bean.getAmount(), 1);
                    // The amount value is passed through MoneyEncoder.encodeToIcc before going
                    // into the request, so the raw split value is not sent.
                    amount = MoneyEncoder.encodeToIcc(amount);
                    String localDate = ToolUtil.getSplit(bean.getLocalDate(), 1).replace("-","");
                    String localTime = ToolUtil.getSplit(bean.getLocalTime(), 1).replace(":","");
                    String localLogNo = ToolUtil.getSplit(bean.getLocalLogNo(), 1);
                    // Date without dashes, time without colons and the log number, joined in that
                    // order. For example, time "12:30:45" and log number "42" end the string with
                    // "12304542". The result is the third argument of the refund request.
                    String string = localDate+localTime+localLogNo;
                String respCode4Xml=null;
                    try {

                        requestMap.put("requestXml", ApiLoginHelper.doReturnGoods(getActivity(),orderId,amount,string));
                        String requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", requestMap);
                        LogUtils.e("请求服务器数据..................requestXML:" + requestXML);

                        respCode4Xml = APIXmlParse.getRespCode4Xml(requestXML);
                        String respDesc4Xml = APIXmlParse.getRespDesc4Xml(requestXML);
                        String str4Xml = APIXmlParse.getStr4Xml(requestXML, "data");
                        LogUtils.e("请求服务器数据..................:" + respDesc4Xml +"<<<<<<<<<"+str4Xml);
                        // On any code other than "0000", message 3 is sent, then message 1 with
                        // the response description as its object. The method then returns without
                        // onNext, so no success toast appears.
                        if (!"0000".equals(respCode4Xml)) {
                            ((BaseActivity)getActivity()).baseHandler.sendEmptyMessage(3);
                            ((BaseActivity)getActivity()).baseHandler.sendMessage(((BaseActivity)getActivity()).baseHandler.obtainMessage(1, APIXmlParse.getRespDesc4Xml(requestXML)));
                            return;
                        }
                        subscriber.onNext(respCode4Xml);
                        subscriber.onCompleted();
                    } catch (Exception e) {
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
                        // Covers exceptions thrown while building or posting the request, not
                        // rejected refunds, which went through the handler above.
                        LogUtils.e("FragmentTransactionDetile onError:"+e.toString());
                        showToast("网络异常");
                    }

                    @Override
                    public void onNext(String result) {

                        // Reached only after a "0000" response. The screen is not reloaded, so the
                        // button and status icon keep their current state.
                        showToast("退款成功");
                    }
                });

    }






}
