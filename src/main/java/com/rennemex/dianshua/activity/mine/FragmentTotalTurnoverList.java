/*
 * Shows a paged list of turnover orders for a date range, under a header that holds the running
 * total and the active filter dates. initRefreshList sets the default range, from a fixed start to
 * the end of today, and makes the first request. Pull-down, pull-up and a filter result all go
 * through request, which appends each page to totalList, hands the whole list to the adapter and
 * re-sums the total. Day titles work by rewriting the date of each repeated row of a day to the
 * 1111-11-11 marker, which the adapter's update hides. times keeps the dates already seen, so a
 * day split across pages gets only one title.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.TurnoverAdapter;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.TurnoverListBean;
import com.rennemex.dianshua.base.TurnoverFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @des 营业额查询的列表
 */

public class FragmentTotalTurnoverList extends TurnoverFragment<TurnoverListBean> implements AdapterView.OnItemClickListener {
    /**
     * Every row loaded so far, across pages, in display order; it feeds the adapter, the total and
     * the click lookup, so it must be cleared whenever mPageIndex goes back to 0.
     */
    private List<TurnoverListBean> totalList = new ArrayList<>();

    private View head;
    private TextView totalPriceText;
    private LinearLayout screenLayout;
    private TextView screenStartText, screenEndText;

    /**
     * Recomputed from all of totalList on each page, so every caller of request sets it to 0
     * first.
     */
    private double totalPrice;
    private String startTime, endTime, nextTime;

    /**
     * Dates (yyyy-MM-dd prefix of createTime) from all loaded pages, used to tell whether a new
     * page starts on a day that already has a title.
     */
    ArrayList<String> times = new ArrayList<>();//用来统计有多少不同的日期
    private TextView mTitle;
    private String title;

    private Calendar calendar;

    @Override
    public void initRefreshList() {
        head = LayoutInflater.from(getActivity()).inflate(R.layout.total_turnover_header, null);
        totalPriceText = (TextView) head.findViewById(R.id.total_turnover_total_text);
        screenLayout = (LinearLayout) head.findViewById(R.id.total_turnover_screen_layout);
        screenStartText = (TextView) head.findViewById(R.id.total_turnover_screen_time_pre);
        screenEndText = (TextView) head.findViewById(R.id.total_turnover_screen_time_next);
        mListView.getRefreshableView().addHeaderView(head);

        mListView.setEmptyView(getActivity().getLayoutInflater().inflate(getListViewEmptyLayout(), null));
        calendar = Calendar.getInstance();
        setActionTVTitle("营业额查询");
        showActionTVRight();
        setActionRightTVHideIcon("筛选");
        mListView.setOnItemClickListener(this);
        startTime = "2016-01-01 00:00:00";
        // End of today, e.g. 5 March gives "...-03-05 23:59:59"; Calendar.MONTH is zero-based,
        // hence the +1.
        endTime = calendar.get(Calendar.YEAR) + "-" + completionStr(calendar.get(Calendar.MONTH) + 1) + "-" + completionStr(calendar.get(Calendar.DAY_OF_MONTH)) + " 23:59:59";

        times.clear();
        request(startTime, endTime);
    }

    /**
     * Pads to two digits: 3 gives "03", 12 gives "12".
     */
    public String completionStr(int month) {
        return month < 10 ? "0" + month : "" + month;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        Intent startDate = CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_TURNOVER_SCREEN);
        // Request code 1 is matched in onActivityResult together with result code 2.
        startActivityForResult(startDate, 1);
    }

    @Override
    public TurnoverAdapter<TurnoverListBean> getAdapter() {
        return new TurnoverAdapter<TurnoverListBean>(getActivity(), R.layout.item_turnover_list) {

            @Override
            protected void update(TurnoverListBean bean, View view, int position) {
                ImageUtil.loadHeadImg(FragmentTotalTurnoverList.this.getActivity(), MD5Util.getMD5Url(bean.shippingMobile), (ImageView) view.findViewById(R.id.turnover_head_img));
                ((TextView) view.findViewById(R.id.turnover_nickname)).setText(bean.shippingPerson + "");
                ((TextView) view.findViewById(R.id.turnover_time)).setText(bean.createTime.substring(11, bean.createTime.length() - 7));
                ((TextView) view.findViewById(R.id.turnover_pay_type)).setText("即付宝");
                ((TextView) view.findViewById(R.id.turnover_price)).setText(MoneyEncoder.getRMBStyle(bean.orderPrice) + "");
                ((TextView) view.findViewById(R.id.turnover_fee)).setText("去手续费:￥" + bean.orderPoundage);
                mTitle = ((TextView) view.findViewById(R.id.turnover_title));
                // Day title as "MM月dd日" from characters 5-7 and 8-10 of createTime; rows whose
                // date request replaced with the marker get the title hidden.
                mTitle.setText(bean.createTime.substring(5, 7) + "月" + bean.createTime.substring(8, 10) + "日");
                if (bean.createTime.substring(0, 10).equals("1111-11-11")) {
                    mTitle.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void initPullDownData() {
        totalList.clear();
        mAdapter.clear();
        times.clear();
        // Restarts paging from the first page; totalList and times are cleared with it, so the
        // marker logic and the total start fresh.
        mPageIndex = 0;
        totalPrice = 0;
        totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));
        request(startTime, endTime);
    }

    @Override
    public void initPullUpData() {
        mPageIndex++;
        // The total is re-summed over the whole of totalList when the page arrives, so it is reset
        // here to avoid counting earlier pages twice.
        totalPrice = 0;
        request(startTime, endTime);
        getAdapter().notifyDataSetChanged();
    }

    private void request(String startTime, String endTime) {
        // Pages of 20 rows; the network call runs on the io scheduler, results are handled on the
        // main thread, and the subscription ends when the fragment is destroyed.
        BBCApi.getIntance().getTurnoverListData("", mPageIndex, 20, startTime, endTime)
                .compose(this.<ListEntity<TurnoverListBean>>bindUntilEvent(FragmentEvent.DESTROY))//使用RxLifecycle,在Fragment销毁时自动取消订阅
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<TurnoverListBean>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mListView.onRefreshComplete();
                        // Steps back the page that failed, so the next pull-up asks for the same
                        // page again.
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ListEntity<TurnoverListBean> listEntity) {
                        mListView.onRefreshComplete();
                        if (listEntity == null) {
                            return;
                        }
                        Log.i("123", "onNext: " + listEntity.data);
                        List<TurnoverListBean> datas = listEntity.data;
                        if (datas == null || datas.size() == 0) {
                            return;
                        }
                        //保证日期正常显示改为1111-11-11
                        int tip = -1;
                        // Only the first row's date is checked: if the previous page already
                        // showed that day, its rows here must not show a second title.
                        if (times.contains(datas.get(0).createTime.substring(0, 10))) {
                            tip = 1;
                        }
                        // Distinct dates of this page in order of first appearance; they are also
                        // added to times for later pages.
                        ArrayList<String> datla = new ArrayList<>();//用来统计有多少不同的日期
                        for (int i = 0; i < datas.size(); i++) {
                            String substring = datas.get(i).createTime.substring(0, 10);
                            if (!datla.contains(substring)) {
                                datla.add(substring);
                            }
                        }
                        times.addAll(datla);

                        // Rows are appended grouped by date in datla order, so totalList may be
                        // reordered relative to the page. Example: times holds 2016-05-03 and the
                        // page is 05-03, 05-03, 05-02; tip is 1, both 05-03 rows become
                        // 1111-11-11, and the 05-02 row keeps its date and shows a title.
                        for (int j = 0; j < datla.size(); j++) {
                            int count = 1;
                            for (int i = 0; i < datas.size(); i++) {
                                if (datla.get(j).equals(datas.get(i).createTime.substring(0, 10))) {
                                    if (count == 1) {
                                        // The first row of a day keeps its real date, unless it is
                                        // the page's first day and that day was already seen (tip
                                        // == 1).
                                        if (j == 0 && tip == 1) {
                                            String time = datas.get(i).createTime.replace(datas.get(i).createTime.substring(0, 10), "1111-11-11");
                                            datas.get(i).setCreateTime(time);
                                        }
                                        count = 2;
                                    } else {
                                        String time = datas.get(i).createTime.replace(datas.get(i).createTime.substring(0, 10), "1111-11-11");
                                        datas.get(i).setCreateTime(time);
                                    }
                                    totalList.add(datas.get(i));
                                }

                            }
                        }
                        // The adapter always gets the full accumulated list, not just this page.
                        mAdapter.setAll(totalList);
                        for (int i = 0; i < totalList.size(); i++) {
                            totalPrice += totalList.get(i).orderPrice;
                        }
                        totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));

                        mListView.onRefreshComplete();
                    }
                });
    }

    @Override
    protected boolean isInitNeedLoad() {
        return true;
    }


    @Override
    public void onRequestOnline(int event, int position) {

    }

    @Override
    protected int getListViewEmptyLayout() {
        return R.layout.view_empty_total_turnover;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public String getPageName() {
        return FragmentTotalTurnoverList.class.getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are treated as non-row entries, one of them the header added in
        // initRefreshList, so position 2 maps to totalList index 0.
        if (position < 2) {
            return;
        }
        TurnoverListBean turnoverListBean = totalList.get(position - 2);
        Intent detail = CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ORDER_DEAL_DETAIL);
        detail.putExtra("bean", turnoverListBean);
        startActivity(detail);
    }

    @Override
    public void onClickActionLeft() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            String start_time = "";
            String end_time = "";
            String startTime = data.getStringExtra("startTime");
            // The filter screen returns dates split on dots into year, month and day, e.g.
            // "2016.05.03" becomes "2016-05-03 00:00:00" and the end date gets 23:59:59.
            String[] start = startTime.split("\\.");
            start_time = start[0] + "-" + start[1] + "-" + start[2] + " 00:00:00";
            String endTime = data.getStringExtra("endTime");
            String[] end = endTime.split("\\.");
            end_time = end[0] + "-" + end[1] + "-" + end[2] + " 23:59:59";

            // Stored in the fields so later pull-down and pull-up requests keep the filtered
            // range.
            this.startTime = start_time;
            this.endTime = end_time;

            // The header shows the dates as returned, in dotted form, and the list is reset as in
            // initPullDownData before the first filtered page is requested.
            screenLayout.setVisibility(View.VISIBLE);
            screenStartText.setText(startTime);
            screenEndText.setText(endTime);
            totalList.clear();
            mAdapter.clear();
            times.clear();
            mPageIndex = 0;
            totalPrice = 0;
            totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));
            request(start_time, end_time);
        }
    }
}
