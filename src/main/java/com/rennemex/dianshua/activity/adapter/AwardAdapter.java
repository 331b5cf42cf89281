/*
 * Feeds a ListView from a list of TransDetailList entries, inflating the platform two-line row or
 * reusing a recycled one. The list is held by reference, so changes to it appear once the adapter
 * is notified.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennemex.dianshua.api.entity.bean.TransDetailList;
import com.rennemex.dianshua.utils.MoneyEncoder;

import java.util.List;

/**
 * Sub-transactions of an automatic deposit record (营业款自动转存): one row per entry with its
 * name, and its date and time with the amount (in fen) as yuan.
 */
public class AwardAdapter extends BaseAdapter {
	private Context context;
	private List<TransDetailList> list;

	public AwardAdapter(Context context, List<TransDetailList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; pass an empty list for no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with their entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false leaves attaching the row to the ListView.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The second line joins date and time with one space, then four spaces, then the amount as
		// returned by MoneyEncoder.decodeFormat.
		TransDetailList item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTransName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				item.getLocalDate() + " " + item.getLocalTime() + "    " + MoneyEncoder.decodeFormat(item.getAmount()));
		return convertView;
	}
}
