/*
 * Lets the user tick tribe members and send the ticked ones to the backend as a tribe blacklist.
 * initRefreshList reads the member list and tribe id from the arguments, floats a search box above
 * the list and shows an adapter over a copy of the members. onItemClick flips each member's
 * isCheck flag and keeps count in step with the right-hand action label, while searchFilter swaps
 * the adapter's rows without touching mList. onClickActionRight joins the ticked user ids with
 * commas and posts them; on success it sets result 2 and closes the activity.
 */
package com.rennemex.dianshua.activity.im;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加黑名单
 */
public class FragmentAddBlackList extends ListFragment<CBTribeInfo> implements AdapterView.OnItemClickListener {
    /**
     * Full member list from the arguments; it holds every member's isCheck state while the adapter
     * may show only a filtered subset of the same objects.
     */
    ArrayList<CBTribeInfo> mList = new ArrayList<>();
    long mTribeId;
    /**
     * Number of members currently ticked here; onItemClick raises and lowers it, and it is shown
     * as "完成(n)" on the action button.
     */
    int count = 0;
    List<String> upIds = new ArrayList<>();

    @Override
    public void initRefreshList() {
        setActionTVTitle("添加黑名单");
        showActionTVRight();
        setActionRightTVHideIcon("");
        // Pull to refresh is off because the whole list arrives through the arguments and nothing
        // is fetched.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (getArguments() != null) {
            mList = (ArrayList<CBTribeInfo>) getArguments().getSerializable("type_im_tribe_members_s");
            mTribeId = getArguments().getLong("type_im_tribe_id", 0L);
        }

        ///////////////////////////////////////////////////////////////////////////////////
        // 顶部搜索
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, UIUtils.dip2Px(getAndActivity(), 72));
        // The search bar sits in the floating layout, full width (-1 is MATCH_PARENT) and 72dp
        // tall, so it stays put while the list scrolls.
        View vSearch = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_all_members_search, null);
        EditText editText = (EditText) vSearch.findViewById(R.id.view_all_members_search_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, so clearing the box restores the full list.
                searchFilter(s.toString());
            }
        });
        vSearch.setLayoutParams(params);
        getFloatLayoutRL().addView(vSearch);
        //////////////////////////////////////////////////////////////////////////////////
        // 占位的ListView HeaderView
        View headViewSearch = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_all_members_search, null);
        // An invisible copy of the search layout is added as a list header to reserve the same
        // height, so the first member row is not hidden under the floating bar; it also shifts
        // every list position by one.
        headViewSearch.setVisibility(View.INVISIBLE);
        mListView.getRefreshableView().addHeaderView(headViewSearch);
        mListView.getRefreshableView().setOnItemClickListener(this);
        //////////////////////////////////////////////////////////////////////////////////
        if (mList != null && mList.size() > 0) {
            // The adapter is built only when there are members. It receives a new ArrayList, so
            // filtering replaces the adapter's rows while mList stays whole.
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public AndAdapter<CBTribeInfo> getAdapter() {
        return new AndAdapter<CBTribeInfo>(getAndActivity(), R.layout.item_add_black_list, new ArrayList(mList)) {
            @Override
            protected void update(CBTribeInfo dataBean, View convertView, int position) {
                // Members with no avatar path get the default tribe image.
                if (TextUtils.isEmpty(dataBean.icon)) {
                    findImage(convertView, R.id.item_add_black_head).setImageResource(R.drawable.show_tribe_manager);
                } else {
                    ImageUtil.loadHeadImg(getActivity(), dataBean.icon, (ImageView) convertView.findViewById(R.id.item_add_black_head));
                }
                // Name colour follows the role: role 1 is red, and role 4 is blue for the
                // signed-in IM user and the subject colour for others. Other roles keep whatever
                // colour the view already has.
                if (dataBean.tribeRole == 1) {
                    findText(convertView, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_cb_theme_red));
                } else if (dataBean.tribeRole == 4) {
                    if (CBAPIHelper.getImUserBean().imUserName.equals(dataBean.userId)) {
                        findText(convertView, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_cb_theme_blue));
                    } else {
                        findText(convertView, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_subject));
                    }
                }
                findText(convertView, R.id.item_add_black_name).setText(dataBean.name);
                // The tick image mirrors isCheck, so rows redrawn after filtering or scrolling
                // still show the ticks set in onItemClick.
                if (dataBean.isCheck) {
                    findImage(convertView, R.id.item_add_black_gou).setImageResource(R.drawable.icon_gou);
                } else {
                    findImage(convertView, R.id.item_add_black_gou).setImageResource(R.drawable.un_gou);
                }
            }
        };
    }

    @Override
    public void initPullDownData() {

    }

    @Override
    public void initPullUpData() {

    }

    @Override
    public void onRequestOnline(int onLineRequestTag, int currentPage) {

    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onClickActionRight() {
        // With count above zero, at least one member was ticked through onItemClick, so ids ends
        // in a trailing comma that substring drops: ticking u1 and u2 gives "u1,u2," and sends
        // "u1,u2".
        if (count > 0) {
            String ids = "";
            // Walks mList rather than the adapter, so members ticked before a search narrowed the
            // list are still sent.
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isCheck) {
                    ids += mList.get(i).userId + ",";
                }
            }
            showProgress();
            // The request runs on the io scheduler and its result is handled on the main thread;
            // bindUntilEvent ends the subscription when the fragment is destroyed.
            BackendApi.getIntance().postTribeBlackList(mTribeId + "", ids.substring(0, ids.length() - 1))
                    .compose(this.<BaseBean>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("添加黑名单异常：" + e.getMessage());
                            dismissProgress();
                        }

                        @Override
                        public void onNext(BaseBean backendTribeBean) {
                            // Only success == 1 counts as added. A null body or any other value
                            // shows the failure toast and leaves the page open.
                            if (backendTribeBean != null && backendTribeBean.success == 1) {
                                showToast("添加成功");
                                // Result code 2 tells the calling activity that the blacklist
                                // changed before this one finishes.
                                getActivity().setResult(2);
                                getActivity().finish();
                            } else {
                                showToast("添加失败");
                            }
                            dismissProgress();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts header rows and indexes the shown (possibly filtered) list,
        // so the clicked member is looked up in mList.
        int currentPos = mList.indexOf(parent.getItemAtPosition(position));
        // Each toggle sets the tick image on the tapped row directly, flips the shared member
        // object and moves count by one. The label below therefore shows the current number of
        // ticks, and zero passes an empty label.
        if (mList.get(currentPos).isCheck) {
            ((ImageView) view.findViewById(R.id.item_add_black_gou)).setImageResource(R.drawable.un_gou);
            mList.get(currentPos).isCheck = false;
            count--;
        } else {
            ((ImageView) view.findViewById(R.id.item_add_black_gou)).setImageResource(R.drawable.icon_gou);
            mList.get(currentPos).isCheck = true;
            count++;
        }
        setActionRightTVHideIcon(count == 0 ? "" : ("完成(" + count + ")"));
    }

    /**
     * 按名字搜索
     */
    public void searchFilter(String name) {
        // An empty query shows a fresh copy of the full list.
        if (TextUtils.isEmpty(name)) {
            ArrayList<CBTribeInfo> members = new ArrayList<>(mList);
            mAdapter.setAll(members);
            return;
        }
        ArrayList<CBTribeInfo> members = new ArrayList<>();
        for (CBTribeInfo info : mList) {
            if (!TextUtils.isEmpty(info.name)) {
                // Matching is a case-sensitive substring test on the name. Members with a null or
                // empty name never match a non-empty query.
                if (info.name.contains(name)) {
                    members.add(info);
                }
            }
        }
        mAdapter.setAll(members);
    }

    @Override
    public String getPageName() {
        return null;
    }

}
