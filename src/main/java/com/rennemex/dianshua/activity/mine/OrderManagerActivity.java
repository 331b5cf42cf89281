/*
 * Lists the user's sales or purchase orders (picked by the fromPage extra) under three status
 * tabs, fetching five orders per page and appending pages as the user pulls up. Each row shows the
 * order's goods in a nested list, plus up to three action buttons that OrderOptionEngine chooses
 * from the order status and the user's role. Each button's tag carries an action type and an order
 * id, and btnClickListener dispatches on that type: close via a confirm dialog, change price or
 * delay payment in CommonActivity screens, or load the order detail and open a payment pop-up
 * whose choices go to PayUtil. totalList, currentPage and currentItem are shared by all loading
 * paths. Every full reload sets currentPage to 0 and clears totalList before calling
 * requestOrderData, and child screens returning result code 2 trigger such a reload.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.bbc.VirtualCardApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.OrderBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.cordova.CordovaViewActivity;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.OrderOptionEngine;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectButton;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshListView;
import com.alreza.lib.widget.CircleImageView;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnRefreshListener2 so that pull-down reloads page 0 and pull-up fetches the next
 * page. onViewClick switches on the ids of the back button and the close dialog's two buttons,
 * which are given this activity as their click listener.
 */
public class OrderManagerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private RadioGroup radioGroup;
    private PullToRefreshListView orderListView;
    private MyAdapter adapter;
    /**
     * Status filter sent as a string with every list request: 0 for the unpaid tab, 20 for paid
     * and 4 for closed. It also picks the highlighted tab and decides whether rows can show the
     * delayed-payment label.
     */
    private int currentItem = 0;    //当前的item
    private TextView emptyView;
    private TextView backBtn;
    /**
     * Orders shown by MyAdapter in page order. Every full reload clears it first, and each
     * successful page is appended to the end.
     */
    private List<OrderBean> totalList = new ArrayList<>();
    private List<Integer> newOrderList = new ArrayList<>();
    /**
     * Filled only by newOrderQuery, with each returned ORDERID as both key and value, so a
     * repeated id keeps a single entry.
     */
    private Map<String, String> newOrderMap = new HashMap<>();
    private RadioButton radioButtonUnpay, radioButtonPayed, radioButtonClosed;
    /**
     * requestOrderData, initButtons and the close confirm treat any value other than 1 as the
     * buyer side, the default 0 included.
     */
    private int fromPage = 0;   //进页面是从那个页面进去的，默认其他,1为销售管理,2为采购管理
    /**
     * Zero-based page index. Pull-up increments it before requesting, and every full reload sets
     * it back to 0.
     */
    private int currentPage = 0;    //当前第几页
    /**
     * Shared by the close-order dialog and the contact dialog of option 4. onViewClick dismisses
     * whichever instance the field holds at that moment.
     */
    Dialog dialog;  //弹出关闭订单的提示框
    OrderBean.OrderGoodsListBean innerBean;
    List<OrderBean.OrderGoodsListBean> innerList;
    /**
     * Tag map of the action button clicked last, with keys type and orderId. The close confirm
     * reads orderId from it, so the close applies to the order whose button opened the dialog.
     */
    Map<String, Integer> btnClickMap = new HashMap<>(); //点击的该笔订单的状态
    /**
     * Payment-choice pop-up, created anew each time an order detail loads with a jfCode.
     * itemsOnClick dismisses it before it acts.
     */
    private SelectPicPopupWindow menuWindow; //弹框


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_order_manager;
    }

    @Override
    public void initBindView() {
        // The title keeps its layout text unless fromPage is 1 or 2.
        fromPage = getIntent().getIntExtra("fromPage", 0);
        if (fromPage == 1) {
            ((TextView) findViewById(R.id.order_list_title)).setText("销售订单");
        } else if (fromPage == 2) {
            ((TextView) findViewById(R.id.order_list_title)).setText("采购订单");
        }
        radioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
        radioButtonUnpay = (RadioButton) findViewById(R.id.order_radio_button_1);
        radioButtonPayed = (RadioButton) findViewById(R.id.order_radio_button_2);
        radioButtonClosed = (RadioButton) findViewById(R.id.order_radio_button_3);
        // On a tab change, the handler returns early if that status is already shown, so tapping
        // the current tab again does not reload. Otherwise it resets paging and the list, requests
        // page 0 for the new status and restyles the tabs. emptyView is assigned further down this
        // method, and the listener reads it only when a tab changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.order_radio_button_1) {
                    if (currentItem == 0) {
                        return;
                    }
                    currentItem = 0;
                    emptyView.setText("你目前没有未支付订单！");
                } else if (checkedId == R.id.order_radio_button_2) {
                    if (currentItem == 20) {
                        return;
                    }
                    currentItem = 20;
                    emptyView.setText("你目前没有已支付订单！");
                } else if (checkedId == R.id.order_radio_button_3) {
                    if (currentItem == 4) {
                        return;
                    }
                    currentItem = 4;
                    emptyView.setText("你目前没有已关闭订单！");
                }
                currentPage = 0;
                totalList.clear();
                // Clearing and notifying before the request lets the empty view show while the new
                // page loads, rather than leaving the old tab's orders on screen.
                adapter.notifyDataSetChanged();
                requestOrderData();
                changeButtonStyle(currentItem);
            }
        });

        orderListView = (PullToRefreshListView) findViewById(R.id.order_listview);
        emptyView = (TextView) findViewById(R.id.order_empty_text);
        orderListView.setEmptyView(emptyView);
        // BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView.setOnRefreshListener(this);
        // No orders are requested here. The first list request comes from onResume.
        adapter = new MyAdapter();
        orderListView.setAdapter(adapter);
        // Fetches and stores the referrer flag, which itemsOnClick checks before it allows card
        // payment.
        getSalesMan();
        backBtn = (TextView) findViewById(R.id.view_action_left_tv);
        backBtn.setOnClickListener(this);
    }

    /**
     * Builds a new close-order dialog on every call and replaces the dialog field with it. Both of
     * its buttons route to onViewClick, which dismisses the dialog and, on confirm, closes the
     * order named in btnClickMap.
     */
    public void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_close_order, null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.close_order_cancel_btn);
        TextView confirmBtn = (TextView) view.findViewById(R.id.close_order_comfirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        dialog = new AlertDialog
                .Builder(this)
                .setView(view)
                .create();
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * 接口交互，获取数据
     */
    public void requestOrderData() {
        // The progress shown here is dismissed in onNext or onError of whichever request runs.
        // fromPage 1 uses the sales list endpoint and every other value uses the buyer list. Both
        // ask for page currentPage, five items per page, filtered by currentItem.
        showProgress();
        if (fromPage == 1) {
            // bindUntilEvent(DESTROY) drops the subscription when the activity is destroyed, so
            // these callbacks do not run after that. The request runs on the io scheduler and its
            // results arrive on the main thread.
            BBCApi.getIntance().getSaleOrderList(currentItem+"", currentPage, 5)
                    .compose(this.<ListEntity<OrderBean>>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ListEntity<OrderBean>>(){

                        @Override
                        public void onCompleted() {
                            LogUtils.e("onCompleted: ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e("onError: " + e.getMessage());
                            dismissProgress();

                            // Ends the pull animation even on failure, so the list can be pulled
                            // again.
                            orderListView.onRefreshComplete();
                        }

                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onNext(ListEntity<OrderBean> orderBeanListBean) {
                                LogUtils.e("onNext: " + orderBeanListBean.data);
                            dismissProgress();

                            // An empty or missing page changes nothing, and the list stays as the
                            // caller left it: already cleared for page 0, so the empty view shows.
                            // For page 0 the list is cleared again, so this response replaces
                            // anything appended since the request was sent. Example: after page 0
                            // and one pull-up, the list holds at most 10 orders.
                            if(orderBeanListBean!=null && orderBeanListBean.data!=null && orderBeanListBean.data.size()>0) {
                                if (currentPage == 0) totalList.clear();
                                totalList.addAll(orderBeanListBean.data);
                                adapter.notifyDataSetChanged();
                            }
                            orderListView.onRefreshComplete();
                        }
                    });
        } else {
            // Same flow as the sales branch, against the buyer order endpoint.
            BBCApi.getIntance().getBuyerOrderList(currentItem+"", currentPage, 5)
                    .compose(this.<ListEntity<OrderBean>>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ListEntity<OrderBean>>() {

                        @Override
                        public void onCompleted() {
                            Log.i("123", "onCompleted: ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("123", "onError: " + e.getMessage());
                            dismissProgress();

                            orderListView.onRefreshComplete();
                        }

                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onNext(ListEntity<OrderBean> orderBeanListBean) {
                            Log.i("123", "onNext: " + orderBeanListBean);
                            dismissProgress();

                            if(orderBeanListBean!=null && orderBeanListBean.data!=null && orderBeanListBean.data.size()>0) {
                                if (currentPage == 0) totalList.clear();
                                totalList.addAll(orderBeanListBean.data);
                                adapter.notifyDataSetChanged();
                            }
                            orderListView.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * 查询最新的订单状态流水
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void newOrderQuery(int pageNo, int pageSize) {
        // Fetches one page of order status records and stores each record's order id in
        // newOrderMap.
        VirtualCardApi.getIntance().postQueryOrder(pageNo,pageSize)
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.toString());
                        LogUtils.e("newOrderQuery e=" + e.toString());
                    }

                    @Override
                    public void onNext(String response) {
                        dismissProgress();
                        try{
                            // Parsing needs the decoded response to begin with res= and the
                            // payload to contain no further &. Example: "res={...}" becomes
                            // "&{...}", and split gives ["", "{...}"], so index 1 is the JSON.
                            String resUrlDecode=URLDecoder.decode(response,"UTF-8").replace("res=","&");
                            String res= resUrlDecode.split("&")[1];

                            JSONObject object = new JSONObject(res);
                            // A missing data array, a missing ORDERID or bad JSON throws into the
                            // catch. The loop then stops, and the ids already added stay in the
                            // map.
                            JSONArray array=object.getJSONArray("data");

                            for (int i=0;i<array.length();i++){
                                JSONObject json = (JSONObject)array.get(i);
                                String orderId=json.getString("ORDERID");
                                newOrderMap.put(orderId,orderId);

                                showToast(orderId);
                                LogUtils.e("newOrderQuery response orderId=" + orderId);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, the first show included, reloads page 0 of the current tab,
        // so the list reflects changes made in other screens.
        currentPage = 0;
        totalList.clear();
        adapter.notifyDataSetChanged();
        requestOrderData();
    }

    /**
     * Resets all three tabs to the plain white and black style, then marks the tab for status i
     * (0, 20 or 4) in red. Any other value leaves all three plain.
     */
    public void changeButtonStyle(int i) {
        radioButtonUnpay.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonUnpay.setTextColor(Color.BLACK);
        radioButtonPayed.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonPayed.setTextColor(Color.BLACK);
        radioButtonClosed.setBackgroundResource(R.drawable.shape_radio_button_white_bg);
        radioButtonClosed.setTextColor(Color.BLACK);
        switch (i) {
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
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Full reload: page 0 of the current tab replaces the whole list.
        currentPage = 0;
        totalList.clear();
        adapter.notifyDataSetChanged();
        requestOrderData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page advances before the request. Because currentPage is no longer 0, the response
        // is appended instead of replacing the list. Example: from page 0, the first pull-up
        // requests page 1 with page size 5.
        currentPage++;
        requestOrderData();
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.view_action_left_tv:
                this.finish();
                break;
            case R.id.close_order_cancel_btn:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.close_order_comfirm_btn:
                // Both branches dismiss the dialog first and then call the close endpoint for
                // their side. The order id comes from the tag map of the button that opened the
                // dialog.
                if (fromPage == 1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    closeSaleOrder(btnClickMap.get("orderId"));
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    closeBuyerOrder(btnClickMap.get("orderId"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the order locally only after the server answers in onNext. On error it only logs,
     * and the row stays. Matching is by orderId and stops at the first match. The break right
     * after removal keeps the for-each from iterating over a list it has just changed.
     */
    public void closeSaleOrder(final int orderId) {
        BBCApi.getIntance().deleteCloseSaleOrder(orderId)
                .compose(this.<BaseBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {

                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean orderBeanListBean) {
                        Log.i("123", "onNext: " + orderBeanListBean);
                        for (OrderBean ob : totalList) {
                            if (ob.orderId == orderId) {
                                totalList.remove(totalList.indexOf(ob));
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Buyer-side counterpart of closeSaleOrder, using the buyer close endpoint and the same local
     * removal.
     */
    public void closeBuyerOrder(final int orderId) {
        BBCApi.getIntance().deleteCloseBuyerOrder(orderId)
                .compose(this.<BaseBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {

                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean orderBeanListBean) {
                        Log.i("123", "onNext: " + orderBeanListBean);
                        for (OrderBean ob : totalList) {
                            if (ob.orderId == orderId) {
                                totalList.remove(totalList.indexOf(ob));
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Opens the delay-payment screen with request code 1, the same code the order detail screens
     * use, so a result code of 2 from either one reloads the list. The int id is widened to long
     * for the bundle.
     */
    public void delayPayment(int orderId) {
        Bundle bundle = new Bundle();
        bundle.putLong("type_order_id", orderId);
        startActivityForResult(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_ORDER_DELAY_PAYMENT, bundle), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 (detail or delay payment) and request code 3 (price change) both reload
        // page 0 when the child returns result code 2. Any other pair leaves the list as it is.
        if (requestCode == 1 && resultCode == 2) {
            currentPage = 0;
            totalList.clear();
            adapter.notifyDataSetChanged();
            requestOrderData();
        }
        if (requestCode == 3 && resultCode == 2) {
            currentPage = 0;
            totalList.clear();
            adapter.notifyDataSetChanged();
            requestOrderData();
        }
    }

    /**
     * Row adapter over totalList, with positions as item ids. Each row nests an InnerAdapter for
     * its goods and carries up to three action buttons.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int i) {
            return totalList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Each row's children are found once and cached in a ViewHolder stored as the view's
            // tag. Recycled rows reuse the holder, and the code below rebinds them.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_order_detail, null);
                holder.btnLayout = (LinearLayout) view.findViewById(R.id.order_btn_layout);
                holder.btn1 = (SelectButton) view.findViewById(R.id.order_btn_1);
                holder.btn2 = (SelectButton) view.findViewById(R.id.order_btn_2);
                holder.btn3 = (SelectButton) view.findViewById(R.id.order_btn_3);
                holder.shopLayout = (LinearLayout) view.findViewById(R.id.shop_layout);
                holder.innerList = (ListView) view.findViewById(R.id.order_inner_listview);
                holder.headImg = (CircleImageView) view.findViewById(R.id.order_shop_head);
                holder.shopName = (TextView) view.findViewById(R.id.order_shop_name);
                holder.orderStatus = (TextView) view.findViewById(R.id.order_status);
                holder.oldLayout = (LinearLayout) view.findViewById(R.id.order_original_price_layout);
                holder.oldText = (TextView) view.findViewById(R.id.order_original_price_num);
                holder.orderTotal = (TextView) view.findViewById(R.id.order_total_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // innerBean is a new placeholder row for each bind, with count 1 and no image. Its
            // price is this order's total, and its name is set only when fromPage is 1 or 2. It is
            // shown only when the order has no goods list or an empty one.
            innerBean = new OrderBean.OrderGoodsListBean();
            innerBean.goodsCount = 1;
            innerBean.goodsImg = "";
            innerList = new ArrayList<>();
            innerList.add(innerBean);
            innerBean.goodsPrice = totalList.get(i).orderPrice;
            if (fromPage == 1) {
                innerBean.goodsName = "收款订单";
            } else if (fromPage == 2) {
                innerBean.goodsName = "付款订单";
            }
            // Orders with a null or empty goods list show the single placeholder line, so every
            // card lists at least one line.
            if (totalList.get(i).orderGoodsList == null) {
                holder.innerList.setAdapter(new InnerAdapter(innerList));
            } else if (totalList.get(i).orderGoodsList.size() == 0)
                holder.innerList.setAdapter(new InnerAdapter(innerList));
            else
                holder.innerList.setAdapter(new InnerAdapter(totalList.get(i).orderGoodsList));
            // This listener and the shop header listener capture position i and read totalList at
            // click time. Both open the order detail with request code 1, adding shopName only
            // when the order has store info. Only this one also passes fromPage.
            holder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转到订单详情
                    Bundle bundle = new Bundle();
                    bundle.putLong("type_order_id", totalList.get(i).orderId);
                    if(totalList.get(i).thirdStoreInfo!=null){
                        bundle.putString("shopName", totalList.get(i).thirdStoreInfo.storeName);
                    }
                    bundle.putInt("fromPage", fromPage);
                    startActivityForResult(CommonActivity.getLaunchIntent(OrderManagerActivity.this, CommonActivity.TYPE_ORDER_DETAIL, bundle), 1);
                }
            });
            // The sales view shows the customer, using the order's own mobile and username. Other
            // views show the store from thirdStoreInfo and set neither field when it is absent.
            if(fromPage == 1) {
                ImageUtil.loadHeadImg(OrderManagerActivity.this, MD5Util.getMD5Url(totalList.get(i).mobile), holder.headImg);
                holder.shopName.setText(totalList.get(i).username);
            }else {
                if(totalList.get(i)!=null && totalList.get(i).thirdStoreInfo!=null) {
                    ImageUtil.loadHeadImg(OrderManagerActivity.this, MD5Util.getMD5Url(totalList.get(i).thirdStoreInfo.mobile), holder.headImg);
                    holder.shopName.setText(totalList.get(i).thirdStoreInfo.storeName);
                }
            }
            // The "original price" text shows only the first goods item's price, and it is empty
            // when the order has no goods item.
            if (totalList != null && totalList.size() > 0 && totalList.get(i) != null && totalList.get(i).orderGoodsList != null && totalList.get(i).orderGoodsList.size() > 0) {
                holder.oldText.setText(MoneyEncoder.getRMBStyle(totalList.get(i).orderGoodsList.get(0).goodsPrice));
            } else {
                holder.oldText.setText("");
            }

            // Only the unpaid tab labels an order, in red, and only when its delayTime is
            // non-empty. Every other case blanks the label in grey.
            if (currentItem == 0) {
                if(!TextUtils.isEmpty(totalList.get(i).delayTime)) {
                    holder.orderStatus.setText("延期付款订单");
                    holder.orderStatus.setTextColor(Color.parseColor("#DD0000"));
                }else{
                    holder.orderStatus.setText("");
                    holder.orderStatus.setTextColor(Color.parseColor("#999999"));
                }
            } else if (currentItem == 20) {
                holder.orderStatus.setText("");
                holder.orderStatus.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.orderStatus.setText("");
                holder.orderStatus.setTextColor(Color.parseColor("#999999"));
            }
            holder.orderTotal.setText(MoneyEncoder.getRMBStyle(totalList.get(i).orderPrice));
            // One shared listener serves all three buttons, and it tells them apart by the tag
            // maps set in initButtons.
            initButtons(i, holder);
            holder.btn1.setOnClickListener(btnClickListener);
            holder.btn2.setOnClickListener(btnClickListener);
            holder.btn3.setOnClickListener(btnClickListener);
            holder.shopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("type_order_id", totalList.get(i).orderId);
                    if(totalList.get(i).thirdStoreInfo!=null){
                        bundle.putString("shopName", totalList.get(i).thirdStoreInfo.storeName);
                    }
                    startActivityForResult(CommonActivity.getLaunchIntent(OrderManagerActivity.this, CommonActivity.TYPE_ORDER_DETAIL, bundle), 1);
                }
            });
            return view;
        }

        class ViewHolder {
            ListView innerList;
            TextView oldText;
            TextView orderTotal;
            TextView orderStatus;
            TextView shopName;
            CircleImageView headImg;
            LinearLayout shopLayout, oldLayout, btnLayout;
            SelectButton btn1, btn2, btn3;
        }

        /**
         * Goods lines for one order. The adapter keeps the list reference it was given, whether
         * that is the order's goods list or the placeholder list.
         */
        class InnerAdapter extends BaseAdapter {

            List<OrderBean.OrderGoodsListBean> list;

            public InnerAdapter(List<OrderBean.OrderGoodsListBean> list) {
                this.list = list;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each line is inflated fresh. An empty goodsImg, as in the placeholder line,
                // shows the built-in money icon instead of loading a product image.
                View view = getLayoutInflater().inflate(R.layout.item_inner_order_detail, null);
                ImageView img = (ImageView) view.findViewById(R.id.order_inner_img);
                TextView name = (TextView) view.findViewById(R.id.order_inner_name);
                TextView introduce = (TextView) view.findViewById(R.id.order_inner_introduce);
                TextView unitPrice = (TextView) view.findViewById(R.id.order_inner_unit_price);
                TextView count = (TextView) view.findViewById(R.id.order_inner_count);
                if (TextUtils.isEmpty(list.get(position).goodsImg)) {
                    img.setImageResource(R.drawable.icon_money);
                } else {
                    MyApplication.imageProductImg(list.get(position).goodsImg, img, "!app.220");
                }
                name.setText(list.get(position).goodsName);
                introduce.setText(list.get(position).specDesc);
                unitPrice.setText(MoneyEncoder.getRMBStyle(list.get(position).goodsPrice));
                // The count is shown with an X prefix, so the placeholder's count of 1 reads X1.
                count.setText("X" + list.get(position).goodsCount);
                return view;
            }
        }

        /**
         * Fields reused by initButtons. Each call overwrites them, so they hold only the row bound
         * last.
         */
        OrderOptionEngine engine;
        OrderOptionEngine.OrderInfo orderInfo;
        List<Integer> optionsList;
        OrderOptionEngine.UserRole userRole;

        public void initButtons(int i, ViewHolder holder) {
            //初始化引擎，注入依赖对象
            userRole = fromPage == 1 ? OrderOptionEngine.UserRole.SELLER : OrderOptionEngine.UserRole.BUYER;
            engine = new OrderOptionEngine(userRole);

            //构建当前订单数据
            orderInfo = new OrderOptionEngine.OrderInfo();
            orderInfo.setOrderId(totalList.get(i).orderId + "");
            orderInfo.setOrderCode(totalList.get(i).orderCode + "");
            orderInfo.setOrderstatus(totalList.get(i).orderStatus);
            // delayTime loses its last four characters before the engine sees it; a 12-character
            // value, for instance, becomes its first 8. A null or empty value becomes an empty
            // string.
            if(totalList.get(i).delayTime!=null && !TextUtils.isEmpty(totalList.get(i).delayTime)){
                orderInfo.setDelayTime(totalList.get(i).delayTime.substring(0, totalList.get(i).delayTime.length()-4));
            }else {
                orderInfo.setDelayTime("");
            }
            // valid returns, in order, the action codes to offer for this order and role.
            // btnClickListener switches on these same codes.
            optionsList = engine.valid(orderInfo);

            // Options fill the buttons from the right: option 0 goes to btn3, option 1 to btn2 and
            // option 2 to btn1. With two options, btn3 and btn2 get them and btn1 is hidden. With
            // none, the whole button row is hidden.
            if (optionsList == null || optionsList.size() <= 0) {
                holder.btnLayout.setVisibility(View.GONE);
            } else {
                holder.btnLayout.setVisibility(View.VISIBLE);
                if (optionsList.size() > 0) {
                    holder.btn3.changeStyleByStatus(optionsList.get(0));
                    // The local map serves only as the tag. The btnClickMap field is set from the
                    // tag when the button is clicked.
                    Map<String, Integer> btnClickMap = new HashMap<>();
                    btnClickMap.put("type", optionsList.get(0));
                    btnClickMap.put("orderId", totalList.get(i).orderId);
                    holder.btn3.setTag(btnClickMap);
                } else
                    holder.btn3.setVisibility(View.GONE);
                if (optionsList.size() > 1) {
                    holder.btn2.changeStyleByStatus(optionsList.get(1));
                    Map<String, Integer> btnClickMap = new HashMap<>();
                    btnClickMap.put("type", optionsList.get(1));
                    btnClickMap.put("orderId", totalList.get(i).orderId);
                    holder.btn2.setTag(btnClickMap);
                } else
                    holder.btn2.setVisibility(View.GONE);
                if (optionsList.size() > 2) {
                    holder.btn1.changeStyleByStatus(optionsList.get(2));
                    Map<String, Integer> btnClickMap = new HashMap<>();
                    btnClickMap.put("type", optionsList.get(2));
                    btnClickMap.put("orderId", totalList.get(i).orderId);
                    holder.btn1.setTag(btnClickMap);
                } else
                    holder.btn1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the clicked button's tag into btnClickMap and dispatches on its type. 0 starts
     * payment, 1 asks to close the order, 2 opens the price change with request code 3, 3 shows a
     * toast only, 4 shows contact options and 5 opens delay payment. Any other code does nothing.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            btnClickMap = (Map<String, Integer>) view.getTag();
            switch (btnClickMap.get("type")) {
                case 0:
                    // When the cached latitude is missing or equals that specific string, a
                    // location fix is started. The detail request below does not wait for it.
                    String lat = ACache.get(OrderManagerActivity.this).getAsString("latitude");
                    if ("4.9E-324".equals(lat) || lat == null) {
                        LocationHelper.getInstance(OrderManagerActivity.this).startLocation();
                    }
                    int reqOrderId = btnClickMap.get("orderId");
                    currentOrder = null; //先置空再请求
                    // 支付预拉单  reqOrderId
                    showProgress();
                    // On success, requestSingleOrderDetail stores currentOrder and opens the
                    // payment pop-up. itemsOnClick later pays using that stored order.
                    requestSingleOrderDetail(reqOrderId);
                    break;
                case 1:
                    showDialog();
                    break;
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putLong("type_order_id", btnClickMap.get("orderId"));
                    startActivityForResult(CommonActivity.getLaunchIntent(OrderManagerActivity.this, CommonActivity.TYPE_ORDER_CHANGE_PRICE, bundle), 3);
                    break;
                case 3:
                    showToast("帮他提款");
                    break;
                // The contact dialog also replaces the dialog field. Its message is the
                // more-contact string resource with a service site and AppConstants.SERVICE_TEL
                // filled in, and cancel only closes it.
                case 4:
                    //更多联系方式
                    dialog = new AlertDialog
                            .Builder(OrderManagerActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info), "http://www.service.example/", AppConstants.SERVICE_TEL))
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL opens the dialer with AppConstants.CONTACT_TEL
                                    // filled in but does not place the call itself.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(AppConstants.CONTACT_TEL));
                                    startActivity(intent);
                                }
                            })
                            .create();
                    dialog.show();
                    break;
                case 5:
                    delayPayment(btnClickMap.get("orderId"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order being paid. It is set in requestSingleOrderDetail's onNext and handed to PayUtil
     * by itemsOnClick.
     */
    private OrderDetailBean currentOrder = null; //每次清空重拉

    /**
     * 根据ID获取订单详情
     */
    public void requestSingleOrderDetail(int orderId) {
        // Loads one order's detail for payment. Both the success path and the failure path dismiss
        // the progress shown by the button click.
        BBCApi.getIntance().getOrderDetail(orderId)
                .compose(this.<OrderDetailBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {

                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("123", "onError: " + e.getMessage());
                        dismissProgress();
                    }

                    @Override
                    public void onNext(OrderDetailBean orderDetailBean) {
                        Log.i("123", "onNext: " + orderDetailBean.toString());
                        if (orderDetailBean != null) {
                            currentOrder = orderDetailBean;
                            if (currentOrder != null) {
                                // 跳转到支付页面...
                                //判断是否有jfCode
                                if (TextUtils.isEmpty(currentOrder.thirdStoreInfo.jfCode)) {
                                    dismissProgress();
                                    showToast("jfCode为空，不能支付");
                                } else {
                                    // observeOn already delivers onNext on the main thread, so
                                    // runOnUiThread runs this block right away. The pop-up is
                                    // anchored at the bottom of the ll_order view. The window is
                                    // dimmed while it shows, and its dismiss listener restores
                                    // full opacity however the pop-up is closed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            //刷卡功能具体页面
                                            menuWindow = new SelectPicPopupWindow(OrderManagerActivity.this, itemsOnClick,2,currentOrder);
                                            //显示窗口
                                            menuWindow.showAtLocation((View) OrderManagerActivity.this.findViewById(R.id.ll_order),
                                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                                            //设置背景色
                                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                                            // 设置透明度为0.5
                                            lp.alpha = 0.5f;
                                            getWindow().setAttributes(lp);
                                            //监听窗口的消失
                                            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    // 设置透明度为1.0
                                                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                                                    lp.alpha = 1.0f;
                                                    getWindow().setAttributes(lp);
                                                }
                                            });
                                        }
                                    });
                                    LogUtils.e("++++++++++++++++++++++4+++++++++++++++++");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 订单详情支付
     *
     * @param reqOrderId 订单号
     */
    private void requestPay(String reqOrderId, OrderDetailBean odb) {
        // Submits payment for an order and parses the reply the same way newOrderQuery does. Only
        // code 0000 has an effect, which is to open CordovaViewActivity on a bundled page. Other
        // codes and parse errors produce only a stack trace.
        VirtualCardApi.getIntance().postOrderDetailPay(reqOrderId,odb)
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.toString());
                        LogUtils.e("requestPay e=" + e.toString());
                    }

                    @Override
                    public void onNext(String response) {
                        dismissProgress();
                        try{
                            String resUrlDecode=URLDecoder.decode(response,"UTF-8").replace("res=","&");
                            String res= resUrlDecode.split("&")[1];

                            JSONObject object = new JSONObject(res);
                            String resCode=object.getString("code");

                            if(TextUtils.equals(resCode,"0000")){
                                //支付成功
                                startActivity(new Intent(OrderManagerActivity.this,CordovaViewActivity.class).putExtra("url","file:///android_asset/www/rwd_web/www/entry.html#/lrConfirmIng"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress indicator left by a request whose callbacks no longer run, since
        // bindUntilEvent(DESTROY) ends the subscriptions.
        dismissProgress();
    }

    //弹出是否更新价格的提示框
    private void showDialogBandSn() {
        // Shown by itemsOnClick in place of card payment. OK opens the manual SN input screen, and
        // both buttons cancel the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alertView = View.inflate(this, R.layout.cancle_ok_dialog, null);
        builder.setView(alertView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView cancle = (TextView) alertView.findViewById(R.id.text_cancel);
        TextView ok = (TextView) alertView.findViewById(R.id.text_ok);
        ok.setText("修改价格");
        cancle.setText("暂不更新");
        TextView content = (TextView) alertView.findViewById(R.id.text_content);
        content.setText("是否需要更新价格");
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(OrderManagerActivity.this, CommonActivity.TYPE_MANUAL_INPUT_SN));
                dialog.cancel();
            }
        });
        dialog.show();
    }


    private void getSalesMan() {
        // Looks up the referrer for the current customer's mobile. Every answer stores the success
        // flag as a string through CBAPIHelper, and name and phone are stored only when the flag
        // equals 1. On error nothing is stored and a toast is shown.
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(this.<com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        showToast(R.string.fragment_my_get_man_flase);
                    }

                    @Override
                    public void onNext(com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean> salesManBeanBaseBean) {
                        LogUtils.e("OrderManagerActivity==推荐人:    " + salesManBeanBaseBean.success);
                        CBAPIHelper.setHaveSalesMan(OrderManagerActivity.this, salesManBeanBaseBean.success + "");
                        if (salesManBeanBaseBean.success == 1) {
                            LogUtils.e("OrderManagerActivity==推荐人:" + salesManBeanBaseBean.result.getSalesMan() + "    " + salesManBeanBaseBean.success);
                            CBAPIHelper.setSalesMan(OrderManagerActivity.this, salesManBeanBaseBean.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(OrderManagerActivity.this, salesManBeanBaseBean.result.getSalesManPhone());
                        }
                    }
                });
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first also fires the pop-up's dismiss listener, which restores the
            // window's opacity.
            menuWindow.dismiss();
            // Each payment choice hands PayUtil the class name of the payment activity,
            // currentOrder, its price formatted by MoneyEncoder and the PAY_DINGDAN_JIESUAN mode.
            switch (v.getId()) {
                case R.id.btn_NFC:
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", OrderManagerActivity.this, currentOrder, MoneyEncoder.getRMBStyle(currentOrder.orderPrice), PayUtil.PAY_DINGDAN_JIESUAN);
                    break;
                case R.id.btn_card:
                        // Card payment is diverted to the update prompt when the stored referrer
                        // flag is not 1 and the auth flag is 2, 3 or D. Otherwise it proceeds as
                        // the NFC and scan choices do.
                        if(!CBAPIHelper.getHaveSalesMan(OrderManagerActivity.this).equals("1") &&
                        ("2".equals(CBAPIHelper.getAuthFlag(OrderManagerActivity.this)) || "3".equals(CBAPIHelper.getAuthFlag(OrderManagerActivity.this)) || "D".equals(CBAPIHelper.getAuthFlag(OrderManagerActivity.this)) ) )
                    {
                        showDialogBandSn();
                        return;

                    }
                    PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", OrderManagerActivity.this, currentOrder, MoneyEncoder.getRMBStyle(currentOrder.orderPrice), PayUtil.PAY_DINGDAN_JIESUAN);
                    break;
                case R.id.btn_scan:
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", OrderManagerActivity.this, currentOrder, MoneyEncoder.getRMBStyle(currentOrder.orderPrice), PayUtil.PAY_DINGDAN_JIESUAN);
                    break;
                default:
                    break;
            }
        }
    };
}
