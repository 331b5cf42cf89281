/*
 * Shows one news item picked by index from a list passed in the fragment arguments, with its
 * release time, title and content, and a back control that finishes the activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.entity.bean.NewsBean;
import com.rennemex.dianshua.base.BaseFragment;

import java.util.ArrayList;

public class FragmentItemNews extends BaseFragment {
    private ArrayList<NewsBean.NewsInfoBean> data;
    private int position;

    @Override
    public String getPageName() {
        return FragmentItemNews.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_item_news;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        // The arguments must hold a serialized ArrayList under "singleNews" and an index under
        // "position" that lies within that list.
        data = (ArrayList<NewsBean.NewsInfoBean>) getArguments().getSerializable("singleNews");
        position = getArguments().getInt("position");
        v.findViewById(R.id.tv_left_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // releaseTime must have at least 14 digits in yyyyMMddHHmmss order. Fixed substrings
        // rebuild it as "yyyy-MM-dd HH:mm:ss", and a shorter string throws
        // StringIndexOutOfBoundsException.
        String relTime = data.get(position).getReleaseTime();
        ((TextView) v.findViewById(R.id.tv_item_time)).setText(relTime.substring(0, 4)
                + "-" + relTime.substring(4, 6) + "-" + relTime.substring(6, 8) + " "
                + relTime.substring(8, 10) + ":" + relTime.substring(10, 12)
                + ":" + relTime.substring(12, 14));
        ((TextView) v.findViewById(R.id.tv_item_title)).setText(data.get(position).getNoticeTitle());
        ((TextView) v.findViewById(R.id.tv_item_content)).setText(data.get(position).getNoticeContent());
    }

    @Override
    public void onViewClick(View v) {

    }

}
