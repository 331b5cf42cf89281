/*
 * Runs a direct purchase of one product passed in the launching intent: it shows the product, a
 * quantity with its total price, and an optional delivery address. Pressing confirm starts a chain
 * of calls. requestAddToCart adds the product to the cart and stores the returned id in cardId.
 * requestCartUpdate then sets the quantity, and submitOrder creates the order and opens a
 * payment-method popup whose buttons start payment activities through PayUtil. Shared fields carry
 * state between the asynchronous callbacks: currentNum, isOpen, addressBean, cardId and orderBean.
 * saveOrder and requestPay form a separate two-step chain against VirtualCardApi that ends by
 * opening a bundled web page.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.bbc.VirtualCardApi;
import com.rennemex.dianshua.api.entity.bean.AddressBean;
import com.rennemex.dianshua.api.entity.bean.DoOrderBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.cordova.CordovaViewActivity;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.widget.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：直接下单，
 */
public class Order4SingleActivity extends BaseActivity {
    private ImageView productImage;
    private TextView productName;
    private TextView productIntroduce;
    private TextView productPrice;
    private TextView productNum;

    private TextView addSign;
    private TextView minusSign;
    private EditText customerMsg;
    private RelativeLayout addressLayout;
    private TextView addressName;
    private TextView addressText;
    private TextView totalPrice;
    private Button comfirmBtn;
    private AddressBean addressBean;

    private TextView backBtn;

    private Switch mSwitch;

    private GoodsBean goodsBean;

    /**
     * Quantity to order. It starts at 1, the minus button keeps it at 1 or more, and the plus
     * button has no upper limit. It is multiplied by preferPrice for the displayed total and sent
     * as the cart quantity.
     */
    private int currentNum = 1;
    /**
     * Mirrors the delivery switch through its change listener. While true, confirm requires
     * addressBean and submitOrder sends that address's id; while false, address id 0 is sent.
     */
    private boolean isOpen = true;
    private CircleImageView shopImage;
    private TextView shopName;
    /**
     * Set in submitOrder just before the payment popup is built, so itemsOnClick can read
     * orderPrice from it once a popup button is pressed.
     */
    private DoOrderBean orderBean;
    private RelativeLayout blankAddressLayout;

    private SelectPicPopupWindow menuWindow; // 支付方式的选择窗口
    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed before dispatching, which also triggers its dismiss listener to
        // restore the window alpha. Each branch passes PayUtil a payment activity class name, this
        // activity, the order, the formatted price and the same PAY_LIJI_JIESUAN constant.
        public void onClick(View v) {

            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_NFC: {
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", Order4SingleActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_LIJI_JIESUAN);
                }
                break;
                case R.id.btn_card: {
                    // Card payment is diverted to showDialogBandSn when the cached have-sales-man
                    // value is not "1" and the auth flag is "2", "3" or "D". For example,
                    // getSalesMan storing success 0 as "0" together with auth flag "3" shows the
                    // dialog instead of starting card payment.
                    if (!CBAPIHelper.getHaveSalesMan(Order4SingleActivity.this).equals("1") && (
                               "2".equals(CBAPIHelper.getAuthFlag(Order4SingleActivity.this)) || "3".equals(CBAPIHelper.getAuthFlag(Order4SingleActivity.this)) || "D".equals(CBAPIHelper.getAuthFlag(Order4SingleActivity.this)))) {
                        showDialogBandSn();
                    } else {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", Order4SingleActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_LIJI_JIESUAN);
                    }
                }
                break;
                case R.id.btn_scan: {
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", Order4SingleActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_LIJI_JIESUAN);
                }
                break;
            }
        }
    };

    @Override
    public void initBindView() {
        // Views must be bound first, because the goods fields below are written straight into
        // them.
        initViews();
        //直接下单
        goodsBean = (GoodsBean) getIntent().getSerializableExtra("type_goods_object");
        // Without goods there is nothing to order, so the screen closes, and the return skips all
        // setup below.
        if (null == goodsBean) {
            showToast("商品信息错误");
            finish();
            return;
        }
        shopName.setText(goodsBean.thirdShopName);
        ImageUtil.loadHeadImg(this, MD5Util.getMD5Url(goodsBean.storeInfo.mobile), shopImage);
        MyApplication.imageProductImg(goodsBean.image, productImage, "!app.220");
        productName.setText(goodsBean.name);
        productIntroduce.setText(goodsBean.subtitle);
        productPrice.setText(MoneyEncoder.getRMBStyle(goodsBean.preferPrice));
        productNum.setText(currentNum + "");

        // Initial total for quantity 1, so it equals the unit price; onViewClick recomputes it the
        // same way, e.g. preferPrice 25 and quantity 3 give getRMBStyle(75).
        totalPrice.setText(MoneyEncoder.getRMBStyle(goodsBean.preferPrice * currentNum));

        mSwitch = (Switch) findViewById(R.id.order_switch);
        // With the switch on, the filled address layout shows if an address is loaded, otherwise
        // the blank "choose address" layout shows; with the switch off, both are hidden.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isOpen = b;

                if (b) {
                    if (addressBean != null) {
                        addressLayout.setVisibility(View.VISIBLE);
                    } else {
                        blankAddressLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    addressLayout.setVisibility(View.GONE);
                    blankAddressLayout.setVisibility(View.GONE);
                }

            }
        });
        // Both requests are asynchronous and bound to the activity's DESTROY event, so their
        // callbacks arrive later on the main thread and are dropped after destruction.
        requestAddress();
        getSalesMan();

        // Runs after the listener is attached, so a change of checked state here updates isOpen
        // and the address views through it.
        mSwitch.setChecked(false);
    }

    /**
     * Back, plus, minus, both address layouts and confirm all register this activity as their
     * click listener; onViewClick switches on these same ids.
     */
    public void initViews() {
        backBtn = (TextView) findViewById(R.id.view_action_left_tv);
        backBtn.setOnClickListener(this);

        shopImage = (CircleImageView) findViewById(R.id.order_civ);
        shopName = (TextView) findViewById(R.id.order_title_tv);
        productImage = (ImageView) findViewById(R.id.item_shopcart_adapter_icon_iv);
        productName = (TextView) findViewById(R.id.item_shopcart_adapter_title_tv);
        productIntroduce = (TextView) findViewById(R.id.item_shopcart_adapter_weight_tv);
        productPrice = (TextView) findViewById(R.id.item_shopcart_adapter_price_tv);
        productNum = (TextView) findViewById(R.id.item_shopcart_number_layout_title_tv);

        addSign = (TextView) findViewById(R.id.item_shopcart_number_layout_add_tv);
        addSign.setOnClickListener(this);
        minusSign = (TextView) findViewById(R.id.item_shopcart_number_layout_sub_tv);
        minusSign.setOnClickListener(this);

        customerMsg = (EditText) findViewById(R.id.order_content_et);
        addressLayout = (RelativeLayout) findViewById(R.id.item_select_goods_address_info_layout_ll);
        addressLayout.setOnClickListener(this);
        addressName = (TextView) findViewById(R.id.item_select_goods_address_title_tv);
        addressText = (TextView) findViewById(R.id.item_select_goods_address_addr_tv);

        blankAddressLayout = (RelativeLayout) findViewById(R.id.item_select_goods_address_info_layout_ll_no);
        blankAddressLayout.setOnClickListener(this);

        totalPrice = (TextView) findViewById(R.id.order_total_num_tv);
        comfirmBtn = (Button) findViewById(R.id.comfirm_order_comfirm_btn);
        comfirmBtn.setOnClickListener(this);
    }

    /**
     * Loads the customer's addresses and takes the first one as the default. Errors are ignored,
     * which leaves addressBean as it was. Visibility is only touched while the switch is checked;
     * otherwise the switch listener applies it when turned on.
     */
    public void requestAddress() {
        BBCApi.getIntance().getCustomersAddresses().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AddressBean>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<AddressBean> addressBeans) {
                if (null != addressBeans && addressBeans.size() > 0) {
                    if (mSwitch.isChecked()) {
                        addressLayout.setVisibility(View.VISIBLE);
                        blankAddressLayout.setVisibility(View.GONE);
                    }
                    addressBean = addressBeans.get(0);
                    addressName.setText(addressBean.name + " " + addressBean.mobile);
                    addressText.setText(addressBean.addressDetail);
                } else {
                    if (mSwitch.isChecked()) {
                        blankAddressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.view_action_left_tv:
                finish();
                break;
            case R.id.item_shopcart_number_layout_add_tv:
                // Both quantity buttons refresh the count and the total from the same product of
                // preferPrice and currentNum.
                currentNum++;
                productNum.setText(currentNum + "");

                totalPrice.setText(MoneyEncoder.getRMBStyle(goodsBean.preferPrice * currentNum));

                break;
            case R.id.item_shopcart_number_layout_sub_tv:
                // Floors the quantity at 1: pressing minus at 1 leaves 1, while 3 becomes 2.
                if (currentNum <= 1) {
                    currentNum = 1;
                } else {
                    currentNum--;
                }
                productNum.setText(currentNum + "");
                totalPrice.setText(MoneyEncoder.getRMBStyle(goodsBean.preferPrice * currentNum));
                break;

            case R.id.comfirm_order_comfirm_btn:
                // Location is started when no latitude is cached or the cached text equals
                // Double.MIN_VALUE's string form. The order flow below continues without waiting
                // for it.
                String str = ACache.get(this).getAsString("latitude");
                if (new Double(Double.MIN_VALUE).toString().equals(str) || str == null) {
                    LocationHelper.getInstance(this).startLocation();
                }
                // An address is required only while delivery is switched on; otherwise the
                // cart-then-order chain starts immediately.
                if (isOpen && addressBean == null) {
                    showToast("请选择收货地址!");
                } else {
                    requestAddToCart();
                }
                break;
            case R.id.item_select_goods_address_info_layout_ll:
            case R.id.item_select_goods_address_info_layout_ll_no:
                // Request code 1 is what onActivityResult checks to take the chosen address.
                startActivityForResult(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_SHOPCART_SECLECTGOODSADDRESS), 1);
                break;
        }

    }

    /**
     * Creates the order from one cart id, which must be numeric, since Integer.parseInt throws on
     * anything else. It is reached through requestCartUpdate with progress already showing, and
     * each failure branch dismisses that progress.
     */
    public void submitOrder(String cartId) {
        if (TextUtils.isEmpty(cartId)) {
            showToast("购物车id为空");
            return;
        }
        int addressId = 0;
        // addressBean is non-null here whenever isOpen is true, because onViewClick only starts
        // the chain in that case.
        if (isOpen) {
            addressId = addressBean.id;
        }
        int[] goodsIds = new int[1];
        goodsIds[0] = Integer.parseInt(cartId);
        BBCApi.getIntance().postOrderSubmit(addressId, customerMsg.getText().toString(), goodsIds).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DoOrderBean>() {

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast("下单失败" + e.getMessage());

            }

            @Override
            public void onNext(DoOrderBean doOrderBean) {
                if (doOrderBean == null) {
                    dismissProgress();
                    showToast("创建订单失败，请重试");
                    return;
                }
                // An orderId of 0 is treated as the cart having already been ordered, and no
                // payment popup is shown.
                if (doOrderBean.orderId == 0) {
                    dismissProgress();
                    showToast("此购物车已经下过单了");
                    return;
                }
                // The popup path runs only when MyApplication.isNewOrder is false; when it is
                // true, this callback only logs.
                if (!MyApplication.isNewOrder) {
                    showToast("下单成功，进入支付页面...");
                    orderBean = doOrderBean;

                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //显示支付方式选择菜单
                            //实例化SelectPicPopupWindow
                            menuWindow = new SelectPicPopupWindow(Order4SingleActivity.this, itemsOnClick, MoneyEncoder.getRMBStyle(orderBean.orderPrice), orderBean.orderId + "", goodsBean.name);
                            //显示窗口
                            menuWindow.showAtLocation((View) Order4SingleActivity.this.findViewById(R.id.rl_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置


                            // Dims the activity to half opacity while the popup is showing; the
                            // dismiss listener below sets alpha back to 1.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.5f;
                            getWindow().setAttributes(lp);
                            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                                    lp.alpha = 1f;
                                    getWindow().setAttributes(lp);
                                }
                            });
                        }
                    });
                }
                LogUtils.e("++++++++++++++++++++++7+++++++++++++++++");

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Posts an order to VirtualCardApi using two strings saved in SharedPreferences under the
     * customer's mobile suffixed with "data" and "appId". On response code "0000" it continues to
     * requestPay with the returned data; any other code only dismisses progress.
     */
    private void saveOrder(DoOrderBean orderBean) {

        String order = SharedPreferencesHelper.getInstance(this).getString(CBAPIHelper.getCustomersBean().mobile + "data");
        String appId = SharedPreferencesHelper.getInstance(this).getString(CBAPIHelper.getCustomersBean().mobile + "appId");

        VirtualCardApi.getIntance().postCreateOrder(this, appId, order, orderBean)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.toString());
                        LogUtils.e("saveOrder e=" + e.toString());
                    }

                    @Override
                    public void onNext(String s) {

                        try {
                            // Extracts JSON from a URL-encoded reply by turning "res=" into "&"
                            // and taking the second piece of the split. For example, "res={...}"
                            // becomes "&{...}", which splits into "" and "{...}". Parsing
                            // exceptions are only printed.
                            String jsonStr = URLDecoder.decode(s, "UTF-8").replace("res=", "&");
                            String[] ass = jsonStr.split("&");
                            JSONObject jo = new JSONObject(ass[1]);
                            String msg = jo.getString("msg");
                            String data = jo.getString("data");
                            String code = jo.getString("code");

                            showToast(msg);
                            LogUtils.e("saveOrder response msg=" + msg);

                            if (TextUtils.equals(code, "0000")) {
                                requestPay(data, orderBean);
                            } else {
                                dismissProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second step after saveOrder: posts the payment request and parses the reply the same way.
     * Progress is dismissed as soon as a reply arrives, and code "0000" opens CordovaViewActivity
     * on a bundled asset page.
     */
    private void requestPay(String data, DoOrderBean orderBean) {

        VirtualCardApi.getIntance().postOrderPay(data, orderBean)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.toString());
                        LogUtils.e("requestPay e=" + e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        dismissProgress();
                        try {
                            String jsonStr = URLDecoder.decode(s, "UTF-8").replace("res=", "&");
                            String[] ass = jsonStr.split("&");
                            JSONObject jo = new JSONObject(ass[1]);
                            showToast("requestPay-->" + jo.toString());
                            String code = jo.getString("code");

                            if (TextUtils.equals(code, "0000")) {
                                startActivity(new Intent(Order4SingleActivity.this, CordovaViewActivity.class).putExtra("url", "file:///android_asset/www/rwd_web/www/entry.html#/lrConfirmIng"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a two-button dialog from cancle_ok_dialog. The confirm button opens the manual SN
     * input screen through CommonActivity; both buttons close the dialog.
     */
    private void showDialogBandSn() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.cancle_ok_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(true);
        final AlertDialog alertDialog1 = dialog.create();
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView ok = (TextView) view.findViewById(R.id.text_ok);
        ok.setText("修改价格");
        cancel.setText("暂不更新");
        TextView text = (TextView) view.findViewById(R.id.text_content);
        text.setText("是否需要更新价格");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.cancel();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(Order4SingleActivity.this, CommonActivity.TYPE_MANUAL_INPUT_SN));
                alertDialog1.cancel();
            }
        });
        alertDialog1.show();

    }

    /**
     * Looks up the customer's sales-man record by mobile and caches result.success as a string,
     * which the card payment branch compares with "1". The name and phone are cached only when
     * success is 1. On error a toast is shown and the cached flag is left unchanged.
     */
    private void getSalesMan() {
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean<SalesManBean>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("获取推荐人失败："+e.getMessage());
                showToast(R.string.fragment_my_get_man_flase);
            }

            @Override
            public void onNext(BaseBean<SalesManBean> result) {
                LogUtils.e("Order4SingleActivity==推荐人:    " + result.success);
                CBAPIHelper.setHaveSalesMan(Order4SingleActivity.this, result.success + "");
                if (result.success == 1) {
                    LogUtils.e("Order4SingleActivity==推荐人:" + result.result.getSalesMan() + "    " + result.success);
                    CBAPIHelper.setSalesMan(Order4SingleActivity.this, result.result.getSalesMan());
                    CBAPIHelper.setSalesManPhone(Order4SingleActivity.this, result.result.getSalesManPhone());
                }
            }
        });
    }

    /**
     * Sets the cart entry's quantity, then submits the order using the cardId field rather than
     * the cartId argument. The response body is not inspected; any reply with a non-empty cardId
     * proceeds to submitOrder.
     */
    public void requestCartUpdate(String cartId, String num) {
        BBCApi.getIntance().putCartUpdate(cartId, num).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<com.rennemex.dianshua.api.entity.bean.BaseBean>() {
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast("更新购物车数量失败：" + e.getMessage());
            }

            @Override
            public void onNext(com.rennemex.dianshua.api.entity.bean.BaseBean baseBean) {
                if (!TextUtils.isEmpty(cardId)) {
                    submitOrder(cardId);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Cart id returned by postCartGoods. requestAddToCart writes it before calling
     * requestCartUpdate, and requestCartUpdate's callback reads it back.
     */
    private String cardId;

    /**
     * Progress shown here stays up across the whole add, update and submit chain until some step
     * dismisses it.
     */
    public void requestAddToCart() {
        showProgress();
        BBCApi.getIntance().postCartGoods(goodsBean.id + "", currentNum + "").compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<com.rennemex.dianshua.api.entity.bean.BaseBean>() {
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast("加入购物车失败");
            }

            @Override
            public void onNext(com.rennemex.dianshua.api.entity.bean.BaseBean objectBaseBean) {
                // A null reply or an empty shoppingCartId falls through to the same failure toast
                // as a network error.
                if (objectBaseBean != null) {
                    cardId = objectBaseBean.shoppingCartId;
                    if (!TextUtils.isEmpty(cardId)) {
                        requestCartUpdate(cardId, (currentNum + ""));
                        return;
                    }
                }
                dismissProgress();
                showToast("加入购物车失败");
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 with data installs the returned address and shows its layout. Any other
        // result code clears the address and reloads the list. Code 2 with null data changes
        // nothing.
        if (requestCode == 1) {
            if (resultCode == 2) {
                if (data != null) {
                    addressLayout.setVisibility(View.VISIBLE);
                    blankAddressLayout.setVisibility(View.GONE);
                    addressBean = (AddressBean) data.getSerializableExtra("address");
                    addressName.setText(addressBean.name + " " + addressBean.mobile);
                    addressText.setText(addressBean.addressDetail);
                }
            } else {
                // Clearing first means that if the reload fails or returns no addresses,
                // addressBean stays null and confirm with delivery on asks for an address.
                addressBean = null;
                requestAddress();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress indicator still open when the activity goes away mid-request.
        dismissProgress();
    }

    @Override
    public int getContentLayoutId() {
        // The payment popup anchors to R.id.rl_order, looked up in this window after this layout
        // is set.
        return R.layout.activity_order_for_single;
    }
}
