/*
 * Home tab: a RecyclerFragment list of stores, with an auto-advancing ad banner as its header and
 * a floating toolbar that fades in while scrolling. getAndRecycleAdapter builds the banner view,
 * pager and adapter, and requestAdvAds later relies on them. initRefreshList adds the toolbar,
 * divider and listeners, requests the ads, and subscribes to the "rxbus_refresh_home" bus event.
 * onRequestOnline loads a page of collected stores and passes it to onRefreshComplete. A bus event
 * sets mIsRefreshHome and calls onResume, which reloads from page 0. onDestroy removes the scroll
 * listener, unregisters from the bus and clears the pager reference, which also ends the banner
 * loop.
 */
package com.rennemex.dianshua.activity.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.QuanziRAdapter;
import com.rennemex.dianshua.activity.common.FragmentImage;
import com.rennemex.dianshua.activity.product.ShopSearchActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.AdvAdsBean;
import com.rennemex.dianshua.api.backend.bean.AdvAdsInfo;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.base.RecyclerFragment;
import com.rennemex.dianshua.base.RxBus;
import com.rennemex.dianshua.view.RecycleViewDivider;
import com.trello.rxlifecycle.FragmentEvent;
import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.lib.base.AndRecycleAdapter;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentHome extends RecyclerFragment<StoreBean> {

    /**
     * Request code for the search screen; onActivityResult reloads when it sees this code.
     */
    private final int FLAG_REQUEST_SEARCH = 2;
    private ViewPager mHeadViewPager;
    private CirclePageIndicator mHeadPageIndicator;
    private MyHeadAdapter mHeadAdapter;
    /**
     * A counter that only grows; taking it modulo the ad count turns it into the next banner page.
     */
    private int mAdIndex = 0;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private Observable<String> mRefreshOb;
    /**
     * Starts empty so the banner adapter reports zero pages until ads arrive; each successful
     * response replaces the whole list.
     */
    private List<AdvAdsInfo> advAdsInfoList = new ArrayList<>();
    /**
     * Set by the refresh bus event and cleared by the next onResume, so each event causes one
     * reload.
     */
    private boolean mIsRefreshHome = false;

    @Override
    public AndRecycleAdapter<StoreBean> getAndRecycleAdapter() {
        //加入banner
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_quanzi_head, null);
        mHeadViewPager = (ViewPager) headView.findViewById(R.id.view_head_vp);
        mHeadPageIndicator = (CirclePageIndicator) headView.findViewById(R.id.view_head_indicator);
        mHeadAdapter = new MyHeadAdapter(getChildFragmentManager());
        // Keeps two banner pages alive on each side of the current one, so the auto-advance does
        // not rebuild fragments.
        mHeadViewPager.setOffscreenPageLimit(2);
        return new QuanziRAdapter(getAndActivity(), headView, null);
    }


    @Override
    public void initRefreshList() {
        //加入Toolbar
        View toolbar = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_action_home_head, null);
        toolbar.findViewById(R.id.view_head_search_ll).setOnClickListener(this);
        toolbar.findViewById(R.id.view_head_scan_iv).setOnClickListener(this);
        // The divider is 10dp tall.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, UIUtils.dip2Px(getActivity(), 10), getActivity().getResources().getColor(R.color.aliwx_common_bg_white_color)));
        final View layout = toolbar.findViewById(R.id.view_head_layout);
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // fade the toolbar in as the list scrolls down
                float a = Math.min(Math.abs(getRVScollYDistance() / 2), 255) / 255f;
                layout.setAlpha(a);
            }
        };
        // Starts fully transparent, so the toolbar is invisible while the list sits at the top.
        layout.setAlpha(0);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setOnKeyListener(backlistener);
        // Adds the toolbar as an overlay, 64dp tall and full width.
        mFloatLayoutRL.addView(toolbar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                UIUtils.dip2Px(getAndActivity(), 64)));

        requestAdvAds();

        // The returned Observable is kept in a field so onDestroy can pass the same instance to
        // unregister.
        mRefreshOb = RxBus.getInstance().register("rxbus_refresh_home", String.class);
        // Bound to the DESTROY event, so an event cannot reach a destroyed fragment.
        mRefreshOb.compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String tag) {
                        mIsRefreshHome = true;
                        // Calls onResume directly so the reload goes through the same flag check
                        // as a real resume.
                        onResume();
                    }
                });

    }

    /**
     * Asks the backend for ads using the signed-in customer's mobile number.
     */
    public void requestAdvAds() {
        BackendApi.getIntance().getAdvAds(CBAPIHelper.getCustomersBean().mobile).
                compose(this.<BaseBean<AdvAdsBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<BaseBean<AdvAdsBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.getMessage());
                        showToast("图片加载失败");
                    }

                    @Override
                    public void onNext(BaseBean<AdvAdsBean> advAdsBean) {
                        // Only a response with success equal to 1 updates the banner; anything
                        // else leaves it as it was.
                        if (advAdsBean != null && advAdsBean.success == 1) {
                            advAdsInfoList = advAdsBean.result.list;
                            // The adapter is attached only after the list is filled, so getItem
                            // never reads ads that are missing.
                            mHeadViewPager.setAdapter(mHeadAdapter);
                            mHeadPageIndicator.setViewPager(mHeadViewPager);
                            try {
                                // auto-advance the banner every 3 seconds
                                mHeadViewPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mHeadViewPager != null && advAdsInfoList.size() > 0) {
                                            mHeadViewPager.setCurrentItem(mAdIndex++ % advAdsInfoList.size());
                                            mHeadViewPager.postDelayed(this, 3000);
                                        }
                                    }
                                }, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null && mOnScrollListener != null)
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        RxBus.getInstance().unregister("rxbus_refresh_home", mRefreshOb);
        mHeadViewPager = null;
    }

    @Override
    protected boolean isInitNeedLoad() {
        return true;
    }

    @Override
    public void onRequestOnline(final int pageIndex, int pageSize) {
        BBCApi.getIntance().getCollectionStore(pageIndex, pageSize).
                compose(this.<ListEntity<StoreBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ListEntity<StoreBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the refresh is ended with no data, so the loading state does
                        // not hang; errors from that call are only printed.
                        try {
                            onRefreshComplete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ListEntity<StoreBean> storeBeanListBean) {
                        onRefreshComplete(storeBeanListBean.data);
                    }
                });
    }

    @Override
    public void refreshingPullDown() {
    }

    @Override
    public void refreshingMore() {
    }


    @Override
    public String getPageName() {
        return FragmentHome.class.getSimpleName();
    }

    @Override
    public boolean canCacheFgRootView() {
        return true;
    }

    boolean isBack;


    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.view_head_search_ll) {
            startActivityForResult(new Intent(getActivity(), ShopSearchActivity.class), FLAG_REQUEST_SEARCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads the current page with a page size of 20.
        if (requestCode == FLAG_REQUEST_SEARCH) {
            //被改变了
            onRequestOnline(mPageIndex, 20);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a later ordinary resume does not reload
        // again.
        if (mIsRefreshHome) {
            mIsRefreshHome = false;
            mPageIndex = 0;
            onRequestOnline(mPageIndex, 20);
        }
    }

    /**
     * Returns false on every path, so key events, Back included, go on to default handling.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isBack) {
                        return false;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Reads advAdsInfoList each time it is called, so the page count follows the latest ad list.
     */
    private class MyHeadAdapter extends FragmentPagerAdapter {

        public MyHeadAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            LogUtils.e("===============size:" + advAdsInfoList.size());
            LogUtils.e("===============url:" + advAdsInfoList.get(i).url);
            LogUtils.e("===============img:" + advAdsInfoList.get(i).image);
            // i stays in range because getCount is the size of that same list.
            return FragmentImage.newInstance(advAdsInfoList.get(i));
        }

        @Override
        public int getCount() {
            return advAdsInfoList.size();
        }
    }
}
