/*
 * Paged list fragment built on a SwipeRefreshLayout and a RecyclerView, loading pages of 20
 * through the subclass's onRequestOnline. Refresh, load-more and completion are all sent as
 * messages to a main-looper handler. The handler resets the page index on refresh and lets a
 * load-more through only when more data is expected, none is already loading and no refresh is
 * running. The subclass reports results through onRefreshComplete, which fills the adapter, works
 * out whether another page exists and toggles the empty view.
 */
package com.rennemex.dianshua.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennemex.dianshua.R;
import com.alreza.lib.base.AndRecycleAdapter;
import com.alreza.lib.utils.UIUtils;

import java.util.List;

public abstract class RecyclerFragment<T> extends BaseFragment {
    public static final int INIT_PAGE_INDEX = 0;
    private final int FLAG_REFRESHING = 0x01;
    private final int FLAG_REFRESHED = 0x02;
    private final int FLAG_MORE = 0x03;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected RelativeLayout mFloatLayoutRL;
    protected AndRecycleAdapter<T> mAdapter;
    protected LinearLayout emptyLayout;
    protected int mPageIndex = INIT_PAGE_INDEX;
    protected boolean isMore = false;
    private boolean mLoadingMore = false;
    /**
     * FLAG_MORE sets mLoadingMore and FLAG_REFRESHED clears it, so only one load-more request is
     * in flight until the subclass calls onRefreshComplete.
     */
    private Handler mMainHander  = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FLAG_REFRESHING:
                    mSwipeRefreshLayout.setRefreshing(true);
                    // Page index 0 makes onRefreshComplete replace the adapter data instead of
                    // appending to it.
                    mPageIndex = 0;
                    refreshingPullDown();
                    onRequestOnline(mPageIndex, 20);
                    break;
                case FLAG_REFRESHED:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mLoadingMore = false;
                    break;
                case FLAG_MORE:
                    if (canLoadMore() && isHaveMore() && !mLoadingMore && !mSwipeRefreshLayout.isRefreshing()){
                        mLoadingMore = true;
                        refreshingMore();
                        onRequestOnline(mPageIndex, 20);
                    }
                    break;
            }
        }
    };

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fg_recycler_swipe);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fg_recycler_recycler);
        mFloatLayoutRL = (RelativeLayout) rootView.findViewById(R.id.fg_recycler_float_rl);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.fg_recycler_empty_layout);

        mAdapter = getAndRecycleAdapter();

        mSwipeRefreshLayout.setProgressViewOffset(false, 0, UIUtils.dip2Px(getAndActivity(), 24));//设置刷新式样  下拉刷新

        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_cb_theme_red);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMainHander.sendEmptyMessage(FLAG_REFRESHING);
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getAndActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //0-stop 1-ing 2-fling
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first item is fully visible, so the
                // swipe gesture starts a refresh only at the top of the list.
                mSwipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);

                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // The last fully visible position is compared with the data count itself, not
                // count minus one, so this fires for example at position 20 with 20 data rows;
                // FLAG_MORE then applies its own checks.
                if (canLoadMore() && lastVisibleItem >= mAdapter.getDataCount()) {
                    //页面滚动到底部，从网络获取数据
                    mMainHander.sendEmptyMessage(FLAG_MORE);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        if (isInitNeedLoad()) {
            // The first load takes the same handler path as a user refresh, so it shows the
            // spinner and resets the page index.
            mMainHander.sendEmptyMessage(FLAG_REFRESHING);
        }

        initRefreshList();
    }

    /**
     * 用于设置是否开启是否需要在初始化时就载入数据
     */
    protected boolean isInitNeedLoad() {
        return false;
    }

    /**
     * 下拉刷新时、请求数据前调用
     */
    public abstract void refreshingPullDown();

    /**
     * 加载更多时、请求数据前调用
     */
    public abstract void refreshingMore();

    public abstract void onRequestOnline(int pageIndex, int pageCount);

    public abstract void initRefreshList();

    protected void onRefreshComplete() {
        mMainHander.sendEmptyMessage(FLAG_REFRESHED);
    }

    protected void onRefreshComplete(List<T> data) {
        // The completion message is queued before the data is applied and runs later on the main
        // looper, clearing the spinner and the loading flag.
        mMainHander.sendEmptyMessage(FLAG_REFRESHED);

        if (mPageIndex == INIT_PAGE_INDEX) {
            mAdapter.setData(data);
        } else {
            mAdapter.addData(data);
        }

        if (canLoadMore()){
            // More pages are expected only while every page so far came back full: after page 0
            // returns 20 rows, 20 == (0+1)*20 sets isMore; if page 1 then adds 15, 35 != 40 clears
            // it.
            isMore = mAdapter.getDataCount() == (mPageIndex + 1) * 20;
        }

        // An empty adapter shows the empty view and keeps the index; otherwise the index moves on
        // to the next page.
        if (mAdapter.getDataCount() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPageIndex++;
            emptyLayout.setVisibility(View.GONE);
        }
    }

    protected boolean canLoadMore() {
        return true;
    }

    protected boolean isHaveMore() {
        return isMore;
    }

    /**
     * Estimates the vertical scroll offset by assuming every item has the first visible item's
     * height: position 3, height 100 px and top -40 give 3*100+40 = 340.
     */
    public int getRVScollYDistance() {
        LinearLayoutManager m = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int position = m.findFirstVisibleItemPosition();
        View firstVisiableChildView = m.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    public RelativeLayout getFloatLayoutRL() {
        return mFloatLayoutRL;
    }

    public abstract AndRecycleAdapter<T> getAndRecycleAdapter();

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_recycler;
    }

}
