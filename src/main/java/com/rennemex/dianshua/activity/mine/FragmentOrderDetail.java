/*
 * Shows the details of one order. bindView wires the views and list adapter, reads the order id,
 * shop name and fromPage from the fragment arguments, and starts an order request through BBCApi.
 * The response arrives on the main thread. It fills the header fields and swaps its goods list
 * into the shared totalList field that MyAdapter reads. When the order has no goods, a single row
 * built from the order total stands in for them and the payment voucher image is shown. Tapping a
 * row opens the product detail screen, and tapping the shop block opens the shop page once
 * orderBean is set.
 */
package com.rennemex.dianshua.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.common.ImagesActivity;
import com.rennemex.dianshua.activity.product.ShopDetailActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.view.MyListView;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * View fields are filled once in bindView, while orderId, totalList, orderBean and fromPage are
 * data state that the request callback reads or replaces.
 */
public class FragmentOrderDetail extends BaseFragment {
    private TextView addressName;// - 收货人姓名及电话
    private TextView addressText;// - 地址梗概
    private RelativeLayout selectAddressLayout;//收货地址控件

    private LinearLayout shopLayout;//商品或者工厂信息
    private LinearLayout LlDelay;//延迟时间布局

    private TextView orderCodeText;//订单编码
    private TextView orderCreateTime;//订单创建时间
    private TextView orderDelayTime;//订单延迟时间
    private CircleImageView shopHead;//店铺头像
    private MyListView listview;//列表
    private RelativeLayout voucherLayout;//交易凭证布局
    private ImageView voucherImage;//交易凭证图片
    private TextView shopNameText;//店铺名称
    private TextView remark;//说明
    private TextView orderPrice;//订单总额

    private MyAdapter adapter;//适配器
    private long orderId = 0;//订单id
    private String shopName = "";//店铺名称
    /**
     * Starts empty so the adapter reports zero rows before the response, and is later replaced by
     * reference rather than refilled.
     */
    private List<OrderDetailBean.OrderGoodsListBean> totalList = new ArrayList<OrderDetailBean.OrderGoodsListBean>();//商品数据集合
    /**
     * Stays null until onNext runs, so the shop click handler does nothing before the order has
     * loaded.
     */
    private OrderDetailBean orderBean;

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("订单详情");
        hideActionTVRight();

        selectAddressLayout = (RelativeLayout) v.findViewById(R.id.order_detail_select_address);
        shopLayout = (LinearLayout) v.findViewById(R.id.order_detail_shop_layout);
        LlDelay = (LinearLayout) v.findViewById(R.id.ll_delay);
        // Passing the fragment here requires it to be a View.OnClickListener.
        shopLayout.setOnClickListener(this);
        orderCodeText = (TextView) v.findViewById(R.id.order_detail_code);
        orderCreateTime = (TextView) v.findViewById(R.id.order_detail_time);
        orderDelayTime = (TextView) v.findViewById(R.id.order_delay_time);
        shopHead = (CircleImageView) v.findViewById(R.id.order_detail_shop_img);
        voucherLayout = (RelativeLayout) v.findViewById(R.id.payment_pay_voucher_layout);
        voucherImage = (ImageView) v.findViewById(R.id.payment_pay_voucher_img);
        shopNameText = (TextView) v.findViewById(R.id.order_detail_shop_name);
        remark = (TextView) v.findViewById(R.id.order_detail_remark);
        orderPrice = (TextView) v.findViewById(R.id.order_detail_total_money);
        listview = (MyListView) v.findViewById(R.id.order_detail_listview);
        addressName = (TextView) v.findViewById(R.id.order_detail_address_title_tv);
        addressText = (TextView) v.findViewById(R.id.order_detail_address_addr_tv);
        // The adapter is attached while totalList is still empty, and rows appear only after
        // notifyDataSetChanged in onNext.
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//响应点击事件，跳转到商品详情界面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (totalList != null && totalList.size() > 0) {
                    if (totalList.get(position) != null) {
                        // Only rows with a positive goodsId open the product screen, and the
                        // bundle carries that row's goodsInfoId.
                        if (totalList.get(position).goodsId > 0) {//商品id>0的情况下，跳转商品详情界面
                            Bundle bundle = new Bundle();
                            bundle.putLong("type_goods_id", totalList.get(position).goodsInfoId);
                            // 32: 商品详情页
                            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
                        } else {//商品id不大于0的情况下，提示没有商品详情
                            showToast("该商品为当面付款，没有商品详情哦");
                        }

                    }
                }
            }
        });
        // Without arguments orderId stays 0, no request is made and the screen keeps its empty
        // views.
        if (getArguments() != null) {
            orderId = getArguments().getLong("type_order_id");

            // The request result is delivered later on the main thread, so the shop name from the
            // arguments below is set first and takes priority over the store name in the response.
            getOrderDetail(orderId);

            shopName = getArguments().getString("shopName");


            if (!TextUtils.isEmpty(shopName))
                shopNameText.setText(shopName);

            fromPage = getArguments().getInt("fromPage");
        }
    }

    /*获取订单详情*/
    public void getOrderDetail(long orderId) {
        // The id is narrowed to int for the API, so ids above Integer.MAX_VALUE wrap. compose
        // stops delivery once the fragment reaches DESTROY, work runs on the io scheduler and
        // callbacks run on the main thread, where the views can be touched.
        BBCApi.getIntance().getOrderDetail((int) orderId)
                .compose(this.<OrderDetailBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {
                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and reported with a toast, and the screen keeps its empty views.
                        Log.i("123", "onError: " + e.getMessage());
                        showToast("订单详情加载失败，请稍后重试");
                    }

                    @Override
                    public void onNext(final OrderDetailBean orderDetailBean) {
                        Log.i("123", "onNext: " + orderDetailBean.toString());
                        if (orderDetailBean != null) {//当数据不为空时，填充控件
                            orderBean = orderDetailBean;
                            if (orderBean.orderGoodsList != null && orderBean.orderGoodsList.size() > 0) {//商品列表不为空时，适配器填充

                                totalList = orderBean.orderGoodsList;
                                adapter.notifyDataSetChanged();

                            } else {//商品列表为空时，适配器内部填充
                                innerBean = new OrderDetailBean.OrderGoodsListBean();
                                innerBean.goodsInfoNum = 1;

                                if (fromPage == 1) {
                                    innerBean.goodsName = "收款订单";
                                } else if (fromPage == 2) {
                                    innerBean.goodsName = "付款订单";
                                }

                                // orderPrice is text parsed with Double.valueOf, so a non-numeric
                                // value throws inside onNext.
                                innerBean.perPrice = Double.valueOf(orderBean.orderPrice);
                                innerList.add(innerBean);

                                // The same object was already added to innerList, so setting
                                // goodsImg after the add still reaches the row.
                                innerBean.goodsImg = "";
                                totalList = innerList;
                                adapter.notifyDataSetChanged();
                                // The voucher is shown only for orders without goods, and its URL
                                // comes from MD5Util applied to the order id as a string.
                                voucherLayout.setVisibility(View.VISIBLE);
                                //填充交易凭证图片
                                MyApplication.imageProductImg(MD5Util.getMD5Url(orderDetailBean.orderId + ""),voucherImage,"");
                                // Tapping the voucher opens ImagesActivity with that single URL at
                                // index 0.
                                voucherImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ArrayList<String> imageUrls = new ArrayList<String>();
                                        imageUrls.add(MD5Util.getMD5Url(orderDetailBean.orderId + ""));
                                        ImagesActivity.jumpActivity(FragmentOrderDetail.this.getAndActivity(), imageUrls, 0);
                                    }
                                });
                            }

                            // The shop avatar URL is derived from the store's mobile through the
                            // same MD5Util helper as the voucher.
                            ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(orderBean.thirdStoreInfo.mobile), shopHead);//填充店铺头像

                            orderCodeText.setText(orderBean.orderId + "");//填充订单id

                            remark.setText(orderBean.customerRemark);//订单备注

                            // Drops the last 4 characters, so a 21-character time shows its first
                            // 17. A value shorter than 4 characters throws.
                            orderCreateTime.setText(orderDetailBean.createTime.substring(0, orderDetailBean.createTime.length() - 4));//填充订单创建时间

                            LogUtils.e("--qq=" + orderDetailBean.delayTime);
                            // The delay row appears only when delayTime is longer than 5
                            // characters. Its text is capped by the createTime length minus 13:
                            // with a 21-character createTime the cap is 8, so a 10-character
                            // delayTime shows its first 8.
                            if (orderDetailBean.delayTime.length() > 5){
                                orderDelayTime.setText(orderDetailBean.delayTime.substring(0, Math.min(orderDetailBean.delayTime.length(), orderDetailBean.createTime.length() - 13)));//填充订单延迟时间
                                LlDelay.setVisibility(View.VISIBLE);
                            }else {
                                LlDelay.setVisibility(View.GONE);
                            }

                            // The store name from the response is used only when the arguments
                            // supplied no shop name.
                            if (TextUtils.isEmpty(shopNameText.getText().toString()))//填充店铺名称
                            shopNameText.setText(orderDetailBean.thirdStoreInfo.storeName);

                            orderPrice.setText(MoneyEncoder.getRMBStyle(Double.valueOf(orderBean.orderPrice)));//填充订单总价

                            // The conditional covers the whole concatenation, so a null
                            // shippingPerson blanks the line even when a mobile exists. A person
                            // with a null mobile shows the name followed by a space.
                            addressName.setText(orderDetailBean.shippingPerson == null ? "" : orderDetailBean.shippingPerson + " " + (orderDetailBean.shippingMobile == null ? "" : orderDetailBean.shippingMobile));
                            // A null province blanks the whole address, while null city, county or
                            // street parts are skipped one by one.
                            addressText.setText(orderDetailBean.shippingProvince == null ? "" : orderDetailBean.shippingProvince + (orderDetailBean.shippingCity == null ? "" : orderDetailBean.shippingCity)
                                    + (orderDetailBean.shippingCounty == null ? "" : orderDetailBean.shippingCounty) + (orderDetailBean.shippingAddress == null ? "" : orderDetailBean.shippingAddress));
                        }
                    }
                });
    }

    OrderDetailBean.OrderGoodsListBean innerBean;//收款画面 适配器 单个数据
    List<OrderDetailBean.OrderGoodsListBean> innerList = new ArrayList<>();//收款画面 适配器 数据集合

    //适配器
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int position) {
            return totalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, and the click listener also works by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is never reused. Passing a
            // null parent means the layout_* attributes on the row's root are not applied.
            View view = getAndActivity().getLayoutInflater().inflate(R.layout.item_inner_order_detail, null);
            ImageView img = (ImageView) view.findViewById(R.id.order_inner_img);
            TextView name = (TextView) view.findViewById(R.id.order_inner_name);
            TextView introduce = (TextView) view.findViewById(R.id.order_inner_introduce);
            TextView unitPrice = (TextView) view.findViewById(R.id.order_inner_unit_price);
            TextView count = (TextView) view.findViewById(R.id.order_inner_count);

            if (TextUtils.isEmpty(totalList.get(position).goodsImg)) {//如果是空的，那么填充默认图片；否则加载网络图片
                img.setImageResource(R.drawable.icon_money);
            } else {
                //加载网络图片
                MyApplication.imageProductImg(totalList.get(position).goodsImg, img,"!app.220");
            }

            name.setText(totalList.get(position).goodsName);//商品名称
            introduce.setText(totalList.get(position).specDesc);//商品描述
            // The unit price is formatted by MoneyEncoder and the quantity is prefixed with X, so
            // 3 items show as X3.
            unitPrice.setText(MoneyEncoder.getPrice_RMB(totalList.get(position).perPrice));//商品单价
            count.setText("X" + totalList.get(position).goodsInfoNum);//商品数量
            return view;
        }
    }

    @Override
    public String getPageName() {
        // The page name is the class's simple name.
        return FragmentOrderDetail.class.getSimpleName();
    }

    int fromPage = 0;//数据来源

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // This is the only case handled. It opens the shop page with the storeId from the
            // loaded order's thirdStoreInfo.
            case R.id.order_detail_shop_layout://工厂信息，点击时进入店铺详情页面
                if (orderBean != null)
                ShopDetailActivity.jumpActivity(getActivity(), orderBean.thirdStoreInfo.storeId);
        }
    }

    @Override
    public int getContentLayoutId() {
        // The layout must contain every id looked up in bindView.
        return R.layout.fg_order_detail;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
