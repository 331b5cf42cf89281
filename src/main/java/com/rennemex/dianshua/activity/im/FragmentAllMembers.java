/*
 * Shows every member of a tribe with a name search, opens a one-to-one chat on tap and expels a
 * member on long press. The member list and tribe id come from the fragment arguments into mList.
 * The adapter holds a separate copy that searchFilter replaces with matches, so both tap handlers
 * read the adapter's shown rows. After the IM SDK confirms an expel, the member is dropped from
 * both lists on the main thread through mHandler, and the activity result is set to RESULT_OK so
 * the caller can refresh.
 */
package com.rennemex.dianshua.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.utils.ImageUtil;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;

public class FragmentAllMembers extends ListFragment<CBTribeInfo> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ArrayList<CBTribeInfo> mList = new ArrayList<>();
    long mTribeId;
    /**
     * Handler on the main looper; SDK callbacks post through it so list and toast updates run on
     * the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initRefreshList() {
        setActionTVTitle("全部群成员");
        hideActionTVRight();
        // Pull to refresh is off since the members arrive through the arguments.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (getArguments() != null) {
            mList = (ArrayList<CBTribeInfo>) getArguments().getSerializable("type_im_tribe_members_s");
            mTribeId = getArguments().getLong("type_im_tribe_id", 0L);
        }

        ///////////////////////////////////////////////////////////////////////////////////
        // 顶部搜索
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, UIUtils.dip2Px(getAndActivity(), 72));
        // Floating search bar, full width and 72dp high, kept above the scrolling list.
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
                searchFilter(s.toString());
            }
        });
        vSearch.setLayoutParams(params);
        getFloatLayoutRL().addView(vSearch);
        //////////////////////////////////////////////////////////////////////////////////
        // 占位的ListView HeaderView
        View headViewSearch = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_all_members_search, null);
        // An invisible header of the same layout reserves room under the floating bar. It shifts
        // list positions by one, which the click handlers subtract.
        headViewSearch.setVisibility(View.INVISIBLE);
        mListView.getRefreshableView().addHeaderView(headViewSearch);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        // The empty view is added to the list's parent and registered with setEmptyView, so it
        // shows when the list is empty or a search matches nobody.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty_all_members, null);
        ((ViewGroup) mListView.getRefreshableView().getParent()).addView(emptyView);
        mListView.getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public AndAdapter<CBTribeInfo> getAdapter() {
        // The adapter works over a copy of mList, so filtering and removal must update both lists.
        return new AndAdapter<CBTribeInfo>(getAndActivity(), R.layout.item_all_members, new ArrayList(mList)) {
            @Override
            protected void update(CBTribeInfo dataBean, View convertView, int position) {
                // No avatar path falls back to the default tribe image.
                if (TextUtils.isEmpty(dataBean.icon)) {
                    findImage(convertView, R.id.item_all_memebers_iv).setImageResource(R.drawable.show_tribe_manager);
                } else {
                    ImageUtil.loadHeadImg(getActivity(), dataBean.icon, (ImageView) convertView.findViewById(R.id.item_all_memebers_iv));
                }
                // Role 1 names are red. Role 4 names are blue for the signed-in IM user and the
                // subject colour otherwise. Other roles keep the view's existing colour.
                if (dataBean.tribeRole == 1) {
                    findText(convertView, R.id.item_all_memebers_tv).setTextColor(getResources().getColor(R.color.color_cb_theme_red));
                } else if (dataBean.tribeRole == 4) {
                    if (CBAPIHelper.getImUserBean().imUserName.equals(dataBean.userId)) {
                        findText(convertView, R.id.item_all_memebers_tv).setTextColor(getResources().getColor(R.color.color_cb_theme_blue));
                    } else {
                        findText(convertView, R.id.item_all_memebers_tv).setTextColor(getResources().getColor(R.color.color_subject));
                    }
                }
                findText(convertView, R.id.item_all_memebers_tv).setText(dataBean.name);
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
    public String getPageName() {
        return FragmentAllMembers.class.getSimpleName();
    }

    /**
     * 点击成员进入单聊
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count turns the list position into an index into the shown rows:
        // with one header, tapping position 3 opens the third shown member.
        int headerViewsCount = position - mListView.getRefreshableView().getHeaderViewsCount();
        CBTribeInfo item = mAdapter.getItem(headerViewsCount);
        // Tapping your own entry does nothing.
        if (!item.userId.equals(CBAPIHelper.getImUserBean().imUserName)) {
            CBIMHelper.getInstance().jumpChatting2P2P(getAndActivity(), item.userId);
        }
    }

    /**
     * 长按踢除群成员
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same header offset as onItemClick; the member is read from the shown, possibly
        // filtered, rows.
        final int positionReal = position - mListView.getRefreshableView().getHeaderViewsCount();
        CBTribeInfo member = mAdapter.getItem(positionReal);
        // The signed-in user cannot expel themself. No dialog is shown, but the press is still
        // consumed.
        if (!member.userId.equals(CBAPIHelper.getImUserBean().imUserName)) {
            new AlertDialog.Builder(getAndActivity()).setTitle("是否要删除该会员:" + member.name)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The SDK call takes the callback, the tribe id and the member's user
                            // id; nothing changes locally until onSuccess.
                            CBIMHelper.getInstance().getIMKit().getTribeService().expelMember(new IWxCallback() {
                                @Override
                                public void onSuccess(Object... result) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The member captured at the long press is the one
                                            // removed once the SDK reports success.
                                            CBTribeInfo item = member;
                                            // mList is searched by userId, skipping null ids, and
                                            // only the first match is removed.
                                            for (int i = 0; i < mList.size(); i++) {
                                                if (mList.get(i).userId != null) {
                                                    if (mList.get(i).userId.equals(item.userId)) {
                                                        mList.remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                            // The adapter list is a separate copy, so the member
                                            // object is removed from it too. This keeps the shown
                                            // rows in step even while a search filter is active.
                                            mAdapter.getItems().remove(item);
                                            mAdapter.notifyDataSetChanged();
                                            // RESULT_OK tells the caller that the membership
                                            // changed.
                                            getAndActivity().setResult(Activity.RESULT_OK);
                                            Toast.makeText(getAndActivity(), "踢除成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int i) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    // The SDK's error text is shown as a toast on the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getAndActivity(), s, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }, mTribeId, member.userId);
                        }
                    }).setNegativeButton("取消", null).show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * 按名字搜索
     */
    public void searchFilter(String name) {
        // An empty query restores a copy of the full mList, which no longer holds any expelled
        // members.
        if (TextUtils.isEmpty(name)) {
            ArrayList<CBTribeInfo> members = new ArrayList<>(mList);
            mAdapter.setAll(members);
            return;
        }
        ArrayList<CBTribeInfo> members = new ArrayList<>();
        for (CBTribeInfo info : mList) {
            if (!TextUtils.isEmpty(info.name)) {
                // Matching is a case-sensitive substring test on the name; empty or null names are
                // skipped.
                if (info.name.contains(name)) {
                    members.add(info);
                }
            }
        }
        mAdapter.setAll(members);
    }
}
