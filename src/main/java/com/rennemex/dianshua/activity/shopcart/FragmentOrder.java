/*
 * Shows a confirmation page for one store's shopping cart, creates the order on the server and
 * then lets the user pick a payment method. bindView reads the ShopCart from the arguments, draws
 * its products and total, and starts two background requests: the customer's address list and the
 * referrer lookup, whose result is cached through CBAPIHelper. The delivery switch sets isOpen,
 * which decides whether an address is required and sent. addressBean comes from the first address
 * on the server or from the address picker result. On submit, the server's reply is kept in
 * orderBean, and a popup's buttons pass it to PayUtil.doPay.
 */
package com.rennemex.dianshua.activity.shopcart;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.api.entity.bean.DoOrderBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.entity.bean.ShopCart;
import com.rennemex.dianshua.api.entity.bean.ShopCartProduct;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.base.CheckBean;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentOrder extends BaseFragment {
    /**
     * Cart for a single store, read from the "type_shop_cart" argument; bindView returns before
     * any other setup when it is missing, so later methods use it without a null check.
     */
    private ShopCart mShopCart;

    private TextView mOrderTitleTV;
    private CircleImageView mOrderCIV;
    private LinearLayout mContentLayout;
    private Button comfirmBtn;
    private TextView addressName, addressText;
    private TextView mTotalPriceTV;
    /**
     * Set by refreshOrderUI for display only; the payment popup shows the server's orderPrice from
     * orderBean instead.
     */
    private double totalPrice;
    private RelativeLayout mAddressLayout, blankAddressLayout;
    private EditText buyerMessage;
    private Switch mSwitch;
    /**
     * Current delivery address: the first one loaded by requestAddress, or the one returned by the
     * picker in onActivityResult. It is reset to null when the picker returns without a result.
     */
    private AddressBean addressBean;
    /**
     * Starts empty and is only read by the submit handler, which refuses to continue while it
     * holds any entry.
     */
    private List<Integer> shoppingCartArr = new ArrayList<>();
    /**
     * Mirrors the delivery switch. True means an address must be chosen and its id is sent with
     * the order; false sends address id 0. Only the switch listener changes it.
     */
    private boolean isOpen = true;

    /**
     * Reply of the last accepted submit; the popup and itemsOnClick read its orderId and
     * orderPrice, so it is assigned before the popup is built.
     */
    private DoOrderBean orderBean;

    @Override
    public void bindView(View v) {
        super.bindView(v);

        setActionTVTitle(R.string.confirm_order);
        hideActionTVRight();


        // Without the cart the host activity is finished and the method returns before any view is
        // looked up, so neither request is started.
        if (getArguments() != null)
            mShopCart = (ShopCart) getArguments().getSerializable("type_shop_cart");

        if (mShopCart == null) {
            showToast(R.string.pro_data_error);
            getAndActivity().finish();
            return;
        }

        mOrderTitleTV = tv(R.id.order_title_tv);
        mOrderCIV = (CircleImageView) v.findViewById(R.id.order_civ);
        mContentLayout = (LinearLayout) v.findViewById(R.id.order_content_layout);
        comfirmBtn = (Button) v.findViewById(R.id.comfirm_order_comfirm_btn);
        comfirmBtn.setOnClickListener(clickListener);
        addressName = (TextView) v.findViewById(R.id.item_select_goods_address_title_tv);
        addressText = (TextView) v.findViewById(R.id.item_select_goods_address_addr_tv);
        blankAddressLayout = (RelativeLayout) v.findViewById(R.id.item_select_goods_address_info_layout_ll_no);
        blankAddressLayout.setOnClickListener(clickListener);
        buyerMessage = (EditText) v.findViewById(R.id.order_content_et);
        mTotalPriceTV = (TextView) v.findViewById(R.id.order_total_num_tv);
        mSwitch = (Switch) v.findViewById(R.id.order_switch);
        mAddressLayout = (RelativeLayout) v.findViewById(R.id.item_select_goods_address_info_layout_ll);
        // The filled address row uses the fragment itself as listener and is handled in
        // onViewClick, while the blank row goes through clickListener; both open the same picker
        // with request code 1.
        v.findViewById(R.id.item_select_goods_address_info_layout_ll)
                .setOnClickListener(this);
        // Must run after the views above are found, since it writes into them.
        refreshOrderUI();
         /*获取地址*/
        requestAddress();
        //判断是否有推荐人
        getSalesMan();
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the filled row if an address is already known,
                // otherwise the blank prompt row; turning it off hides both.
                isOpen = isChecked;
                if (isChecked) {
                    if (addressBean != null) {
                        mAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        blankAddressLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mAddressLayout.setVisibility(View.GONE);
                    blankAddressLayout.setVisibility(View.GONE);
                }
            }
        });
        // Called after the listener is registered so the listener can react. CompoundButton only
        // notifies on an actual change of state, so the listener runs here only when the layout
        // left the switch checked.
        mSwitch.setChecked(false);

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_order;
    }

    private void refreshOrderUI() {


        ImageUtil.loadHeadImg(getActivity(), mShopCart.logoUrl, mOrderCIV);
        mOrderTitleTV.setText(mShopCart.storeName);

        // Builds the product rows into mContentLayout; totalPrice is then taken from the same
        // cart, and getRMBStyle formats it for the total bar.
        ShopCartModel.dealCarts(this, mShopCart, mContentLayout, false, null);//动态创建商品类别
        //计算结算栏的总价钱
        totalPrice = ShopCartModel.dealShopCartSpendMoney(mShopCart, false);

        mTotalPriceTV.setText(MoneyEncoder.getRMBStyle(totalPrice));
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }


    /*创建订单*/
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.item_select_goods_address_info_layout_ll_no://收货人地址新添加更改
                    startActivityForResult(CommonActivity
                            .getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPCART_SECLECTGOODSADDRESS), 1);
                    break;

                case R.id.comfirm_order_comfirm_btn://提交订单
                    // A cached latitude that is missing or equal to this sentinel string starts a
                    // new location request; submitting goes on without waiting for it.
                    String latitude = ACache.get(getActivity()).getAsString("latitude");
                    if ("4.9E-324".equals(latitude) || latitude == null) {
                        LocationHelper.getInstance(getActivity()).startLocation();
                    }
                    // Any entry in shoppingCartArr blocks the submit with a toast. With it empty,
                    // an address is required only while delivery is on.
                    if (shoppingCartArr != null && shoppingCartArr.size() > 0) {
                        showToast("请选择商品");
                        return;
                    } else {
                        if (isOpen) {
                            if (addressBean != null) {
                                submitOrder();
                            } else {
                                showToast("请选择收货地址!");
                                return;
                            }
                        } else {
                            submitOrder();
                        }
                    }

                    break;
            }

        }
    };

    public void requestAddress() {
        // bindUntilEvent drops the reply once the fragment reaches DESTROY, and observeOn delivers
        // it on the main thread so the views can be updated directly.
        BBCApi.getIntance().getCustomersAddresses().compose(this.<List<AddressBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AddressBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure leaves addressBean and both rows as they were.
                        showToast("获取地址失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(List<AddressBean> addressBeans) {
                        // Only the first address is used. Row visibility is changed only while the
                        // switch is on, so a reply that arrives with delivery off still fills
                        // addressBean and the texts without showing the row.
                        if (addressBeans != null && addressBeans.size() > 0) {
                            if (mSwitch.isChecked()) {
                                mAddressLayout.setVisibility(View.VISIBLE);
                                blankAddressLayout.setVisibility(View.GONE);
                            }

                            addressBean = addressBeans.get(0);
                            addressName.setText(addressBean.name + " " + addressBean.mobile);
                            addressText.setText(addressBean.addressDetail);
                        } else {
                            if (mSwitch.isChecked()) {
                                blankAddressLayout.setVisibility(View.VISIBLE);
                                mAddressLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * bbc 提交订单
     */
    public void submitOrder() {

        // Each checked product adds its shoppingCartId, cast to int, in list order; for two
        // products with ids 11 and 12 the array is {11, 12}. With a null or empty list nothing is
        // sent and no message is shown.
        List<CheckBean<ShopCartProduct>> copyCBList = mShopCart.copyCBList;
        if (copyCBList != null && copyCBList.size() > 0) {
            int[] shoppingCartIds = new int[copyCBList.size()];
            for (int i = 0, len = copyCBList.size(); i < len; i++) {
                shoppingCartIds[i] = (int) copyCBList.get(i).getObject().shoppingCartId;
            }
            int customersAddressId = 0;
            if (isOpen) {
                // Relies on the click handler having checked that addressBean is non-null whenever
                // isOpen is true.
                customersAddressId = addressBean.id;
            }
            // Sends the address id, the buyer's message text and the cart ids; the reply is
            // handled on the main thread until DESTROY.
            BBCApi.getIntance().postOrderSubmit(customersAddressId,
                    buyerMessage.getText().toString(), shoppingCartIds).
                    compose(this.<DoOrderBean>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DoOrderBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("创建订单失败:" + e.getMessage());
                        }

                        @Override
                        public void onNext(final DoOrderBean bean) {
                            // Three rejections are checked in order: no body, an orderId of 0
                            // reported as a cart already ordered, and an empty jfCode. Only a
                            // reply past all three is kept in orderBean.
                            if (bean == null) {
                                showToast("创建订单失败，请重试");
                                return;
                            } else if (bean.orderId == 0) {
                                showToast("此购物车已经下过单了");
                                return;
                            } else if (TextUtils.isEmpty(bean.jfCode)) {
                                showToast("下单失败：jfCode为空");
                                return;
                            }

                            showToast("下单成功，进入支付页面...");
                            orderBean = bean;
                            // Holds the first product's name, with 等 appended when more than one
                            // product is checked; products "A" and "B" give "A等".
                            String services = "";
                            if (mShopCart.copyCBList.size() > 1) {
                                services += mShopCart.copyCBList.get(0).getObject().goodsName + "等";
                            } else {
                                services += mShopCart.copyCBList.get(0).getObject().goodsName;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The popup receives the formatted order price twice and the
                                    // order id as text, and is anchored at the bottom centre of
                                    // ll_fra_order.
                                    menuWindow = new
                                            SelectPicPopupWindow(getActivity(), itemsOnClick,
                                            MoneyEncoder.getRMBStyle(orderBean.orderPrice),
                                            "" + orderBean.orderId,
                                            MoneyEncoder.getRMBStyle(orderBean.orderPrice));
                                    //显示窗口
                                    menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_fra_order),
                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                                    //设置背景半透明
                                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                    // Dims the window to half opacity while the popup is open. The
                                    // dismiss listener sets alpha back to 1, so any way of closing
                                    // the popup, including itemsOnClick, restores it.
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
                            });

                            LogUtils.e("++++++++++++++++++++++6++++++++++++++++");
                        }
                    });

        }
    }

    /*弹框支付选择*/
    private SelectPicPopupWindow menuWindow; //自定义的弹出框类

    /**
     * Dismisses the popup first, which also restores the window alpha, then routes by button id.
     * Each payment screen is named by a class string and receives orderBean, its formatted price
     * and PAY_GOUWUCHE_JIESUAN through PayUtil.doPay.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_card:
                    // Card payment is diverted to the update prompt only when the cached referrer
                    // flag is not "1" and the cached auth flag is "2", "3" or "D". The referrer
                    // flag is the success value stored by getSalesMan.
                    if (!CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && (
                            "2".equals(CBAPIHelper.getAuthFlag(getActivity())) || "3".equals(CBAPIHelper.getAuthFlag(getActivity()))
                                    || "D".equals(CBAPIHelper.getAuthFlag(getActivity())))) {
                        showDialogBandSn();
                    } else {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", (BaseActivity) getActivity(),
                                orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_GOUWUCHE_JIESUAN);
                        getActivity().finish();
                    }

                    // The activity finishes after every payment choice, except when the prompt
                    // dialog was just shown.
                    break;
                case R.id.btn_NFC:
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", (BaseActivity) getActivity(),
                            orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_GOUWUCHE_JIESUAN);
                    getActivity().finish();
                    break;
                case R.id.btn_scan:
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", (BaseActivity) getActivity(),
                            orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_GOUWUCHE_JIESUAN);
                    getActivity().finish();
                    break;
            }
        }
    };

    /*弹框提示更新产品*/
    private void showDialogBandSn() {
        // Builds a two-button dialog from cancle_ok_dialog: cancel only closes it, while ok opens
        // the manual input screen and then closes it. Because it is cancelable, the back key also
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView cancelText = (TextView) dialogView.findViewById(R.id.text_cancel);
        TextView okText = (TextView) dialogView.findViewById(R.id.text_ok);
        okText.setText("修改价格");
        cancelText.setText("暂不更新");
        TextView contentText = (TextView) dialogView.findViewById(R.id.text_content);
        contentText.setText("是否需要更新价格");
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /*获取推荐人*/
    private void getSalesMan() {
        // Looks up the referrer by the current customer's mobile; the reply is dropped after
        // DESTROY.
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(this.<BaseBean<SalesManBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<SalesManBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        // On failure the cached referrer flag keeps whatever value it had before.
                        showToast(R.string.fragment_my_get_man_flase);
                    }

                    @Override
                    public void onNext(BaseBean<SalesManBean> salesManBeanBaseBean) {
                        LogUtils.e("fragmentorder==推荐人:    "+salesManBeanBaseBean.success);
                        // Stores success as text, so success 1 becomes "1", the value itemsOnClick
                        // compares against. The referrer's name and phone are stored only when
                        // success is 1.
                        CBAPIHelper.setHaveSalesMan(getActivity(),
                                "" + salesManBeanBaseBean.success);
                        if (salesManBeanBaseBean.success == 1) {
                            LogUtils.e("ProductDialogActivity==推荐人:"+salesManBeanBaseBean.result.getSalesMan()+"    "+salesManBeanBaseBean.success);
                            CBAPIHelper.setSalesMan(getActivity(), salesManBeanBaseBean.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(getActivity(), salesManBeanBaseBean.result.getSalesManPhone());
                        }
                    }
                });

    }

    @Override
    public String getPageName() {
        return FragmentOrder.class.getSimpleName();
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        // Only the filled address row is handled here; it opens the same picker as the blank row,
        // with request code 1.
        if (id == R.id.item_select_goods_address_info_layout_ll) {
            startActivityForResult(CommonActivity
                            .getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPCART_SECLECTGOODSADDRESS),
                    1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the address picker, started from either address row.
        switch (requestCode) {
            case 1:
                // Result code 2 with data carries the chosen AddressBean under "address" and shows
                // the filled row even when delivery is switched off. Result code 2 without data
                // changes nothing.
                if (resultCode == 2) {//页面回调返回的地址信息对象
                    if (data != null) {
                        mAddressLayout.setVisibility(View.VISIBLE);
                        blankAddressLayout.setVisibility(View.GONE);
                        addressBean = (AddressBean) data.getSerializableExtra("address");
                        addressName.setText(addressBean.name + " " + addressBean.mobile);
                        addressText.setText(addressBean.addressDetail);
                    }
                } else {//直接返回
                    // Any other result drops the current choice and reloads the list. addressBean
                    // then becomes the server's first address again, or stays null if the list is
                    // empty.
                    addressBean = null;
                    requestAddress();
                }
                break;
        }

    }

}
