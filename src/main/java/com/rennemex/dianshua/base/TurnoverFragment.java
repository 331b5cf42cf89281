/*
 * Base for paged pull-to-refresh lists backed by a TurnoverAdapter. bindView finds the views and
 * enables both pull directions. It then lets the subclass set up the list and supply the adapter,
 * and loads the first page only if the subclass asks for it. A pull down resets the page to 0
 * before the subclass's request runs, while a pull up requests the current page as it is. The
 * subclass ends each request by calling onRefreshComplete. The list it passes replaces the
 * adapter's rows on page 0 and is appended on any later page, and then the page number advances.
 */
package com.rennemex.dianshua.base;

import android.view.View;
import android.widget.RelativeLayout;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.TurnoverAdapter;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshListView;

import java.util.List;

/**
 * Paged pull-to-refresh turnover list: the same as ListFragment, 20 items per page, but backed by
 * a TurnoverAdapter. mPageIndex is the next page to request.
 */
public abstract class TurnoverFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    public static final int INIT_PAGE_INDEX = 0;
    protected PullToRefreshListView mListView;
    protected RelativeLayout mFloatLayoutRL;
    protected TurnoverAdapter<T> mAdapter;
    protected int mPageIndex = INIT_PAGE_INDEX;

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_list;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.fg_list);
        mFloatLayoutRL = (RelativeLayout) rootView.findViewById(R.id.fg_list_float_rl);

        // BOTH lets the user pull down and pull up, and these route to onPullDownToRefresh and
        // onPullUpToRefresh through the listener set next.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(this);

        initRefreshList();

        mAdapter = getAdapter();

        mListView.setAdapter(mAdapter);

        // isInitNeedLoad is false by default, so nothing loads until the user pulls unless a
        // subclass overrides it.
        if (isInitNeedLoad()) {
            onRequestOnline(mPageIndex, 20);
        }
    }

    protected boolean isInitNeedLoad() {
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mPageIndex = INIT_PAGE_INDEX;
        initPullDownData();
        onRequestOnline(mPageIndex, 20);
    }

    /**
     * 下拉刷新时、请求数据前调用
     */
    public abstract void initPullDownData();

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        initPullUpData();
        onRequestOnline(mPageIndex, 20);
    }

    /**
     * Stops the refresh indicator without touching the adapter or mPageIndex, so the next pull up
     * asks for the same page again.
     */
    protected void onRefreshComplete() {
        mListView.onRefreshComplete();
    }

    protected void onRefreshComplete(List<T> data) {
        mListView.onRefreshComplete();

        if (mPageIndex == INIT_PAGE_INDEX) {
            mAdapter.setAll(data);
        } else {
            mAdapter.addAll(data);
        }

        // Checks the adapter's total count, not this page's size. Once any row is shown, every
        // completed page advances mPageIndex; with an empty adapter it stays at 0.
        if (mAdapter.getCount() != 0) {
            mPageIndex++;
        }
    }

    /**
     * 上拉加载时、请求数据前调用
     */
    public abstract void initPullUpData();

    public abstract void onRequestOnline(int pageIndex, int pageCount);

    /**
     * 用于设置 list 列表的空布局
     *
     * @return 布局资源id
     */
    protected int getListViewEmptyLayout() {
        return R.layout.view_empty_quanzi;
    }

    public abstract void initRefreshList();

    protected RelativeLayout getFloatLayoutRL() {
        return mFloatLayoutRL;
    }

    public abstract TurnoverAdapter<T> getAdapter();
}
