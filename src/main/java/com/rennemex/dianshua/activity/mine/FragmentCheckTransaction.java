/*
 * Shows the user's transaction records in a pull-to-refresh list with three tabs. Tabs 1 and 2 ask
 * the pay SDK's transaction-flow task for pages of 20, passing the customer's mobile number as the
 * second or the first argument. The JSON reply goes through requestData. Tab 3 posts an XML
 * request in requestOrderData on an I/O thread and parses the returned data on the main thread.
 * Both paths flatten records into string maps in listData for MyAdapter to draw, and keep the raw
 * beans in payBeanAll or beanAll so an item click can hand the full record to a detail screen.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.TransactionBean;
import com.rennemex.dianshua.api.entity.TransactionPayBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.rennemex.dspsdk.task.PayCallback;
import com.rennemex.dspsdk.task.PaySdkTask;
import com.rennemex.dspsdk.task.PayState;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own refresh listener for both pull directions. The field type picks the data
 * source, and the radio listener keeps it in step with currentItem.
 */
public class FragmentCheckTransaction extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView ListView;
    private TextView emptyView;
    private MyAdapter adapter;
    /**
     * Holds 0, 20 or 4 for the first, second and third tab. The radio listener compares against it
     * to ignore re-selecting the active tab, and changeButtonStyle switches on the same three
     * values.
     */
    private int currentItem = 0;//当前选中选项卡
    private RadioGroup radioGroup;
    private RadioButton radioButtonUnpay, radioButtonPayed, radioButtonClosed;
    /**
     * One display map per shown record, with keys transName, localDate, localTime, payType,
     * payTag, amount, localLogNo and fee. Both data sources append to it and MyAdapter reads it,
     * so every first-page load must clear it first or rows pile up.
     */
    private List<Map<String, String>> listData = new ArrayList<>();
    private int fromPage = 0;
    /**
     * One-based page number sent to the SDK for tabs 1 and 2. It is reset to 1 on a tab switch or
     * pull-down and incremented on pull-up.
     */
    private int pageIndex = 1;
    /**
     * Record offset for tab 3's request. At 0, requestOrderData parses the reply into a fresh
     * beanAll; pull-up adds 10.
     */
    private int offset = 0;
    /**
     * beanAll gathers every tab 3 record loaded so far, for item clicks; bean holds only the
     * latest page.
     */
    private TransactionBean beanAll, bean;
    /**
     * Data-source selector: 1 and 2 use the pay SDK with different argument order, 3 uses
     * requestOrderData. It starts at 1, so the first screen shows tab 1.
     */
    private int type = 1;
    /**
     * Last reply parsed by requestData; its result list is copied into payBeanAll and listData.
     */
    private TransactionPayBean payBean;

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_check_transaction;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("交易记录");
        hideActionTVRight();
        radioGroup = (RadioGroup) view.findViewById(R.id.pay_radio_group);
        radioButtonUnpay = (RadioButton) view.findViewById(R.id.pay_radio_button_1);
        radioButtonPayed = (RadioButton) view.findViewById(R.id.pay_radio_button_2);
        radioButtonClosed = (RadioButton) view.findViewById(R.id.pay_radio_button_3);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // type is assigned before the early return, so re-checking the active tab still
                // sets type but skips the reload below.
                if (checkedId == R.id.pay_radio_button_1) {
                    type = 1;
                    if (currentItem == 0) {
                        return;
                    }
                    currentItem = 0;
                } else if (checkedId == R.id.pay_radio_button_2) {
                    type = 2;
                    if (currentItem == 20) {
                        return;
                    }
                    currentItem = 20;
                } else if (checkedId == R.id.pay_radio_button_3) {
                    type = 3;
                    if (currentItem == 4) {
                        return;
                    }
                    currentItem = 4;
                }
                // Rows and raw beans are cleared together so that index i in listData and
                // payBeanAll keeps naming the same record, which item clicks rely on.
                emptyView.setText("加载中");
                pageIndex = 1;
                offset = 0;
                listData.clear();
                payBeanAll.clear();
                adapter.notifyDataSetChanged();
                if (type == 1) {
                    showProgress();
                    // Tab 1 passes an empty first argument and the mobile number second; tab 2
                    // swaps them. The page number goes as a decimal string and the page size is
                    // fixed at "20". Only a non-null reply is parsed.
                    PaySdkTask.getInstance().getTransFlowTask("", CBAPIHelper.getCustomersBean().mobile, "" + pageIndex, "20", new PayCallback() {
                        @Override
                        public void result(PayState payState, String s) {
                            if (s != null) {
                                requestData(s);
                            }
                        }
                    });

                } else if (type == 2) {
                    showProgress();
                    PaySdkTask.getInstance().getTransFlowTask(CBAPIHelper.getCustomersBean().mobile, "", "" + pageIndex, "20", new PayCallback() {
                        @Override
                        public void result(PayState payState, String s) {
                            if (s != null) {
                                requestData(s);
                            }
                        }
                    });
                } else if (type == 3) {
                    // offset was just set to 0, so this reload rebuilds beanAll from its first
                    // page.
                    requestOrderData();
                }
                // Highlights the newly chosen tab once its load has started.
                changeButtonStyle(currentItem);
            }
        });

        ListView = (PullToRefreshListView) view.findViewById(R.id.pay_listview);
        emptyView = (TextView) view.findViewById(R.id.pay_empty_text);
        // The list shows this text view whenever the adapter has no rows. Its text moves between a
        // loading message and a no-records message.
        ListView.setEmptyView(emptyView);
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which appends
        // the next page.
        ListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView.setOnRefreshListener(this);
        adapter = new MyAdapter(getContext());
        ListView.setAdapter(adapter);
        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                if (type == 1 || type == 2) {
                    // Tabs 1 and 2 pass the raw SDK record from payBeanAll, which is filled in the
                    // same order as listData. The click position is taken to run one ahead of the
                    // data index, hence position - 1.
                    bundle.putSerializable("transaction", payBeanAll.get(position - 1));
                    startActivity(CommonActivity.getLaunchIntent(getContext(), CommonActivity.TYPE_TRAN_PAY_DETILE, bundle));
                }
                if (type == 3) {
                    // Tab 3 passes the record from beanAll's result list, cast to Serializable,
                    // and opens a different detail screen type than tabs 1 and 2.
                    bundle.putSerializable("transaction", (Serializable) beanAll.getResultBean2().get(position - 1));
                    startActivity(CommonActivity.getLaunchIntent(getContext(), CommonActivity.TYPE_TRAN_DETILE, bundle));
                }
            }
        });

        // Initial load. type is still 1 and currentItem 0 here, so the first tab's records load
        // before any radio change.
        if (type == 1) {
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask("", CBAPIHelper.getCustomersBean().mobile, "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });

        } else if (type == 2) {
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask(CBAPIHelper.getCustomersBean().mobile, "", "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });

        } else if (type == 3) {
            requestOrderData();
        }
    }

    /**
     * Parses an SDK JSON reply into TransactionPayBean. It appends each result to payBeanAll and a
     * matching display map to listData, then hides progress, ends the pull-to-refresh and redraws.
     * Rows are added, never replaced, so callers clear the lists for a fresh first page.
     */
    public void requestData(String data) {
        LogUtils.e("===response:" + data);
        payBean = JsonUtil.getInstance().get(data, TransactionPayBean.class);
        Map<String, String> map;
        // A null result list adds nothing. Control still falls through to the empty-text check and
        // the progress/refresh teardown.
        if (payBean.getResult() != null) {
            for (int i = 0; i < payBean.getResult().size(); i++) {
                payBeanAll.add(payBean.getResult().get(i));
                map = new HashMap<String, String>();
                // For these sources the pay order ID fills the transName column and the terminal
                // ID fills localLogNo.
                map.put("transName", payBean.getResult().get(i).getPayOrderId() == null ? "" : payBean.getResult().get(i).getPayOrderId());
                // getDate expects at least eight characters in yyyyMMdd order.
                map.put("localDate", payBean.getResult().get(i).getLocalDate() == null ? "" : getDate(payBean.getResult().get(i).getLocalDate()));
                map.put("payType", payBean.getResult().get(i).getServerCode() == null ? "" : getPayType(String.valueOf(payBean.getResult().get(i).getServerCode())));
                // Unlike its neighbours, localTime is passed to getTime without a null check, so
                // it needs at least six characters.
                map.put("localTime", getTime(payBean.getResult().get(i).getLocalTime()));
                map.put("payTag", payBean.getResult().get(i).getTransState() == null ? "" : getPayStatue(payBean.getResult().get(i).getTransState()));
                // Amounts are in fen. The row shows the net amount, and fee is the sum of both
                // fees. Example: amount 10000, mainFee 60, otherFee 0 gives fee 60.0 and net
                // 9940.0, shown as "99.40" and fee "0.60".
                double fee = payBean.getResult().get(i).getMainFee() + payBean.getResult().get(i).getOtherFee();
                map.put("amount", fenToYuan("" + (payBean.getResult().get(i).getAmount() - fee)));
                map.put("localLogNo", payBean.getResult().get(i).getTerminalId() == null ? "" : payBean.getResult().get(i).getTerminalId());
                map.put("fee", fenToYuan("" + fee));
                listData.add(map);
            }

        }
        // The empty message is set only when no rows exist at all, so an empty later page leaves
        // earlier rows visible.
        if (listData.size() == 0) {
            emptyView.setText("您目前没有该交易记录");
        }
        dismissProgress();
        ListView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts a fen amount string to yuan by dividing by 100 and formatting with two decimals and
     * at least one integer digit. For example "5" becomes "0.05" and "12345.0" becomes "123.45".
     * Null gives "0.00"; non-numeric text throws NumberFormatException from parseDouble.
     */
    public String fenToYuan(String fen) {
        if (fen == null) {
            return "0.00";
        } else {
            Double data;
            data = (Double.parseDouble(fen) / 100);
            DecimalFormat df = new DecimalFormat("##0.00");
            return df.format(data);
        }
    }

    /**
     * Multiplies a yuan string by 100 and formats it with no decimals, using DecimalFormat's
     * default half-even rounding. For example "1.5" becomes "150". Null returns "0.00".
     */
    public String yuanToFen(String yuan) {
        if (yuan == null) {
            return "0.00";
        } else {
            Double data;
            data = (Double.parseDouble(yuan) * 100);
            DecimalFormat df = new DecimalFormat("##0");
            return df.format(data);
        }
    }

    /**
     * Maps a two-character state code to a Chinese label; any other code is returned unchanged.
     * The checks run in sequence on the reassigned s, but no label equals a later code, so at most
     * one replacement happens. s must be non-null, which the caller checks.
     */
    private String getPayStatue(String s) {
        if (s.equals("00")) {
            s = "交易成功";
        }
        if (s.equals("A1")) {
            s = "支付中";
        }
        if (s.equals("A2")) {
            s = "支付失败";
        }
        if (s.equals("B1")) {
            s = "入帐中";
        }
        if (s.equals("B2")) {
            s = "入账失败";
        }
        if (s.equals("C1")) {
            s = "代发中";
        }
        if (s.equals("C2")) {
            s = "代发失败";
        }
        return s;
    }

    /**
     * Maps server code 10001 to card-swipe payment and 10002 to WeChat payment; any other code is
     * shown as-is. The caller converts the numeric code with String.valueOf.
     */
    private String getPayType(String s) {
        if (s.equals("10001")) {
            s = "刷卡支付";
        }
        if (s.equals("10002")) {
            s = "微信支付";
        }
        return s;
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd by slicing; anything shorter than eight characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getDate(String s) {
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
    }

    /**
     * Turns hhmmss into hh:mm:ss, so "093015" becomes "09:30:15"; input shorter than six
     * characters throws.
     */
    private String getTime(String s) {
        return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
    }


    /**
     * Builds the request XML for the current offset and posts it as form field requestXml. It
     * reads the response code and, on success, parses the JSON in the data element. The work runs
     * on the I/O scheduler, results arrive on the main thread, and the subscription ends when the
     * fragment is destroyed.
     */
    public void requestOrderData() {
        showProgress();
        Observable.create(new Observable.OnSubscribe<TransactionBean>() {

            @Override
            public void call(Subscriber<? super TransactionBean> subscriber) {
                String requestXML;
                String response;

                HashMap<String, String> map = new HashMap<>();
                try {
                    requestXML = ApiLoginHelper.getTransaction(getContext(), offset);
                    map.put("requestXml", requestXML);
                    response = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + response);
                    String respCode = APIXmlParse.getRespCode4Xml(response);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(response) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(response, "data"));
                    // "0000" is the only response code treated as success.
                    if ("0000".equals(respCode)) {
                        // On the first page beanAll is parsed separately from the same data, so it
                        // is a distinct object from bean. Later pages are appended into it in
                        // onNext.
                        if (offset == 0) {
                            beanAll = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(response, "data"), TransactionBean.class);
                        }
                        bean = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(response, "data"), TransactionBean.class);
                        subscriber.onNext(bean);
                        subscriber.onCompleted();
                    } else {
                        // This runs on the I/O thread, so the view reset is posted to the UI
                        // thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ListView.onRefreshComplete();
                                emptyView.setText("您目前没有该交易记录");
                            }
                        });

                        // "无记录" and "重新登录" responses send handler messages 3 and 5 and neither
                        // emit nor fail, so onError's toast does not run for them; the refresh is
                        // ended by the runnable above.
                        if (APIXmlParse.getRespDesc4Xml(response).equals("无记录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(3);
                        } else {
                            if (APIXmlParse.getRespDesc4Xml(response).contains("重新登录")) {
                                ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                                return;
                            }
                            // Every other failure description ends in onError, which shows the
                            // toast.
                            subscriber.onError(new Throwable("获取信息失败" + APIXmlParse.getRespDesc4Xml(response)));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building, posting or parsing, such as a network failure,
                    // goes to onError.
                    subscriber.onError(e);
                }
            }
        }).compose(this.<TransactionBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TransactionBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, whether from the server description or an exception, shows
                        // the same network-error toast and tears down progress and refresh.
                        LogUtils.e("FragmentCheckTransaction onError:" + e.toString());
                        showToast("网络异常");
                        dismissProgress();
                        ListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(TransactionBean bean) {
                        LogUtils.e("onNext:=====================");
                        ListView.onRefreshComplete();
                        for (int i = 0; i < bean.getResultBean2().size(); i++) {
                            // The offset-0 page is already inside beanAll from its own parse, so
                            // only later pages are appended. This keeps beanAll's indices aligned
                            // with listData for item clicks.
                            if (offset != 0) {
                                beanAll.getResultBean2().add(bean.getResultBean2().get(i));
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("transName", ToolUtil.getSplit(bean.getResultBean2().get(i).getTransName(), 1));
                            map.put("localDate", ToolUtil.getSplit(bean.getResultBean2().get(i).getLocalDate(), 1));
                            map.put("localTime", ToolUtil.getSplit(bean.getResultBean2().get(i).getLocalTime(), 1));
                            map.put("payType", ToolUtil.getSplit(bean.getResultBean2().get(i).getPayType(), 1));
                            map.put("payTag", ToolUtil.getSplit(bean.getResultBean2().get(i).getPayTag(), 1));
                            map.put("amount", ToolUtil.getSplit(bean.getResultBean2().get(i).getAmount(), 1));
                            map.put("localLogNo", ToolUtil.getSplit(bean.getResultBean2().get(i).getLocalLogNo(), 1));
                            map.put("fee", ToolUtil.getSplit(bean.getResultBean2().get(i).getFee(), 1));
                            listData.add(map);
                        }
                        // As in requestData, the no-records text appears only when the whole list
                        // is empty.
                        if (listData.size() == 0) {
                            emptyView.setText("您目前没有该交易记录");
                        }
                        adapter.notifyDataSetChanged();
                        dismissProgress();
                        ListView.onRefreshComplete();
                    }
                });
    }


    /**
     * Draws each listData map with the list_item_record layout, reusing recycled rows through a
     * ViewHolder kept in the row's tag.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up the views only for a new row; recycled rows take their holder
            // back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_record, null);

                holder.tv_trans_name = (TextView) convertView.findViewById(R.id.tv_trans_name);
                holder.tv_trans_data = (TextView) convertView.findViewById(R.id.tv_trans_data);
                holder.tv_trans_time = (TextView) convertView.findViewById(R.id.tv_trans_time);
                holder.tv_trans_pay_method = (TextView) convertView.findViewById(R.id.tv_trans_pay_method);
                holder.tv_trans_status = (TextView) convertView.findViewById(R.id.tv_trans_status);
                holder.tv_trans_amount = (TextView) convertView.findViewById(R.id.tv_trans_amount);
                holder.tv_trans_v = (TextView) convertView.findViewById(R.id.tv_trans_v);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_trans_name.setText(listData.get(position).get("transName"));
            holder.tv_trans_data.setText(listData.get(position).get("localDate"));
            holder.tv_trans_time.setText(listData.get(position).get("localTime"));
            // Replaces the account-payment label with the business-income label for display only;
            // listData keeps the original text.
            holder.tv_trans_pay_method.setText(listData.get(position).get("payType").replaceAll("账户支付", "营业收入"));
            holder.tv_trans_status.setText(listData.get(position).get("payTag"));
            // Status badge colour comes from the label text: success labels get blue, in-progress
            // labels get yellow, and everything else, including failures and unknown codes, gets
            // gray.
            if (listData.get(position).get("payTag").contains("交易成功") || listData.get(position).get("payTag").contains("支付成功")) {
                holder.tv_trans_status.setBackgroundResource(R.drawable.shape_corners_blue);
            } else if (listData.get(position).get("payTag").contains("支付中") || listData.get(position).get("payTag").contains("代发中")) {
                holder.tv_trans_status.setBackgroundResource(R.drawable.shape_corners_yellow);
            } else {
                holder.tv_trans_status.setBackgroundResource(R.drawable.shape_corners_gray);
            }
            holder.tv_trans_amount.setText("¥" + listData.get(position).get("amount"));
            // The fee text is trimmed before the "fee: ¥" prefix is added. Tab 3 fees may carry
            // spaces.
            holder.tv_trans_v.setText("手续费:¥" + listData.get(position).get("fee").trim());
            return convertView;
        }

        /**
         * Caches the seven text views of one row so getView avoids repeated findViewById calls.
         */
        public final class ViewHolder {
            public TextView tv_trans_name;
            public TextView tv_trans_data;
            public TextView tv_trans_time;
            public TextView tv_trans_pay_method;
            public TextView tv_trans_status;
            public TextView tv_trans_amount;
            public TextView tv_trans_v;
        }
    }

    /**
     * Resets all three tabs to a white background with black text, then paints only the tab
     * matching currentItem red. A value other than 0, 20 or 4 leaves all three plain.
     */
    public void changeButtonStyle(int currentItem) {
        radioButtonUnpay.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonUnpay.setTextColor(Color.BLACK);
        radioButtonPayed.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonPayed.setTextColor(Color.BLACK);
        radioButtonClosed.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonClosed.setTextColor(Color.BLACK);

        switch (currentItem) {
            case 0:
                radioButtonUnpay.setBackgroundResource(R.drawable.shape_radio_button_red_bg);
                radioButtonUnpay.setTextColor(Color.parseColor("#F14937"));
                break;
            case 20:
                radioButtonPayed.setBackgroundResource(R.drawable.shape_radio_button_red_bg);
                radioButtonPayed.setTextColor(Color.parseColor("#F14937"));
                break;
            case 4:
                radioButtonClosed.setBackgroundResource(R.drawable.shape_radio_button_red_bg);
                radioButtonClosed.setTextColor(Color.parseColor("#F14937"));
                break;
        }
    }

    public void onViewClick(View view) {

    }

    /**
     * Pull-down clears listData for every tab. Tabs 1 and 2 also reset pageIndex and payBeanAll.
     * Tab 3 resets offset to 0 and drops beanAll, so requestOrderData builds it again from the
     * first page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        listData.clear();
        emptyView.setText("加载中");
        if (type == 1) {
            pageIndex = 1;
            payBeanAll.clear();
            adapter.notifyDataSetChanged();
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask("", CBAPIHelper.getCustomersBean().mobile, "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });

        } else if (type == 2) {
            pageIndex = 1;
            payBeanAll.clear();
            adapter.notifyDataSetChanged();
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask(CBAPIHelper.getCustomersBean().mobile, "", "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });
        } else if (type == 3) {
            offset = 0;
            beanAll = null;
            adapter.notifyDataSetChanged();
            requestOrderData();
        }
    }

    /**
     * Pull-up keeps existing rows and asks for the next page; the reply is appended by requestData
     * or onNext.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        emptyView.setText("加载中");
        if (type == 1) {
            pageIndex++;
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask("", CBAPIHelper.getCustomersBean().mobile, "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });

        } else if (type == 2) {
            pageIndex++;
            showProgress();
            PaySdkTask.getInstance().getTransFlowTask(CBAPIHelper.getCustomersBean().mobile, "", "" + pageIndex, "20", new PayCallback() {
                @Override
                public void result(PayState payState, String s) {
                    if (s != null) {
                        requestData(s);
                    }
                }
            });
        } else if (type == 3) {
            // Tab 3 moves 10 records per step, while tabs 1 and 2 request pages of 20.
            offset = offset + 10;
            requestOrderData();
        }
    }


    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public String getPageName() {
        return FragmentCheckTransaction.class.getSimpleName();
    }

    /**
     * A result code of 2 for request code 1 or 3 clears the rows and reloads through
     * requestOrderData with the current offset, whatever tab is active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1) && (resultCode == 2)) {
            pageIndex = 1;
            listData.clear();
            adapter.notifyDataSetChanged();
            requestOrderData();
        }
        if ((requestCode == 3) && (resultCode == 2)) {
            pageIndex = 1;
            listData.clear();
            adapter.notifyDataSetChanged();
            requestOrderData();
        }
    }

    /**
     * Raw SDK records for tabs 1 and 2, in the same order as listData. It is declared last but
     * initialised with the other field initialisers when the fragment is constructed, before
     * bindView runs.
     */
    List<TransactionPayBean.ResultBean> payBeanAll = new ArrayList<TransactionPayBean.ResultBean>();
}
