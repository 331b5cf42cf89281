/*
 * Shows one product in a dialog-style screen with an image pager, title, price and description,
 * and one action button whose job depends on how the screen was opened. The intent's GoodsBean
 * fills the views at once, while requestProductDetail fetches a fresh copy, replaces mGoodsbean
 * and then reveals and labels the action button. Pressing the button routes to one of three flows:
 * listing or delisting for a host, an order plus payment-method popup for collect-money goods, or
 * adding one unit to the cart. getSalesMan runs alongside and stores salesman data that the
 * card-payment branch later reads back through CBAPIHelper.
 */
package com.rennemex.dianshua.activity.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.common.FragmentImage;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.entity.bean.ImageListBean;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.ActivityEvent;
import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductDialogActivity extends BaseActivity {
    private java.util.ArrayList<String> mImageList = new java.util.ArrayList<>();
    private ImageView backIV;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private TextView mTitleTV;
    private TextView mPriceTV;
    private TextView mContentTV;
    private MyHeadAdapter mAdapter;
    private GoodsBean mGoodsbean;
    private boolean mIsHost;
    private boolean mIsCollectMoney;
    /**
     * Builds the intent this screen expects; the two extra keys must match the ones read back in
     * initBindView, and the goods object travels as a Serializable extra.
     */
    public static Intent getLaunchIntent(Context context, GoodsBean goods, boolean isHost) {
        Intent intent = new Intent(context, ProductDialogActivity.class);
        intent.putExtra("type_goods_object", goods);
        intent.putExtra("type_im_product_is_host_b", isHost);
        return intent;
    }

    @Override
    public void initBindView() {
        // A missing intent or goods extra leaves mGoodsbean null, and the check below then closes
        // the screen before any view is touched.
        if (getIntent() != null) {
            mGoodsbean = (GoodsBean) getIntent().getSerializableExtra("type_goods_object");
            mIsHost = getIntent().getBooleanExtra("type_im_product_is_host_b", false);
        }
        if (mGoodsbean == null) {
            showToast("数据错误");
            finish();
            return;
        }
        // The collect-money mode is fixed from the intent's bean here; the detail response later
        // replaces mGoodsbean but does not update this flag.
        mIsCollectMoney = mGoodsbean.isCollectMoney;
        findViewById(R.id.fast_release_layout_ll).setOnClickListener(this);
        backIV = iv(R.id.product_dialog_back_iv);
        mViewPager = (ViewPager) findViewById(R.id.product_dialog_vp);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.product_dialog_indicator);
        mTitleTV = tv(R.id.product_dialog_title_tv);
        mPriceTV = tv(R.id.product_dialog_price_tv);
        mContentTV = tv(R.id.product_dialog_content_tv);
        // The request is only started here; its result is delivered later on the main thread, so
        // the adapter and text views below are filled from the intent's bean first.
        requestProductDetail(mGoodsbean.id);
        backIV.setOnClickListener(this);
        // The adapter reads mGoodsbean while it is still the intent's bean, so its image fallback
        // uses that copy, not the refreshed one.
        mAdapter = new MyHeadAdapter(getSupportFragmentManager(), mGoodsbean.imageList);
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mTitleTV.setText(mGoodsbean.name);
        mPriceTV.setText(MoneyEncoder.getRMBStyle(mGoodsbean.preferPrice));
        mContentTV.setText(mGoodsbean.desc);
        getSalesMan();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_product_dialog;
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.product_dialog_ok_btn:
                String latitude = ACache.get(this).getAsString("latitude");
                // A latitude that is missing or equal to this literal starts a new location
                // request; the order, pay or cart request below still goes ahead without waiting
                // for it.
                if("4.9E-324".equals(latitude) || latitude==null) {
                    LocationHelper.getInstance(this).startLocation();
                }
                // Host mode takes priority over collect-money mode, and the cart is the fallback
                // when neither applies.
                if (mIsHost) {
                    requestOffLine();
                } else if (mIsCollectMoney) {
                    requestPay();
                } else {
                    requestAddToCart();
                }
                break;
            case R.id.product_dialog_back_iv:
                onBackPressed();
                break;
            // Opens the shared container screen on its product-detail page, passing only the goods
            // id in the bundle.
            case R.id.fast_release_layout_ll:
                Bundle bundle = new Bundle();
                bundle.putLong("type_goods_id", mGoodsbean.id);
                startActivity(CommonActivity.getLaunchIntent(ProductDialogActivity.this, CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
                break;
        }
    }

    /**
     * Each request in this class is bound to the DESTROY event, so its subscriber is dropped when
     * the screen is destroyed and its callbacks do not run against a finished activity.
     */
    public void requestProductDetail(long id) {
        BBCApi.getIntance().getGoodsDetail(id)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GoodsBean>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.e("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.toString());
                        showToast("商品信息加载失败");
                    }

                    @Override
                    public void onNext(GoodsBean goodsBean) {
                        // A null result leaves the action button hidden, so none of the three
                        // flows can be started.
                        if (goodsBean == null) {
                            return;
                        }
                        btn(R.id.product_dialog_ok_btn).setVisibility(View.VISIBLE);
                        mGoodsbean = goodsBean;
                        btn(R.id.product_dialog_ok_btn).setOnClickListener(ProductDialogActivity.this);
                        // Button label by mode and addedStatus: a host sees a list-product label
                        // for 0 and a delist label for 1, and a buyer with status 0 gets a gray,
                        // listener-less button. Any other status value keeps whatever text the
                        // layout gives it.
                        if (mIsHost) {
                            if (mGoodsbean.addedStatus == 0) {
                                btn(R.id.product_dialog_ok_btn).setText("上架该产品");
                            } else if (mGoodsbean.addedStatus == 1) {
                                btn(R.id.product_dialog_ok_btn).setText("下架该产品");
                            }
                        } else if (mIsCollectMoney) {
                            btn(R.id.product_dialog_ok_btn).setText("支付订单");
                        } else {
                            if (mGoodsbean.addedStatus == 0) {
                                btn(R.id.product_dialog_ok_btn).setText("该产品已下架");
                                btn(R.id.product_dialog_ok_btn).setBackgroundResource(R.drawable.shape_corners_gray);
                                btn(R.id.product_dialog_ok_btn).setOnClickListener(null);
                            } else if (mGoodsbean.addedStatus == 1) {
                                btn(R.id.product_dialog_ok_btn).setText("加入购物车");
                            }
                        }

                    }
                });

    }

    /**
     * Pager adapter that turns a list of image URLs into one FragmentImage page each.
     */
    private class MyHeadAdapter extends FragmentPagerAdapter {
        private ArrayList<String> mList = new ArrayList<>();

        public MyHeadAdapter(FragmentManager fm,
                             List<ImageListBean> data) {
            super(fm);
            // Takes each image's bigUrl; with a null or empty list it falls back to the single
            // main image, so the pager has one page even for goods without a gallery.
            if (data != null && data.size() > 0) {
                for (ImageListBean bean : data) {
                    mList.add(bean.bigUrl);
                }
            } else {
                mList.add(mGoodsbean.image);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return FragmentImage.newInstance(mList.get(i));
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }
    }

    /**
     * Toggles the shelf state of the goods for a host, sending the spuId rather than the goods id.
     */
    private void requestOffLine() {

        if (mGoodsbean == null) {
            showToast("商品信息有误");
            return;
        }

        // Traced: addedStatus 1 makes flag true, which the success handler reports as delisted;
        // addedStatus 0 makes flag false and reports as listed.
        final boolean flag = mGoodsbean.addedStatus != 0;

        BBCApi.getIntance().putGoodsAdd(String.valueOf(mGoodsbean.spuId), flag)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if (flag) {
                            showToast("下架成功");
                        } else {
                            showToast("上架成功");
                        }
                        // The screen closes only on success; on error it stays open with a toast
                        // so the host can press again.
                        finish();
                    }
                });

    }

    /**
     * Checks shelf state before stock, so delisted goods with zero stock show the delisted message
     * only. For example, addedStatus 1 with stock 0 fails with the out-of-stock message, and stock
     * 1 passes.
     */
    public boolean checkStock(GoodsBean goodsBean) {
        if (goodsBean.addedStatus == 0) {
            showToast("该产品已下架");
            return false;
        }
        if (goodsBean.stock <= 0) {
            showToast("库存不足");
            return false;
        }
        return true;
    }

    /**
     * Creates an order for the store's mobile and the preferred price, then offers payment methods
     * in a popup; nothing is paid here.
     */
    private void requestPay() {
        if (mGoodsbean == null) {
            showToast("商品信息有误");
            return;
        }
        if (!checkStock(mGoodsbean)) {
            return;
        }
        // The price goes out as a string built by concatenation, and the third argument is an
        // empty string.
        BBCApi.getIntance().postPayCost(mGoodsbean.storeInfo.mobile, mGoodsbean.preferPrice + "", "")
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(final OrderDetailBean obj) {
                        if (obj == null) {
                            showToast("生成订单失败");
                            return;
                        }

                        // The order is kept in a field because the payment-method listener reads
                        // it after the popup's button is pressed.
                        orderBean = obj;
                        // observeOn already delivers this callback on the main thread, where
                        // runOnUiThread runs the block straight away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuWindow = new SelectPicPopupWindow(ProductDialogActivity.this, itemsOnClick, 6, orderBean);
                                menuWindow.showAtLocation((View) findViewById(R.id.sc), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                // Dims the whole window to half opacity while the popup is open;
                                // poponDismissListener sets it back to full opacity.
                                params.alpha = 0.5f;
                                getWindow().setAttributes(params);
                                menuWindow.setOnDismissListener(new poponDismissListener());
                            }
                        });

                        LogUtils.e("++++++++++++++++++++++5+++++++++++++++++");
                    }
                });
    }

    /**
     * Set by requestPay before the popup can be shown, and read by itemsOnClick for the payment
     * call.
     */
    OrderDetailBean orderBean;
    private SelectPicPopupWindow menuWindow;
    /**
     * Handles the payment-method buttons of the popup; every path dismisses the popup first, and
     * each path that starts a payment then closes this screen.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each branch passes the payment screen's class name, the stored order, and the order
            // price formatted as RMB to PayUtil.doPay.
            menuWindow.dismiss();
            switch (v.getId()) {

                case R.id.btn_scan:   //扫码
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", ProductDialogActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUQIAN);
                    finish();
                    break;
                case R.id.btn_card:
                    // A stored salesman flag of "1" means card payment starts directly.
                    // getSalesMan writes this flag from the response's success value, so an
                    // earlier value stays in place until that request returns.
                    if(CBAPIHelper.getHaveSalesMan(ProductDialogActivity.this).equals("1")) {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", ProductDialogActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUQIAN);
                    } else if("2".equals(CBAPIHelper.getAuthFlag(ProductDialogActivity.this)) || "3".equals(CBAPIHelper.getAuthFlag(ProductDialogActivity.this)) || "D".equals(CBAPIHelper.getAuthFlag(ProductDialogActivity.this))) {
                        showDialogBandSn();
                        // Returns before finish(), so the screen stays open behind the dialog.
                        return;
                    } else {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", ProductDialogActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUQIAN);
                    }
                    finish();
                    break;
                case R.id.btn_NFC:
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", ProductDialogActivity.this, orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUQIAN);
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds a cancelable two-button prompt from the shared cancel/ok layout, replacing its texts.
     */
    private void showDialogBandSn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDialogActivity.this);
        View view = View.inflate(ProductDialogActivity.this,R.layout.cancle_ok_dialog,null);
        builder.setView(view);
        builder.setCancelable(true);

        final AlertDialog dialog  = builder.create();
        TextView cancle = (TextView) view.findViewById(R.id.text_cancel);
        TextView ok = (TextView) view.findViewById(R.id.text_ok);
        ok.setText("修改价格");
        cancle.setText("暂不更新");
        TextView content = (TextView) view.findViewById(R.id.text_content);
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
                // The ok button opens the manual SN input page and closes the dialog, while this
                // screen stays in place.
                startActivity(CommonActivity.getLaunchIntent(ProductDialogActivity.this, CommonActivity.TYPE_MANUAL_INPUT_SN));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the salesman for the logged-in customer's mobile and caches the result through
     * CBAPIHelper for the card-payment branch.
     */
    private void getSalesMan() {
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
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
                    public void onNext(com.rennemex.dianshua.api.backend.bean.BaseBean<SalesManBean> obj) {

                        LogUtils.e("ProductDialogActivity==推荐人:    " + obj.success);
                        // The success value is stored as text whatever it is, for example "1" or
                        // "0", and the card branch compares it to "1".
                        CBAPIHelper.setHaveSalesMan(ProductDialogActivity.this,obj.success + "");
                        // Name and phone are written only on success; otherwise previously stored
                        // values are left as they are.
                        if (obj.success == 1) {
                            LogUtils.e("ProductDialogActivity==推荐人:" + obj.result.getSalesMan() + "    " + obj.success);
                            CBAPIHelper.setSalesMan(ProductDialogActivity.this, obj.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(ProductDialogActivity.this, obj.result.getSalesManPhone());
                        }
                    }
                });
    }

    /**
     * Undoes the window dimming from requestPay when the payment popup closes by any means.
     */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Adds one unit of the goods to the cart after the same null and stock checks the payment flow
     * uses.
     */
    public void requestAddToCart() {
        if(mGoodsbean==null){
            showToast("商品信息有误");
            return;
        }
        if (!checkStock(mGoodsbean)) {
            return;
        }
        // Sends the goods id (not the spuId) with a fixed quantity of "1".
        BBCApi.getIntance().postCartGoods(mGoodsbean.id + "", "1")
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike requestOffLine, a network failure here also closes the screen.
                        showToast("网络异常，请稍后重试");
                        finish();
                    }

                    @Override
                    public void onNext(BaseBean mMsgInfoBean) {
                        // Both dialog buttons close this screen; the positive one first opens the
                        // shopping cart.
                        new AlertDialog.Builder(ProductDialogActivity.this).setMessage("恭喜你，添加购物车成功").setPositiveButton("去购物车",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    startActivity(CommonActivity.getLaunchIntent(ProductDialogActivity.this, CommonActivity.TYPE_SHOPPING_CAR));
                                    finish();
                                }).setNegativeButton("继续聊", (dialog, which) -> finish()).create().show();
                        // The toast is shown at the same time as the dialog, not after a choice is
                        // made.
                        showToast(R.string.pro_added);

                    }
                });

    }
}
