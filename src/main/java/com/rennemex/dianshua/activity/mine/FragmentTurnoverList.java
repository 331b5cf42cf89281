/*
 * Lists one day's turnover records in a pull-to-refresh list and shows their summed order price in
 * a header. The day comes from the year, month and day arguments, and flag 1 or 2 picks the
 * yesterday or today titles. request fetches pages of 20 records in that day's 00:00:00 to
 * 23:59:59 range. Each non-empty page is added to totalList, given to the adapter, and the total
 * is summed again. Pull-down clears everything and requests page 0, pull-up moves to the next
 * page, and tapping a row opens an order detail screen with that record.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.ListEntity;
import com.rennemex.dianshua.api.entity.bean.TurnoverListBean;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.ToolUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.base.AndAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentTurnoverList extends ListFragment<TurnoverListBean> implements AdapterView.OnItemClickListener {

    private TextView totalPriceText;
    private TextView nameText;

    /**
     * Date parts for the query; month and day go through ToolUtil.doneZore when the range strings
     * are built.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Sum of orderPrice over totalList. It is set to zero before each request because onNext adds
     * up the whole list again.
     */
    private double totalPrice;

    /**
     * Stays -1 until the flag argument is read; only 1 (yesterday) and 2 (today) set the titles
     * and empty texts.
     */
    private int flag = -1;

    /**
     * Every row loaded so far across pages; the adapter is refilled from it and onItemClick
     * indexes into it.
     */
    private List<TurnoverListBean> totalList = new ArrayList<>();

    @Override
    public void initRefreshList() {

        // This header holds the total price and its title; it sits above the rows, which shifts
        // the positions seen in onItemClick.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.turnover_header, null);
        totalPriceText = header.findViewById(R.id.turnover_total_price);
        nameText = header.findViewById(R.id.turnover_total_name);
        mListView.getRefreshableView().addHeaderView(header);
        View viewEmpty = getActivity().getLayoutInflater().inflate(getListViewEmptyLayout(), null);

        TextView empty_text=viewEmpty.findViewById(R.id.empty_text);
        TextView empty_title=viewEmpty.findViewById(R.id.empty_title);

        mListView.setEmptyView(viewEmpty);


        // Without arguments, year, month and day stay 0 and flag stays -1, so the titles are not
        // set and request still runs with those zero values.
        if (getArguments() != null) {
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
            day = getArguments().getInt("day");
            flag= getArguments().getInt("flag");
        }
        if (flag==1){
            setActionTVTitle("昨日营业额");
            nameText.setText("昨日营业额");
            empty_text.setText("昨日暂无营业额");
            empty_title.setText("昨日营业额：");
        }else if (flag==2){
            setActionTVTitle("今日营业额");
            nameText.setText("今日营业额");
            empty_text.setText("今日暂无营业额");
            empty_title.setText("今日营业额：");
        }
        hideActionTVRight();

        mListView.setOnItemClickListener(this);

        // request is asynchronous, so the total is reset below before onNext adds to it.
        request();
        totalPrice = 0.00;
        totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));

    }

    @Override
    protected boolean isInitNeedLoad() {
        return true;
    }

    @Override
    protected int getListViewEmptyLayout() {
        return R.layout.view_empty_today_turnover;
    }

    @Override
    public void onViewClick(View v) {


    }

    /**
     * Left empty; loading happens through request(), which the init and pull handlers call.
     */
    @Override
    public void onRequestOnline(int pageIndex, int pageSize) {

    }

    @Override
    public AndAdapter<TurnoverListBean> getAdapter() {
        return new AndAdapter<TurnoverListBean>(getActivity(), R.layout.item_turnover_list) {
            @Override
            protected void update(TurnoverListBean item, View convertView, int pos) {
                // createTime is cut from index 11 up to seven characters before its end; a shorter
                // string throws. The avatar is looked up by the MD5 URL of shippingMobile.
                ImageView headView = convertView.findViewById(R.id.turnover_head_img);
                ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(item.shippingMobile), headView);
                ((TextView) convertView.findViewById(R.id.turnover_nickname)).setText(item.shippingPerson + "");
                ((TextView) convertView.findViewById(R.id.turnover_time)).setText(item.createTime.substring(11, item.createTime.length() - 7));
                ((TextView) convertView.findViewById(R.id.turnover_pay_type)).setText("即付宝");
                ((TextView) convertView.findViewById(R.id.turnover_price)).setText(MoneyEncoder.getRMBStyle(item.orderPrice) + "");
                ((TextView) convertView.findViewById(R.id.turnover_fee)).setText("去手续费:￥" + item.orderPoundage);
            }
        };
    }

    @Override
    public void initPullDownData() {
        // Clears the backing list and the adapter, so the next page starts from an empty total and
        // position 2 maps to the first new row.
        totalList.clear();
        mAdapter.clear();
        mPageIndex = 0;
        totalPrice = 0.00;
        totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));
        request();
    }

    @Override
    public void initPullUpData() {
        // Moves to the next page, and onError steps back if it fails. The total is zeroed because
        // onNext adds up all of totalList: rows of 10 and 20 plus a new row of 5 give 35.
        mPageIndex++;
        totalPrice = 0.00;
        request();
    }

    private void request() {
        // Asks for page mPageIndex of 20 rows between the day's 00:00:00 and 23:59:59, with an
        // empty first argument.
        BBCApi.getIntance().getTurnoverListData("", mPageIndex, 20, year + "-" + ToolUtil.doneZore(month) + "-" + ToolUtil.doneZore(day) + " 00:00:00", year + "-" + ToolUtil.doneZore(month) + "-" + ToolUtil.doneZore(day) + " 23:59:59").compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListEntity<TurnoverListBean>>() {

                    @Override
                    public void onCompleted() {
                        Log.i("123", "onCompleted: ");

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error stops the refresh indicator and steps a pull-up back to the failed
                        // page; the rows and the header keep their last values.
                        mListView.onRefreshComplete();
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        Log.i("123", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ListEntity<TurnoverListBean> listEntity) {
                        // The refresh indicator is stopped first, so the early returns below also
                        // end it.
                        mListView.onRefreshComplete();
                        if (listEntity == null) {
                            return;
                        }
                        Log.i("123", "onNext: " + listEntity.data);
                        List<TurnoverListBean> list = listEntity.data;
                        // An empty page leaves the rows and the header unchanged; after a pull-up,
                        // mPageIndex stays on that empty page.
                        if (list==null||list.size() == 0) {
                            return;
                        }
                        totalList.addAll(list);
                        mAdapter.setAll(totalList);
                        // Adds up the whole accumulated list, not just the new page, onto a total
                        // zeroed before the request.
                        for (int i = 0; i < totalList.size(); i++) {
                            totalPrice = totalPrice + totalList.get(i).orderPrice;
                        }
                        totalPriceText.setText(MoneyEncoder.getRMBStyle(totalPrice));
                        mListView.onRefreshComplete();
                    }
                });


    }

    @Override
    public String getPageName() {
        return FragmentTurnoverList.class.getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own header and turnover_header come first, so position 2 is totalList index 0.
        if (position < 2) {
            return;
        }
        Intent intent = CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ORDER_DEAL_DETAIL);
        intent.putExtra("bean", totalList.get(position - 2));
        startActivity(intent);
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onClickActionLeft() {
        // The left action button closes the host activity.
        getActivity().finish();
    }
}
