/*
 * ArrayAdapter base for lists whose rows all come from one layout id and are filled by the
 * subclass's update method. It also sends clicks on chosen child views back to the subclass with
 * their row position: clicked stores the position in a tag on the child view, and onClick(View)
 * reads the tag back and calls onClick(int, View). setAll replaces the contents through
 * ArrayAdapter's clear and addAll.
 */
package com.alreza.lib.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.lib.R;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AndAdapter<T> extends ArrayAdapter<T> implements View.OnClickListener {

	private int resId;
	private Activity mContext;
	protected ArrayList<T> items;

	public AndAdapter(Activity context, int resource, ArrayList<T> objects) {
		super(context, resource, objects);
		mContext = context;
		// items is the list given to the constructor, and getItems returns that same list.
		items = objects;
		resId = resource;
	}

	public AndAdapter(Activity context, int resource) {
		this(context, resource, new ArrayList<T>());
	}

	public ArrayList<T> getItems() {
		return items;
	}

	protected abstract void update(T t, View v, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is, and only a missing row is inflated, so update must set
		// every field it uses.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(resId, null);
		}
		T t = this.getItem(position);
		update(t, view, position);
		return view;
	}

	protected void onClick(int position, View v) {

	}

	public void clicked( int position, int rId, View v ) {
		// The position is stored under the id_andadapter_item tag key, and onClick(View) unboxes
		// it, so only views set up here may use this adapter as their click listener.
		v.findViewById(rId).setTag(R.id.id_andadapter_item, position);
		v.findViewById(rId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.id_andadapter_item);
		onClick(position, v);
	}

	public void setAll(Collection<? extends T> collection) {
		// A null collection leaves the adapter empty rather than throwing.
		clear();
		if (collection != null)
			addAll(collection);
	}

	public void setAll(T... items) {
		clear();
		if (items != null)
			addAll(items);
	}

	public TextView findText(View v, int resId) {
		return ((TextView) v.findViewById(resId));
	}

	public ImageView findImage(View v, int resId) {
		return ((ImageView) v.findViewById(resId));
	}
}
