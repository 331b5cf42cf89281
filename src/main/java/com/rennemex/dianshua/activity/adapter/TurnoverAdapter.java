/*
 * Base ArrayAdapter whose subclasses fill rows in update and can get clicks on chosen child views
 * together with the row position. getView inflates resId on each call and hands the new view to
 * update. clicked tags a child with its position and routes its click through onClick(View) to the
 * overridable onClick(int, View).
 */
package com.rennemex.dianshua.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TurnoverAdapter<T> extends ArrayAdapter<T> implements View.OnClickListener {
    /**
     * The same list object is handed to ArrayAdapter, so setAll, clear and addAll change the list
     * that getItems returns.
     */
    protected ArrayList<T> items;
    private int resId;

    private Activity mContext;
    public TurnoverAdapter(Activity context, int resId, ArrayList<T> items) {
        super(context, resId, items);
        this.mContext = context;
        this.items = items;
        this.resId = resId;
    }

    public TurnoverAdapter(Activity context, int resId) {
        this(context, resId, new ArrayList<T>());
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view, so update always starts from a blank row and never sees
        // state from another position.
        convertView = LayoutInflater.from(mContext).inflate(resId, null);
        update(getItem(position), convertView, position);
        return convertView;
    }

    protected abstract void update(T data, View view, int position);

    /**
     * Call this from update for each clickable child; the position tag is rewritten on every bind.
     */
    public void clicked(int position, int viewResourceId, View view) {
        view.findViewById(viewResourceId).setTag(R.id.id_andadapter_item, position);
        view.findViewById(viewResourceId).setOnClickListener(this);
    }

    protected void onClick(int position, View view) {

    };

    @Override
    public void onClick(View view) {
        // Reads the tag set by clicked; a view given this listener any other way has no tag, and
        // unboxing that null throws NullPointerException.
        int position = (Integer) view.getTag(R.id.id_andadapter_item);
        onClick(position, view);
    }

    public void setAll(Collection<? extends T> data) {
        // Passing null just empties the adapter, and ArrayAdapter notifies its observers on clear
        // and addAll by default.
        clear();
        if (data != null) {
            this.addAll(data);
        }
    }

    public void setAll(T... data) {
        clear();
        if (data != null) {
            this.addAll(data);
        }
    }

    public TextView findText(View view, int id) {
        return (TextView)view.findViewById(id);
    }

    public ImageView findImage(View view, int id) {
        return (ImageView)view.findViewById(id);
    }
}
