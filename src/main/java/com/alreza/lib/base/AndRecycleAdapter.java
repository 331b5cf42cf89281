/*
 * RecyclerView adapter that surrounds a data list with an optional header view at position 0 and
 * an optional root view after the last data row. mViewExtra counts how many of the two exist and
 * is added to the data size in getItemCount; getRealItemPostion4Inner turns an adapter position
 * into a data index by skipping the header slot. Header and root view get holders with empty
 * callbacks, every other position goes to the subclass through getItemViewDataType and
 * onCreateViewDataHolder, and a click on a row calls its holder's onItemClick and onClick with the
 * item at that index.
 */
package com.alreza.lib.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AndRecycleAdapter<T> extends RecyclerView.Adapter<AndRecycleAdapter.AndViewHolder> {

    /**
     * getItemViewDataType must return a value other than these two sentinels.
     */
    private final static int TYPE_HEAD_VIEW = -6666;
    private final static int TYPE_ROOT_VIEW = -6667;

    private ArrayList<T> mArrayList = new ArrayList<>();
    private View mHeadView, mRootView;
    /**
     * Set only by the three-argument constructor, so it is 0, 1 or 2, and a header or root view
     * cannot be added later.
     */
    private int mViewExtra;
    protected Context mContext;

    public AndRecycleAdapter(Context context) {
        this.mContext = context;
    }

    public AndRecycleAdapter(Context context, View headView, View rootView) {
        this.mContext = context;
        mHeadView = headView;
        mRootView = rootView;

        if (hasHeaderView()) {
            mViewExtra++;
        }

        if (hasRootView()) {
            mViewExtra++;
        }
    }

    public abstract int getItemViewDataType();

    public abstract AndViewHolder onCreateViewDataHolder(ViewGroup parent, int viewType);

    public boolean hasHeaderView() {
        return mHeadView != null;
    }

    public boolean hasRootView() {
        return mRootView != null;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with header, root view and 3 items: the count is 5, position 0 is the header,
        // positions 1 to 3 map to indices 0 to 2, and position 4 maps to index 3, which is at
        // least the data count, so it is the root view.
        if (hasHeaderView() && position == 0) {
            return TYPE_HEAD_VIEW;
        } else if (hasRootView() && getRealItemPostion4Inner(position) >= getDataCount()) {
            return TYPE_ROOT_VIEW;
        } else {
            // All data rows share the single type from the subclass.
            return getItemViewDataType();
        }
    }

    @Override
    public AndViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AndViewHolder holder;
        if (viewType == TYPE_HEAD_VIEW) {
            // The header and root view holders wrap the views passed to the constructor and do
            // nothing on bind or click.
            holder = new AndViewHolder(mHeadView){

                @Override
                protected void onCreateView(View rootView) {

                }

                @Override
                public void onClick(View v, T model) {

                }

                @Override
                public void onBindUpdate(T data, int position) {

                }

                @Override
                public void onItemClick(T data, int position) {

                }
            };
        } else if (viewType == TYPE_ROOT_VIEW) {
            holder = new AndViewHolder(mRootView){

                @Override
                protected void onCreateView(View rootView) {

                }

                @Override
                public void onClick(View v, T model) {

                }

                @Override
                public void onBindUpdate(T data, int position) {

                }

                @Override
                public void onItemClick(T data, int position) {

                }
            };
        } else {
            holder = onCreateViewDataHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AndRecycleAdapter.AndViewHolder holder, int position) {
        if (!hasHeaderView() || position != 0) {
            if (!hasRootView() || (position - 1) != getDataCount()) {
                if (holder == null) return;
                // The root view slot always maps to an index equal to the data count, so this
                // check keeps it from reaching onBindUpdate; data holders get the data index, not
                // the adapter position.
                if (getRealItemPostion4Inner(position) < getDataCount()) {
                    holder.onBindUpdate(mArrayList.get(getRealItemPostion4Inner(position)),
                            getRealItemPostion4Inner(position));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mArrayList == null ? 0 : mArrayList.size()) + mViewExtra;
    }

    public int getDataCount() {
        return (mArrayList == null ? 0 : mArrayList.size());
    }

    /**
     * Replaces all items and redraws every row; a null list makes addAll throw.
     */
    public void setData(List<T> arrayList) {
        if (mArrayList == null) {
            mArrayList = new ArrayList<>();
        }
        mArrayList.clear();
        mArrayList.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void addData(List<T> arrayList) {
        if (mArrayList == null) {
            mArrayList = new ArrayList<>();
        }
        // Appends and then redraws the whole list instead of only the new range.
        mArrayList.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Any position of 0 or below maps to index 0. With a header, position 3 gives 2; without one,
     * it gives 3.
     */
    public int getRealItemPostion4Inner(int position) {
        if (position > 0) {
            return hasHeaderView() ? (position - 1) : position;
        } else {
            return 0;
        }
    }

    /**
     * An inner class, so each holder reads the adapter's list and position mapping. The holder is
     * its own click listener on the row view, and onCreateView runs inside this constructor,
     * before the subclass holder's own fields are initialized.
     */
    public abstract class AndViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AndViewHolder(View rootView) {
            super(rootView);
            onCreateView(rootView);
            // 设置item监听
            rootView.setOnClickListener(this);
        }

        protected abstract void onCreateView(View rootView);

        public abstract void onClick(View v, T data);

        @Override
        public void onClick(View v) {
            // A negative adapter position also maps to index 0, so such a click reports the first
            // item whenever the list is not empty.
            if (mArrayList != null && getRealItemPostion4Inner(getAdapterPosition()) < mArrayList.size()) {
                // onItemClick gets the item and its data index, then onClick gets the clicked view
                // and the same item.
                onItemClick(mArrayList.get(getRealItemPostion4Inner(getAdapterPosition())), getRealItemPostion4Inner(getAdapterPosition()));
                onClick(v, mArrayList.get(getRealItemPostion4Inner(getAdapterPosition())));
            }
        }

        public abstract void onBindUpdate(T data, int position);
        public abstract void onItemClick(T data, int position);

        /**
         * Lookups search itemView, the view given to the constructor.
         */
        protected TextView findTV(int resId) {
            return (TextView) itemView.findViewById(resId);
        }

        protected EditText findET(int resId) {
            return (EditText) itemView.findViewById(resId);
        }

        protected ImageView findIV(int resId) {
            return (ImageView) itemView.findViewById(resId);
        }
    }
}
