/*
 * Shows the notice list passed in the fragment arguments, or an empty-state text when that list is
 * missing or empty. Tapping an item records it as read in shared preferences, then opens
 * CommonActivity's news item screen with the full list and the tapped index. onResume asks the
 * adapter to redraw, for example after returning from that screen.
 */
package com.rennemex.dianshua.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.NewsAdapter;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.NewsBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * @desc  消息列表页面，有数据时展示列表，无数据时展示无数据ui
 */
public class FragmentNews extends BaseFragment {
    private ArrayList<NewsBean.NewsInfoBean> data;
    private NewsAdapter newsAdapter;


    private TextView empty;//展示无数据的ui

    private ListView lv_news;

    @Override
    public String getPageName() {
        return FragmentNews.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle(R.string.fragment_news);
        // The caller must store an ArrayList of NewsInfoBean under "NewBean"; the cast is
        // unchecked, so another list type fails only when an element is used.
        data = (ArrayList<NewsBean.NewsInfoBean>) getArguments().getSerializable("NewBean");

        lv_news = (ListView) view.findViewById(R.id.lv_news);
        empty = (TextView) view.findViewById(R.id.tv_empty);
        if(data==null||data.size()==0){
            empty.setVisibility(View.VISIBLE);
            lv_news.setVisibility(View.GONE);
        }else{
            empty.setVisibility(View.GONE);
            lv_news.setVisibility(View.VISIBLE);
            // The adapter is built only on this non-empty path and reused on later bindView calls
            // with the list it was first given.
            if(newsAdapter==null){
                newsAdapter = new NewsAdapter(getActivity(), data);
            }
            lv_news.setAdapter(newsAdapter);
            lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mark this notice as read for the current user
                    SharedPreferencesHelper.getInstance(getActivity()).putString(CBAPIHelper.getCustomersBean().mobile+data.get(position).getNoticeCode(),"-1");
                    Bundle bundle=new Bundle();
                    // The whole list goes with the index, so the item screen receives every notice
                    // plus the one tapped.
                    bundle.putSerializable("singleNews", data);
                    bundle.putInt("position",position);
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ITEM_NEWS, bundle));
                }
            });

        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // This repeats the emptiness test from bindView because the adapter exists only when the
        // list has items.
        if(data!=null&&data.size()!=0){
            newsAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_news;
    }
}
