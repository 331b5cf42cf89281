package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.NewsBean;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.List;

/**
 * Notice list rows: title and release time. A notice the user has not opened yet (its read mark,
 * mobile + noticeCode, is not "-1") shows its title in bold with a dot.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsBean.NewsInfoBean> list;

	public NewsAdapter(Context context, List<NewsBean.NewsInfoBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		NewsBean.NewsInfoBean news = list.get(position);
		boolean read = "-1".equals(SharedPreferencesHelper.getInstance(context)
				.getString(CBAPIHelper.getCustomersBean().mobile + news.getNoticeCode()));
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		title.setText(read ? news.getNoticeTitle() : "● " + news.getNoticeTitle());
		title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(formatTime(news.getReleaseTime()));
		return convertView;
	}

	/**
	 * "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm"; other text is shown as it is.
	 */
	private String formatTime(String time) {
		if (time == null || time.length() < 12) {
			return time == null ? "" : time;
		}
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12);
	}
}
