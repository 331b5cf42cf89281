/*
 * Lists a store's products so the user can tick up to five and send them to a chat through a
 * static listener on CBCustomChattingOperation. A type_store_id argument picks the mode: without
 * it the user's own store is listed; with it and no own store only that other store is listed;
 * with it and an own store a floating tab bar switches between the two stores. Selections are kept
 * as adapter indexes in mSelectPositionList, which drives the checkmarks and the send label and is
 * cleared whenever the tab changes, since the list is then reloaded.
 */
package com.rennemex.dianshua.activity.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.GoodsBean;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <pre>
 * describe:商品列表
 * </pre>
 */
public class FragmentProductList extends ListFragment<GoodsBean> implements AdapterView.OnItemClickListener {

    /**
     * True only when a store id is passed and the user also has a store; this enables the floating
     * tab bar and hides the default action bar.
     */
    private boolean mIsNeedMultDisplay;
    /**
     * True only when a store id is passed and the user has no store (or no customer record), so
     * only that store's goods are listed.
     */
    private boolean mIsOnlyOther;
    /**
     * Store id from the arguments; 0 when none was given.
     */
    private long mOtherStoreId;

    // 多重状态显示判断
    public static final int MUTL_TYPE_MY = 1;
    public static final int MUTL_TYPE_OTHER = 2;
    /**
     * Active tab in the two-store mode; starts on the user's own store.
     */
    private int mIsMultType = MUTL_TYPE_MY;

    // 多选栏控件
    private TextView mMultSendTV;
    private TextView mMultLeftTV;
    private TextView mMultRightTV;

    /**
     * Adapter indexes (already corrected for headers) of ticked products, in the order they were
     * ticked, at most five.
     */
    private ArrayList<Integer> mSelectPositionList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Only a positive id switches mode; with no argument both flags stay false and the
            // user's own products are listed.
            if (getArguments().getLong("type_store_id", 0) > 0) {
                mOtherStoreId = getArguments().getLong("type_store_id", 0);

                // 有参数, 并且自己没有店铺 ID 的时候
                if (CBAPIHelper.getCustomersBean() == null || CBAPIHelper.getCustomersBean().storeId == 0) {
                    mIsOnlyOther = true;
                    mIsNeedMultDisplay = false;
                } else {
                    // 不仅仅查看对方的
                    mIsNeedMultDisplay = true;
                }
            }
        }
        // The flags are set before the base view is built, so later setup that reads them sees the
        // chosen mode.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化刷新List
     */
    @Override
    public void initRefreshList() {
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setActionTVTitle("我的商品列表");
        setActionRightTVHideIcon("发送");

        // 对方的店铺列表
        if (mIsOnlyOther) {
            setActionTVTitle("对方商品列表");
        }
        mListView.setOnItemClickListener(this);

        // The tab bar exists only in the two-store mode; in the other modes mMultSendTV and the
        // tab fields stay null.
        if (mIsNeedMultDisplay) {
            initMultChooseDisplay();
        }
        requestGoodsInfos();
    }

    public void initMultChooseDisplay() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dip2Px(getAndActivity(), 44));
        View view = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_product_list_choose, null);
        view.setLayoutParams(layoutParams);
        view.findViewById(R.id.product_list_choose_back_tv).setOnClickListener(this);
        view.findViewById(R.id.product_list_choose_send_tv).setOnClickListener(this);
        mMultSendTV = (TextView) view.findViewById(R.id.product_list_choose_send_tv);
        mMultLeftTV = (TextView) view.findViewById(R.id.product_list_choose_left_tab_tv);
        mMultRightTV = (TextView) view.findViewById(R.id.product_list_choose_right_tab_tv);
        view.findViewById(R.id.product_list_choose_left_tab_tv).setOnClickListener(this);
        view.findViewById(R.id.product_list_choose_right_tab_tv).setOnClickListener(this);

        // header 占位
        View headPlaceholder = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_product_list_choose, null);
        headPlaceholder.setVisibility(View.INVISIBLE);
        headPlaceholder.setLayoutParams(layoutParams);
        mListView.getRefreshableView().addHeaderView(headPlaceholder);

        getFloatLayoutRL().addView(view);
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
            case R.id.product_list_choose_back_tv:
                getAndActivity().finish();
                break;
            case R.id.product_list_choose_left_tab_tv:
                // Tapping the already active tab does nothing, avoiding a needless reload that
                // would also clear the selection.
                if (mIsMultType == MUTL_TYPE_MY) {
                    return;
                }
                mIsMultType = MUTL_TYPE_MY;
                switchTitleStatus();
                break;
            case R.id.product_list_choose_right_tab_tv:
                if (mIsMultType == MUTL_TYPE_OTHER) {
                    return;
                }
                mIsMultType = MUTL_TYPE_OTHER;
                switchTitleStatus();
                break;
            case R.id.product_list_choose_send_tv:
                sendMethod();
                break;
        }
    }

    /**
     * 没有多选栏时显示默认标题栏
     */
    @Override
    public boolean isDisplayDefaultActionTV() {
        // In the two-store mode the floating bar provides back and send, so the default action bar
        // is hidden.
        return !mIsNeedMultDisplay;
    }

    @Override
    public AndAdapter<GoodsBean> getAdapter() {
        return new AndAdapter<GoodsBean>(getActivity(), R.layout.item_product_list) {
            @Override
            protected void update(GoodsBean item, View convertView, int position) {
                // The checkmark is drawn from the selection list; refreshSend calls
                // notifyDataSetChanged so ticks update after each click.
                if (mSelectPositionList.contains(position)) { // 选中
                    findImage(convertView, R.id.item_product_list_gou_iv).setImageResource(R.drawable.icon_gou);
                } else {
                    findImage(convertView, R.id.item_product_list_gou_iv).setImageResource(R.drawable.un_gou);
                }
                MyApplication.imageProductImg(item.image,
                        findImage(convertView, R.id.item_product_list_iv),"!app.220");
                findText(convertView, R.id.item_product_list_title_tv).setText(item.name);
                findText(convertView, R.id.item_product_list_content_tv).setText(MoneyEncoder.getRMBStyle(item.preferPrice));
            }
        };
    }

    /**
     * Fragment所在页面,手动添加
     *
     * @return 页面名字
     */
    @Override
    public String getPageName() {
        return FragmentProductList.class.getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include headers; in the two-store mode one placeholder header exists,
        // so raw position 1 becomes adapter index 0.
        position = position - mListView.getRefreshableView().getHeaderViewsCount();
        if (mSelectPositionList.contains(position)) { // 选中的，直接删除
            // The Integer cast makes remove drop the matching value rather than the element at
            // that index.
            mSelectPositionList.remove((Integer) position);
        } else { // 没有选中的，添加
            // A sixth selection is refused with a toast; unticking is always allowed.
            if (mSelectPositionList.size() >= 5) {
                showToast(String.format("最多只能选%d件单品", 5));
                return;
            }
            mSelectPositionList.add(position);
        }
        refreshSend();
    }

    private void refreshSend() {
        if (mSelectPositionList.size() > 0) {
            // e.g. three ticked items give the label "发送(3)".
            displaySendAciton("发送(" + mSelectPositionList.size() + ")");
        } else {
            displaySendAciton("发送");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        sendMethod();
    }

    public void sendMethod() {
        if (mSelectPositionList.size() > 0) {
            // Items are gathered in the order they were ticked, looked up by adapter index.
            ArrayList goodsBeanArrayList = new ArrayList<>();
            for (Integer position : mSelectPositionList) {
                goodsBeanArrayList.add(mAdapter.getItem(position));
            }
            if (CBCustomChattingOperation.mICBSendProductListener != null) {
                CBCustomChattingOperation.mICBSendProductListener.onSendCustomProductList(goodsBeanArrayList);
            }
            // The screen closes after sending even when no listener is registered; with nothing
            // ticked nothing happens.
            getAndActivity().finish();
        }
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

    public void requestGoodsInfos() {
        // Without a customer record no store id can be resolved, so the request is skipped with an
        // error toast.
        if (CBAPIHelper.getCustomersBean() == null) {
            showToast(R.string.pro_data_error);
            return;
        }
        long myShopId = CBAPIHelper.getCustomersBean().storeId;
        long shopId;
        // Store choice: two-store mode follows the active tab; otherwise the other store in
        // only-other mode, else the user's own store.
        if (mIsNeedMultDisplay) {
            if (mIsMultType == MUTL_TYPE_OTHER) {
                shopId = mOtherStoreId;
            } else {
                shopId = myShopId;
            }
        } else {
            if (mIsOnlyOther) {
                shopId = mOtherStoreId;
            } else {
                shopId = myShopId;
            }
        }

        BBCApi.getIntance()
                .postGoodsInfos(shopId, 0, "")
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<GoodsBean>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, but the progress indicator is still dismissed.
                        LogUtils.e(e.toString());
                        dismissProgress();
                    }

                    @Override
                    public void onNext(ListEntity<GoodsBean> entity) {
                        if (entity == null) {
                            return;
                        }
                        // setAll replaces the whole list; the selection was cleared beforehand by
                        // switchTitleStatus on tab changes.
                        mAdapter.setAll(entity.data);
                        dismissProgress();
                    }
                });
    }

    private void switchTitleStatus() {
        // Stored indexes refer to the old store's list, so they are dropped before reloading.
        mSelectPositionList.clear();
        if (mIsMultType == MUTL_TYPE_MY) {
            mMultLeftTV.setTextColor(getActivity().getResources().getColor(R.color.color_cb_theme_red));
            mMultLeftTV.setBackgroundResource(R.drawable.shape_on_sale_checked);

            mMultRightTV.setTextColor(getActivity().getResources().getColor(R.color.aliwx_white));
            mMultRightTV.setBackgroundResource(R.drawable.shape_un_sale_un_check);
        } else if (mIsMultType == MUTL_TYPE_OTHER) {
            mMultLeftTV.setTextColor(getActivity().getResources().getColor(R.color.aliwx_white));
            mMultLeftTV.setBackgroundResource(R.drawable.shape_on_sale_un_check);

            mMultRightTV.setTextColor(getActivity().getResources().getColor(R.color.color_cb_theme_red));
            mMultRightTV.setBackgroundResource(R.drawable.shape_un_sale_checked);
        }
        // The adapter is emptied and the send label reset to plain "发送" before the new store's
        // goods are requested.
        showProgress();
        mAdapter.clear();
        refreshSend();
        requestGoodsInfos();
    }

    private void displaySendAciton(String text) {
        // In the two-store mode the count goes on the floating bar's send button, otherwise on the
        // action bar's right text.
        if (mIsNeedMultDisplay) {
            mMultSendTV.setText(text);
        } else {
            setActionRightTVHideIcon(text);
        }
    }
}
