/*
 * Paged list fragment on a pull-to-refresh list that loads pages of 20 through the subclass's
 * onRequestOnline. Pulling down resets the page index to 0 and pulling up requests the current
 * index. The subclass reports results through onRefreshComplete, which replaces or appends adapter
 * data and advances the index.
 */
package com.rennemex.dianshua.base;

import android.view.View;
import android.widget.RelativeLayout;

import com.rennemex.dianshua.R;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.view.library.PullToRefreshBase;
import com.alreza.lib.view.library.PullToRefreshListView;

import java.util.List;

public abstract class ListFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
    public static final int INIT_PAGE_INDEX = 0;
    protected PullToRefreshListView mListView;
    protected RelativeLayout mFloatLayoutRL;
    protected AndAdapter<T> mAdapter;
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

        // BOTH enables pull-down refresh and pull-up loading, and both are routed to this fragment
        // as the listener.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(this);

        initRefreshList();

        mAdapter = getAdapter();

        mListView.setAdapter(mAdapter);

        if (isInitNeedLoad()) {
            onRequestOnline(mPageIndex, 20);
        }

    }

    protected boolean isInitNeedLoad() {
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 0 before the request makes onRefreshComplete replace the results rather
        // than append them.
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

    protected void onRefreshComplete(){
        mListView.onRefreshComplete();
    }

    /**
     * Page 0 replaces the adapter data and later pages append to it. The index advances whenever
     * the adapter holds any rows, so a first load of 20 moves it to 1, while an empty first result
     * leaves it at 0 for the next request.
     */
    protected void onRefreshComplete(List<T> data) {
        mListView.onRefreshComplete();

        if (mPageIndex == INIT_PAGE_INDEX) {
            mAdapter.setAll(data);
        } else {
            mAdapter.addAll(data);
        }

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
    protected int getListViewEmptyLayout(){
        return R.layout.view_empty_quanzi;
    }

    public abstract void initRefreshList();

    protected RelativeLayout getFloatLayoutRL() {
        return mFloatLayoutRL;
    }

    public abstract AndAdapter<T> getAdapter();
}
