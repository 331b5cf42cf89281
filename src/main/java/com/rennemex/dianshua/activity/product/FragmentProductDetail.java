/*
 * Shows one product's detail page: from a goods id in the arguments it requests the product, puts
 * the first image, name, subtitle and price in a list header, and lists the remaining images as
 * full-width square rows. A floating bottom bar offers contacting the store, opening the shop,
 * adding to cart and buying now; an invisible copy of it is added as a list footer so the last row
 * can scroll clear of the bar. The loaded product is kept in mGoodsBean, and each action that
 * needs it does nothing or shows a toast until the request has filled it. Both network calls run
 * on an IO thread, deliver on the main thread and are unsubscribed when the fragment is destroyed.
 */
package com.rennemex.dianshua.activity.product;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.common.ImagesActivity;
import com.rennemex.dianshua.activity.shopcart.Order4SingleActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.entity.bean.ImageListBean;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.shared.ShareHelper;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.FragmentEvent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <pre>
 * describe:商品详情
 * </pre>
 */
public class FragmentProductDetail extends ListFragment<ImageListBean> {
    /**
     * Read from the "type_goods_id" argument; any value below 1 closes the screen before setup
     * continues.
     */
    private long mGoodsId;
    /**
     * Null until requestGoodsDetail delivers a result; click, share and cart handlers test it
     * before use.
     */
    private GoodsBean mGoodsBean;
    /**
     * The floating action bar, kept as a field so it can be hidden when the product belongs to the
     * current user's own store.
     */
    View foot;
    /**
     * Screen width in pixels, set once in initRefreshList and used for every image row.
     */
    private int mImageWidth;
    /**
     * Always equal to mImageWidth, so each image row is a square.
     */
    private int mImageHeight;
    private ImageView mHeadIV;
    private TextView mHeadTitleTV;
    private TextView mHeadContentTV;
    private TextView mHeadPriceTV;
    /**
     * Holds the most recent add-to-cart success dialog so its button listeners can dismiss it.
     */
    AlertDialog dialog;

    /**
     * 初始化刷新List
     */
    @Override
    public void initRefreshList() {
        setActionTVTitle("商品详情");
        showActionTVRight();
        setActionRightTVIcon(R.drawable.icon_share);
        if (getArguments() != null) {
            mGoodsId = getArguments().getLong("type_goods_id");
        }
        // Covers both a missing argument (mGoodsId stays 0) and a non-positive id; returning here
        // skips all view setup.
        if (mGoodsId < 1) {
            showToast("Goods ID is null");
            getAndActivity().finish();
            return;
        }

        // 图片的宽度 = 屏幕的宽度
        mImageWidth = UIUtils.getWidth(getAndActivity());
        // Height equals width, e.g. a 1080 px wide screen gives 1080 x 1080 image rows.
        mImageHeight = mImageWidth;
        // Pull to refresh and load-more are both off; the page loads once via requestGoodsDetail.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_product_detail_head, null);


        mHeadIV = (ImageView) view.findViewById(R.id.product_detail_head_iv);
        // Clicks on the header image reach onViewClick, which opens the gallery at index 0.
        mHeadIV.setOnClickListener(this);
        mHeadTitleTV = (TextView) view.findViewById(R.id.product_detail_title_tv);
        mHeadContentTV = (TextView) view.findViewById(R.id.product_detail_content_tv);
        mHeadPriceTV = (TextView) view.findViewById(R.id.product_detail_price_tv);
        // The header must be added before the adapter is attached to the list, or older ListView
        // versions reject it.
        mListView.getRefreshableView().addHeaderView(view);

        foot = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_foot_product_detail, null);
        // The bar is fixed at 48 dp high; the same params size the placeholder footer so both
        // match exactly.
        AbsListView.LayoutParams footLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dip2Px(getAndActivity(), 48));
        foot.findViewById(R.id.foot_product_contact_tv).setOnClickListener(this);
        foot.findViewById(R.id.foot_product_shop_tv).setOnClickListener(this);
        foot.findViewById(R.id.foot_product_add_cart_tv).setOnClickListener(this);
        foot.findViewById(R.id.foot_product_im_buy_tv).setOnClickListener(this);
        getFloatLayoutRL().setGravity(Gravity.BOTTOM);
        // Added to the float layout, aligned to the bottom, so the bar stays put while the list
        // scrolls beneath it.
        getFloatLayoutRL().addView(foot, footLP);

        View footPlaceholder = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_foot_product_detail, null);
        // Invisible but still laid out, so it takes up the bar's 48 dp at the list end and the
        // last image is not hidden under the real bar.
        footPlaceholder.setVisibility(View.INVISIBLE);
        footPlaceholder.setLayoutParams(footLP);
        mListView.getRefreshableView().addFooterView(footPlaceholder);

        // White 10 dp gaps separate the stacked image rows.
        mListView.getRefreshableView().setDivider(new ColorDrawable(0xffffffff));
        mListView.getRefreshableView().setDividerHeight(UIUtils.dip2Px(getActivity(),10));

        //商品详情
        requestGoodsDetail();

        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS
        };

        // Request code 100 is passed along with the results; nothing in this file reads it.
        ActivityCompat.requestPermissions(getActivity(), permissions, 100);
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void initPullDownData() {

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void initPullUpData() {

    }

    /**
     * View点击事件
     *
     * @param v
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.product_detail_head_iv:
                // The gallery needs the full image list, so the tap is ignored until the product
                // has loaded.
                if (mGoodsBean == null || mGoodsBean.imageList == null) {
                    return;
                }
                // 设置参数
                ArrayList<String> imageUrls = new ArrayList<>();
                for (ImageListBean imageListBean : mGoodsBean.imageList) {
                    imageUrls.add(imageListBean.artworkUrl);
                }
                // Index 0 because the header shows the first image of imageList.
                ImagesActivity.jumpActivity(getAndActivity(), imageUrls, 0);
                break;
            case R.id.foot_product_contact_tv:
                if (mGoodsBean != null && mGoodsBean.storeInfo != null) {
                    // A store without a positive im value opens no chat; the value is passed as a
                    // string chat target.
                    if (mGoodsBean.storeInfo.im > 0) {
                        CBIMHelper.getInstance().jumpChatting2P2P(getAndActivity(), String.valueOf(mGoodsBean.storeInfo.im));
                    }
                }
                break;
            case R.id.foot_product_shop_tv:
                if (mGoodsBean == null) {
                    return;
                }
                ShopDetailActivity.jumpActivity(getActivity(), mGoodsBean.thirdShopId);
                break;
            case R.id.foot_product_add_cart_tv:
                // 加入到购物车
                requestAddToCart();
                break;
            case R.id.foot_product_im_buy_tv:
                // 跳转到下单界面
                if (mGoodsBean == null) {
                    showToast("商品信息有误");
                    return;
                }
                // checkStock shows its own toast when it refuses, so this just returns.
                if (!checkStock(mGoodsBean)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), Order4SingleActivity.class);
                intent.putExtra("type_goods_object", mGoodsBean);
                startActivity(intent);
                // The detail screen is closed once the order screen is started, so back does not
                // return here.
                getActivity().finish();
                break;
        }
    }

    /**
     * 加入到购物车
     */
    public void requestAddToCart() {
        // Same guard as buying: the stock check below needs the loaded bean.
        if (mGoodsBean == null) {
            showToast("商品信息有误");
            return;
        }
        if (!checkStock(mGoodsBean)) {
            return;
        }
        // The goods id is narrowed to int and sent as text with a fixed quantity of "1"; the
        // result is bound to DESTROY so no callback arrives after the fragment is gone.
        BBCApi.getIntance()
                .postCartGoods((int) mGoodsId + "", "1")
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.toString());
                        // Failure is logged and shown as a toast; no dialog is created.
                        showToast("加入购物车失败");
                    }

                    @Override
                    public void onNext(BaseBean entity) {
                        // Success reuses the close-order dialog layout with relabelled texts.
                        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_close_order, null);
                        TextView textView = (TextView) view.findViewById(R.id.close_order_text);
                        TextView cancelButton = (TextView) view.findViewById(R.id.close_order_cancel_btn);
                        TextView confirmButton = (TextView) view.findViewById(R.id.close_order_comfirm_btn);
                        textView.setText("恭喜你\n" + "成功加入购物车");
                        confirmButton.setText("继续逛");
                        // The button with the cancel id becomes "go to cart", and the confirm one
                        // "keep browsing".
                        cancelButton.setText("去购物车");
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // 打开购物车页面
                                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOPPING_CAR));
                                // Going to the cart also closes the detail screen.
                                getAndActivity().finish();
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // A fresh dialog is built on each success and replaces the field, so the
                        // listeners above dismiss whichever dialog is current when they fire.
                        dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * 右侧分享
     */
    @Override
    public void onClickActionRight() {
        // Sharing needs the product name and id, so it waits for the detail request.
        if (mGoodsBean == null) {
            return;
        }
        UMImage thumb = null;
        // With an empty image string the share goes out with a null thumbnail.
        if (!TextUtils.isEmpty(mGoodsBean.image)) {
            thumb = new UMImage(getActivity(),mGoodsBean.image);
            Log.i(thumb.toString());
        }
        // The product link is built from mGoodsBean.id.
        ShareHelper.getInstance(getActivity()).share("我在点刷发现了一个不错的商品，赶快来看看吧",mGoodsBean.name,"http://shop.example/mobile/item/" +mGoodsBean.id +".html",thumb);
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public AndAdapter<ImageListBean> getAdapter() {
        // Rows show imageList entries 1 onward; entry 0 is in the header.
        return new AndAdapter<ImageListBean>(getActivity(), R.layout.item_product_detail) {
            @Override
            protected void update(final ImageListBean item, View convertView, final int position) {
                ImageView itemIV = findImage(convertView, R.id.item_product_detail_iv);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every row uses the precomputed square size regardless of the image's own
                // proportions, and CENTER_CROP fills it without distortion.
                layoutParams.width = mImageWidth;
                layoutParams.height = mImageHeight;
                itemIV.setLayoutParams(layoutParams);
                itemIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MyApplication.imageProductImg(item.artworkUrl, itemIV, "!app.800");
                // 注册图片的点击回调
                clicked(position, R.id.item_product_detail_iv, convertView);

            }

            /**
             * 图片点击事件
             *
             * @param which
             */
            @Override
            protected void onClick(int which, View v) {
                super.onClick(which, v);
                if (mGoodsBean == null || mGoodsBean.imageList == null) {
                    return;
                }
                // 设置参数
                ArrayList<String> imageUrls = new ArrayList<>();
                for (ImageListBean imageListBean : mGoodsBean.imageList) {
                    imageUrls.add(imageListBean.artworkUrl);
                }
                // Row positions start at imageList index 1, so which + 1 maps back: tapping row 0
                // opens the gallery at image 1.
                ImagesActivity.jumpActivity(getAndActivity(), imageUrls, which + 1);
            }
        };
    }

    /**
     * 请求在线数据接口(没有可不必实现)
     *
     * @param page     第几页
     * @param pageSize 每页的个数
     */
    @Override
    public void onRequestOnline(int page, int pageSize) {

    }

    /**
     * Fragment所在页面,手动添加
     *
     * @return 页面名字
     */
    @Override
    public String getPageName() {
        return FragmentProductDetail.class.getSimpleName();
    }

    /**
     * 根据返回值, 判断是否能购买.
     *
     * @return true: 可以购买.  false: 不能购买.
     */
    public boolean checkStock(GoodsBean item) {
        // 判断是否有库存
        if (item.addedStatus == 0) {
            showToast("该产品已下架");
            return false;
        } else if (item.stock <= 0) {
            showToast("库存不足");
            return false;
        }
        return true;
    }

    private void requestGoodsDetail() {
        BBCApi.getIntance()
                .getGoodsDetail(mGoodsId)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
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
                    }

                    @Override
                    public void onNext(GoodsBean entity) {
                        // A null result leaves mGoodsBean unset, so every action stays disabled.
                        if (entity == null) {
                            return;
                        }
                        mGoodsBean = entity;
                        // 封面图
                        if (mGoodsBean.imageList != null && mGoodsBean.imageList.size() > 0) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The header image is also sized square at screen width, matching the
                            // rows below it.
                            layoutParams.width = UIUtils.getWidth(getActivity());
                            layoutParams.height = layoutParams.width;
                            mHeadIV.setLayoutParams(layoutParams);
                            MyApplication.imageProductImg(entity.imageList.get(0).artworkUrl, mHeadIV, "!app.800");

                            // With a single image the adapter is left empty and only the header
                            // shows; otherwise e.g. 4 images give the header image 0 and rows for
                            // images 1 to 3.
                            if (mGoodsBean.imageList.size() > 1) {
                                List<ImageListBean> rest = mGoodsBean.imageList.subList(1, mGoodsBean.imageList.size());
                                mAdapter.setAll(rest);
                            }
                        }

                        mHeadTitleTV.setText(entity.name);
                        mHeadContentTV.setText(entity.subtitle);
                        mHeadPriceTV.setText(MoneyEncoder.getRMBStyle2(entity.preferPrice));
                        if (mGoodsBean.storeInfo != null) {
                            // Compares the product's store with the logged-in customer's store; a
                            // match hides the whole action bar, so nothing can be bought from
                            // one's own store.
                            if (mGoodsBean.storeInfo.storeId == CBAPIHelper.getCustomersBean().storeId) { // 自己只能查看，不能进行操作
                                foot.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library so its share flows receive their callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
