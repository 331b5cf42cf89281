/*
 * Shows one store's header and a paged, searchable grid of its goods, and lets the user share the
 * store or join its group chat. initBindView reads the store id from the launching intent, wires
 * the views, then starts the store-detail request and the first goods-page request. Each request
 * is an Rx chain that runs on the io scheduler, delivers on the main thread and is unsubscribed at
 * DESTROY. The paging state (currentPage, name, totalList, mListGeneration) is shared by the
 * search box, the pull-to-refresh callbacks and requestGoodsInfos. Joining chat may first fetch a
 * group id, then runs the blacklist check in addDiscuss, then addAtte, which opens the group chat.
 */
package com.rennemex.dianshua.activity.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.backend.bean.GroupIdBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.RxBus;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.shared.ShareHelper;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.ActivityEvent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.ControlUtils;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshGridView;
import com.alreza.lib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is itself the grid's item-click and pull-to-refresh listener, so the callbacks
 * below are the ones registered in initBindView.
 */
public class ShopDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * The store id travels under the "type_store_id" extra, which initBindView reads back; an id
     * below 1 makes the screen close at once.
     */
    public static void jumpActivity(Context context, long storeId) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("type_store_id", storeId);
        context.startActivity(intent);
    }

    private EditText mEdittext;
    private ImageView iv_share;
    private AndAdapter<GoodsBean> mAdapter;

    private PullToRefreshGridView mGridView;

    private CircleImageView mShopDetailCIV;
    private TextView mShopDetailTitleTV;
    private TextView mShopDetailAddr1;
    private TextView mShopDetailAddr2;

    /**
     * Filled only from the launching intent; every store, goods and follow request uses it.
     */
    private long mStoreId;
    /**
     * Stays null until the store-detail response arrives, and stays null if that request fails;
     * the share and chat clicks do nothing while it is null.
     */
    private StoreBean mStoreBean;
    /**
     * Zero-based page index sent to postGoodsInfos. It is reset to 0 by a new search or a
     * pull-down, raised by pull-up, and lowered again by one when a page load fails.
     */
    private int currentPage = 0;
    /**
     * Holds every page of the current list; after each page arrives the adapter is given this
     * whole list rather than just the new page.
     */
    private List<GoodsBean> totalList = new ArrayList<>();


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    public void initBindView() {
        if (getIntent() != null) {
            // A missing extra yields the default 0, which the check below rejects.
            mStoreId = getIntent().getLongExtra("type_store_id", 0l);
        }
        if (mStoreId < 1) {
            showToast("storeId is null");
            finish();
            return;
        }

        mEdittext = et(R.id.action_search_et);
        initEidt();

        findViewById(R.id.action_cancle_tv).setVisibility(View.GONE);
        iv_share = (ImageView) findViewById(R.id.action_share_iv);
        iv_share.setImageResource(R.drawable.icon_share);
        iv_share.setOnClickListener(this);

        mGridView = (PullToRefreshGridView) findViewById(R.id.shop_detail_gv);
        // BOTH lets pull-down reload from page 0 and pull-up fetch the next page.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.setOnRefreshListener(this);

        mShopDetailCIV = (CircleImageView) findViewById(R.id.shop_detail_civ);
        mShopDetailTitleTV = tv(R.id.shop_detail_title_tv);
        mShopDetailAddr1 = tv(R.id.shop_detail_add1_tv);
        mShopDetailAddr2 = tv(R.id.shop_detail_add2_tv);

        mAdapter = new AndAdapter<GoodsBean>(this, R.layout.item_shop_detail) {
            @Override
            protected void update(GoodsBean bean, View view, int position) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Makes each cell image a square half the screen wide, minus 30dp of margins. For
                // example, a 1080px-wide screen at density 3 gives 30dp = 90px, so each side is
                // (1080 - 90) / 2 = 495px.
                params.height = params.width =
                        (UIUtils.getWidth(ShopDetailActivity.this) - UIUtils.dip2Px(ShopDetailActivity.this, 10 + 10 + 10)) / 2;

                findImage(view, R.id.item_shop_detail_iv)
                        .setLayoutParams(params);

                MyApplication.imageProductImg(bean.image, findImage(view, R.id.item_shop_detail_iv), "!app.330");

                findText(view, R.id.item_shop_detail_title_tv).setText(bean.name);
                findText(view, R.id.item_shop_detail_price_tv).setText(MoneyEncoder.getRMBStyle2(bean.preferPrice));
            }
        };
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        findViewById(R.id.shop_detail_enter_chat_ll).setOnClickListener(this);

        // The two requests are independent, so the goods grid does not wait for the store header.
        requestStoreDetails();
        requestGoodsInfos();
        String[] permissionlist = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
                "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP",
                "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS"};
        ActivityCompat.requestPermissions(this, permissionlist, 100);
    }

    private void initEidt() {
        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a fresh list: page 0, a new generation so that pages still in
                // flight are dropped, and an emptied grid. The new keyword is only sent when the
                // search key is pressed.
                currentPage = 0;
                mListGeneration++;
                totalList.clear();
                mAdapter.clear();
                name = s.toString();
            }
        });
        mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了搜索之后关闭软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ControlUtils.hideInputMethod(ShopDetailActivity.this);
                    // Loads page 0 for the current keyword, because afterTextChanged has already
                    // reset the page and cleared the list.
                    requestGoodsInfos();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared ShareHelper instance obtained in the share click.
        ShareHelper.destroyInstance();
        dismissProgress();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_share_iv:
                // Stays null when the store has no mobile number, so the share then goes out
                // without an image.
                UMImage image = null;
                if (mStoreBean != null) {
                    if (!TextUtils.isEmpty(mStoreBean.mobile)) {
                        image = new UMImage(this, MD5Util.getMD5Url(mStoreBean.mobile));
                        Log.i(image.toString());
                    }
                    // Sharing only happens once the store details have loaded, since the title and
                    // image come from mStoreBean.
                    helper = ShareHelper.getInstance(this);
                    helper.share("我在点刷发现了一个不错的店铺，赶快来看看吧", mStoreBean.storeName, "http://store.example/mobile/thirdStoreIndex.htm?storeId=" + mStoreId, image);
                }
                break;
            case R.id.shop_detail_enter_chat_ll://进入群聊
                // A store that already has a positive groupId goes straight to the blacklist
                // check. Otherwise the group id is first fetched from the store's mobile number
                // and name.
                if (mStoreBean != null && mStoreBean.groupId > 0) {
                    addDiscuss(mStoreBean.groupId);
                } else if (mStoreBean != null) {
                    BBCApi.getIntance().postGetGroupId(mStoreBean.mobile,mStoreBean.storeName)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<BaseBean<GroupIdBean>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showToast("此商店信息有误，不能加入");
                                }

                                @Override
                                public void onNext(BaseBean<GroupIdBean> groupIdBeanBaseBean) {
                                    // Saved in id because addAtte falls back to it when the
                                    // store's own groupId is not positive.
                                    id = groupIdBeanBaseBean.result.getGroupId();
                                    addDiscuss(id);
                                }
                            });
                }
                break;
        }
    }

    private void addDiscuss(long groupId) {
        // Without an IM user id no request is made, and the click has no visible effect.
        final String imUid = CBAPIHelper.getImUserBean().imUid;
        if (!TextUtils.isEmpty(imUid)) {
            BackendApi.getIntance().getTribeValidationBalckList(groupId + "", imUid)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("检查是否黑名单失败：" + e.getMessage());
                        }

                        @Override
                        public void onNext(BaseBean stringBaseBean) {
                            if (stringBaseBean != null) {
                                // A success value of 0 means the user is blocked from the group,
                                // so an explanatory dialog is shown and nothing is joined.
                                if (stringBaseBean.success == 0) {
                                    //您被移入黑名单
                                    //显示对话框，不再加入
                                    View dialogView = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.custom_dialog, null);
                                    TextView tvDialogContent = (TextView) dialogView.findViewById(R.id.custom_dialog_text);
                                    tvDialogContent.setText("你无法进入该聊天群");
                                    TextView tvConfirm = (TextView) dialogView.findViewById(R.id.custom_dialog_btn);
                                    tvConfirm.setText("我知道了");

                                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog = new AlertDialog.Builder(ShopDetailActivity.this).setView(dialogView).create();
                                    dialog.show();
                                } else {
                                    // Both branches follow the store; the join only needs some
                                    // positive group id, either the store's own or one fetched
                                    // into id.
                                    if (mStoreBean != null && mStoreBean.groupId > 0) {
                                        addAtte();
                                    }else if(mStoreBean != null && id > 0){
                                        addAtte();
                                    }else {
                                        showToast("加入失败");
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Kept as a field so that the confirm button's listener, created before the dialog, can
     * dismiss it.
     */
    AlertDialog dialog;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The null guard lets clicks on positions that have no item do nothing.
        GoodsBean item = mAdapter.getItem(position);
        if (item == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong("type_goods_id", item.id);
        // Opens the product detail screen, passing the goods id under "type_goods_id".
        startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_PRODUCT_DETAIL, bundle));
    }

    public void requestStoreDetails() {
        BBCApi.getIntance()
                .getStoreDetail(mStoreId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(StoreBean bean) {
                        // Assigned before the null check, so a null response also leaves
                        // mStoreBean null.
                        mStoreBean = bean;
                        if (bean == null) return;
                        // The avatar URL is built from the store's mobile number, the same way the
                        // share image is built.
                        ImageUtil.loadHeadImg(ShopDetailActivity.this, MD5Util.getMD5Url(mStoreBean.mobile), mShopDetailCIV);
                        mShopDetailTitleTV.setText(bean.storeName);
                        mShopDetailAddr1.setText(bean.companyAddress);

                    }
                });
    }

    /**
     * Group id fetched when the store had no positive groupId; 0 until such a fetch succeeds.
     */
    private long id;

    /**
     * Search keyword sent with every goods page; it is empty until the user types.
     */
    private String name = "";

    /**
     * Bumped whenever the list is reset, so responses for an earlier list are ignored.
     */
    private int mListGeneration;

    public void requestGoodsInfos() {
        // Captures the list generation at request time, so the callbacks can tell whether the list
        // was reset while this page was loading.
        final int generation = mListGeneration;
        BBCApi.getIntance()
                .postGoodsInfos(mStoreId, currentPage, name)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<GoodsBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the refresh spinner even on failure, so the grid can be pulled
                        // again.
                        mGridView.onRefreshComplete();
                        // Undoes the pull-up increment so that the next pull retries the same
                        // page. For example, if loading page 2 fails, currentPage goes back to 1.
                        // After a reset the generation no longer matches, so the new list's page 0
                        // is left untouched.
                        if (generation == mListGeneration && currentPage > 0) {
                            currentPage--;
                        }
                    }

                    @Override
                    public void onNext(ListEntity<GoodsBean> bean) {
                        // The spinner is stopped before the guards, so responses that get dropped
                        // still end the refresh.
                        mGridView.onRefreshComplete();
                        if (bean == null) return;
                        // Drops pages that belong to a list which has been reset since the request
                        // was sent, so old results never mix into a new search.
                        if (generation != mListGeneration) return;
                        if (bean.data == null) return;

                        // Pages are appended in arrival order; a page with null data adds nothing
                        // and leaves the current page index as it was.
                        totalList.addAll(bean.data);

                        mAdapter.setAll(totalList);

                        mGridView.onRefreshComplete();

                    }
                });
    }

    private void addAtte() {
        BBCApi.getIntance()
                .postCollectionAddAtte(mStoreId)
                .compose(this.<com.rennemex.dianshua.api.entity.bean.BaseBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<com.rennemex.dianshua.api.entity.bean.BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.toString());
                        dismissProgress();
                        showToast("关注店铺失败");
                    }

                    @Override
                    public void onNext(com.rennemex.dianshua.api.entity.bean.BaseBean value) {
                        if (value != null) {
                            // Tells listeners on the "rxbus_refresh_home" channel to refresh,
                            // since the followed stores have changed.
                            RxBus.getInstance().post("rxbus_refresh_home", "refresh home");
                            //加入聊天
                            if (mStoreBean.groupId > 0) {
                                CBIMHelper.getInstance().jumpChatting2Tribe(ShopDetailActivity.this, mStoreBean.groupId);
                            } else {
                                CBIMHelper.getInstance().jumpChatting2Tribe(ShopDetailActivity.this, id);
                            }
                        }
                        // Runs whether or not a value arrived, so a progress dialog shown
                        // elsewhere is always closed.
                        dismissProgress();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Starts a new generation for page 0 and empties the grid before reloading with the
        // current keyword.
        currentPage = 0;
        mListGeneration++;
        totalList.clear();
        mAdapter.clear();
        requestGoodsInfos();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Raised before the request; onError lowers it again if this page fails.
        currentPage++;
        requestGoodsInfos();
    }

    /**
     * Set on the first share click; onDestroy releases the shared instance through
     * ShareHelper.destroyInstance.
     */
    private ShareHelper helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of screens opened by the share SDK back to UMShareAPI, so it can finish
        // the share flow it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
