/*
 * Shows a group chat's management screen: a grid of up to eight member cells, plus rows for all
 * members, group name, notice and blacklist. The group id comes from the fragment arguments. The
 * IM tribe service supplies the cached group, then two server fetches refresh the group details
 * and the member list. Member profiles are fetched next and posted to the main thread before the
 * grid is filled. A change listener updates the member count on joins and quits and is removed in
 * onDestroy. Row clicks open other screens for a result, and any successful result reloads
 * everything.
 */
package com.rennemex.dianshua.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.custom.CBCustomChattingUI;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.feature.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FragmentTribeManager extends BaseFragment {

    /**
     * Registered with the tribe service in initTribeInfo and removed in onDestroy, so it must be
     * created before initTribeInfo runs.
     */
    private IYWTribeChangeListener mTribeChangedListener;
    private AndAdapter<CBTribeInfo> mAdapter;
    /**
     * Fixed cell height in pixels, converted from 88 dp in bindView and applied to every grid
     * cell.
     */
    private int mItemHeight;
    private IYWTribeService mYWTribeService;
    private YWTribe mYWTribe;
    private CBCommonItemView mAllMemberCIV;
    private CBCommonItemView mTribeNameCIV;
    private EditText mTribePublicCIV;
    private LinearLayout mTribePublicLL;
    private CBCommonItemView mTribeBlackCIV;
    private ScrollGridView mGridView;
    /**
     * Request codes for the screens launched from this fragment; onActivityResult does not tell
     * them apart.
     */
    private final int RESULT_ALL_MEMBER = 1;
    private final int RESULT_TRIBE_NAME = 2;
    private final int RESULT_TRIBE_PUBLIC = 3;
    private final int RESULT_TREBE_BLACK = 4;
    private final int RESULT_DELETE_MEMBER = 5;
    /**
     * Shown in the all-members row title; set from the group object on each fetch and on join or
     * quit events.
     */
    private int mTribeMemberCount;
    private long mTribeId;
    /**
     * Full member list, host first once profiles arrive; passed as a Serializable extra to the
     * member, blacklist and delete screens.
     */
    private ArrayList<CBTribeInfo> mList = new ArrayList<CBTribeInfo>();
    /**
     * Display list for the grid: the members of mList plus, when there are at most seven entries,
     * one placeholder cell for deleting members.
     */
    private ArrayList<CBTribeInfo> mList4Adapter = new ArrayList<CBTribeInfo>();
    /**
     * Posts work to the main looper because service and profile callbacks update views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsHost = false;
    /**
     * Set once the placeholder cell is appended, so a second fill adds no second placeholder;
     * reset in onActivityResult before a reload.
     */
    private boolean mIsAdd = false;
    /**
     * Time in milliseconds of the last accepted activity result, used to drop results that come
     * within 2500 ms of it.
     */
    long time = 0l;

    @Override
    public String getPageName() {
        return FragmentTribeManager.class.getSimpleName();
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        setActionTVTitle("\u7fa4\u7ba1\u7406");
        hideActionTVRight();
        if (getArguments() != null) {
            mTribeId = getArguments().getLong("type_im_tribe_id", 0);
        }
        // A missing argument leaves the id at 0, so both a missing id and a non-positive id close
        // the screen before any view or service work.
        if (mTribeId <= 0) {
            showToast(R.string.pro_data_error);
            getAndActivity().finish();
            return;
        }

        mItemHeight = UIUtils.dip2Px(getAndActivity(), 88);
        mGridView = (ScrollGridView) rootView.findViewById(R.id.fg_tribe_manager_sgv);
        mAllMemberCIV = (CBCommonItemView) rootView.findViewById(R.id.fg_tribe_manager_all_member_civ);
        mTribeNameCIV = (CBCommonItemView) rootView.findViewById(R.id.fg_tribe_manager_tribe_name_civ);
        mTribePublicCIV = (EditText) rootView.findViewById(R.id.fg_tribe_manager_tribe_public_civ);
        mTribePublicLL = (LinearLayout) rootView.findViewById(R.id.fg_tribe_manager_tribe_public_ll);
        mTribeBlackCIV = (CBCommonItemView) rootView.findViewById(R.id.fg_tribe_manager_black_civ);

        mAdapter = new AndAdapter<CBTribeInfo>(getAndActivity(), R.layout.item_tribe_manager) {

            @Override
            protected void update(CBTribeInfo bean, View convertView, int position) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
                // Only the first seven positions show members; getCount caps the grid at eight, so
                // position 7 always shows the delete icon.
                if (position < 7) {
                    // The placeholder is the item with an empty icon and the name "null", as built
                    // in bindContactsInfo; it shows the delete icon and no label.
                    if (TextUtils.isEmpty(bean.icon) && "null".equals(bean.name)) {
                        findImage(convertView, R.id.item_tribe_manager_civ).setImageResource(R.drawable.icon_delete_member);
                        findText(convertView, R.id.item_tribe_manager_tv).setText("");
                    } else if (TextUtils.isEmpty(bean.icon)) {
                        findImage(convertView, R.id.item_tribe_manager_civ).setImageResource(R.drawable.show_tribe_manager);
                    } else {
                        ImageUtil.loadHeadImg(FragmentTribeManager.this.getActivity(), bean.icon, (ImageView) convertView.findViewById(R.id.item_tribe_manager_civ));
                    }
                    // Role 1 is treated as the host, the same role bindContactsInfo moves to the
                    // front. Role 4 is blue only for the logged-in user. Other roles do not set a
                    // colour here.
                    if (bean.tribeRole == 1) {
                        findText(convertView, R.id.item_tribe_manager_tv).setTextColor(FragmentTribeManager.this.getResources().getColor(R.color.color_cb_theme_red));
                    } else if (bean.tribeRole == 4) {
                        if (CBAPIHelper.getImUserBean().imUserName.equals(bean.userId)) {
                            findText(convertView, R.id.item_tribe_manager_tv).setTextColor(FragmentTribeManager.this.getResources().getColor(R.color.color_cb_theme_blue));
                        } else {
                            findText(convertView, R.id.item_tribe_manager_tv).setTextColor(FragmentTribeManager.this.getResources().getColor(R.color.color_subject));
                        }
                    }
                    if (TextUtils.isEmpty(bean.icon) && "null".equals(bean.name)) {
                        findText(convertView, R.id.item_tribe_manager_tv).setText("");
                    } else {
                        findText(convertView, R.id.item_tribe_manager_tv).setText(bean.name);
                    }
                } else {
                    findImage(convertView, R.id.item_tribe_manager_civ).setImageResource(R.drawable.icon_delete_member);
                    findText(convertView, R.id.item_tribe_manager_tv).setText("");
                }

            }

            @Override
            public int getCount() {
                if (items == null || items.size() == 0) {
                    return 0;
                }
                // Caps the grid at eight cells. Example: 12 members give 8 cells; 5 members plus
                // the placeholder give 6.
                return Math.min(items.size(), 8);
            }
        };
        mGridView.setAdapter(mAdapter);
        // The listener must exist before initTribeInfo registers it, and initView's updateView
        // needs the cached group that initTribeInfo loads.
        initTribeChangedListener();
        initTribeInfo();
        initView();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CBTribeInfo bean = (CBTribeInfo) mAdapter.getItem(position);
                // The placeholder cell, any cell without a userId, and the eighth cell (which
                // always shows the delete icon) open the delete-member screen. Tapping your own
                // cell does nothing; any other member opens a one-to-one chat.
                if (TextUtils.isEmpty(bean.userId) || position == 7) {
                    Bundle bun = new Bundle();
                    bun.putLong("type_im_tribe_id", mTribeId);
                    bun.putSerializable("type_im_tribe_members_s", mList);
                    startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_DELETE_MEMBER, bun), RESULT_DELETE_MEMBER);
                } else {
                    if (!bean.userId.equals(CBAPIHelper.getImUserBean().imUserName)) {
                        CBIMHelper.getInstance().jumpChatting2P2P(getAndActivity(), bean.userId);
                    }
                }
            }
        });
    }

    private void initTribeInfo() {
        mYWTribeService = CBIMHelper.getInstance().getIMKit().getTribeService();
        // Uses the locally cached group first so the rows can show a name and notice before the
        // server fetch returns.
        if (mYWTribe == null) {
            mYWTribe = mYWTribeService.getTribe(mTribeId);
        }
        mYWTribeService.addTribeListener(mTribeChangedListener);
        initTribeMemberList();
        getTribeInfoFromServer();
    }

    private void initView() {
        mAllMemberCIV.setOnClickListener(this);
        mTribeNameCIV.setOnClickListener(this);
        mTribePublicCIV.setOnClickListener(this);
        mTribePublicLL.setOnClickListener(this);
        mTribeBlackCIV.setOnClickListener(this);

        updateView();
    }

    private void initTribeChangedListener() {
        mTribeChangedListener = new IYWTribeChangeListener() {

            @Override
            public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {

            }

            @Override
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {

            }

            @Override
            public void onUserRemoved(YWTribe tribe, YWTribeMember member) {

            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember member) {
                // Reads the count on the callback's thread, then posts only the view update to the
                // main thread.
                FragmentTribeManager.this.mTribeMemberCount = tribe.getMemberCount();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateTribeMemberCount();
                    }
                });
            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember member) {
                // Refetches the group instead of updating the row directly; getTribeInfoFromServer
                // posts updateView, which refreshes the count row.
                FragmentTribeManager.this.mTribeMemberCount = tribe.getMemberCount();
                getTribeInfoFromServer();
            }

            @Override
            public void onTribeInfoUpdated(YWTribe tribe) {

            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {

            }

            @Override
            public void onInvite(YWTribe tribe, YWTribeMember member) {

            }
        };

    }


    private void initTribeMemberList() {
        // Called from initTribeInfo before getTribeInfoFromServer; the two fetches run
        // independently, and either may finish first.
        getTribeMembersFromServer();
    }

    private void getTribeMembersFromServer() {
        mYWTribeService.getMembersFromServer(new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first result element is taken as the member list. An error or
                        // progress callback does nothing, so a failed fetch leaves the current
                        // display as it is.
                        final List<WXTribeMember> manageList = (List<WXTribeMember>) result[0];
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // bindContactsInfo fills mList synchronously before its profile
                                // request, so the host check on the next lines already sees the
                                // new members.
                                bindContactsInfo(manageList);
                                // The title and the chat screen's title both show the member list
                                // size, which may differ from mTribeMemberCount taken from the
                                // group object.
                                setActionTVTitle("\u7fa4\u7ba1\u7406(" + manageList.size() + ")");
                                CBCustomChattingUI.refreshTribeTitle(manageList.size() + "");
                                updateHostOption(CBIMHelper.getInstance().isTribeHost4My(mList));
                                updateView();
                            }
                        });
                    }
                });
            }

            @Override
            public void onProgress(int num) {
            }

            @Override
            public void onError(int errorCode, String description) {
            }
        }, mTribeId);
    }


    private void getTribeInfoFromServer() {
        mYWTribeService.getTribeFromServer(new IWxCallback() {
            @Override
            public void onSuccess(final Object... result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the cached group so later clicks on the name and notice rows
                        // pass the server's values to the edit screens.
                        mYWTribe = (YWTribe) result[0];
                        FragmentTribeManager.this.mTribeMemberCount = mYWTribe.getMemberCount();
                        updateView();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int errCode, String description) {
            }
        }, mTribeId);
    }

    private void updateView() {
        // Before any group object is available, only the member count row is refreshed.
        if (mYWTribe != null) {
            mTribeNameCIV.setContent(mYWTribe.getTribeName());
            mTribePublicCIV.setText(mYWTribe.getTribeNotice());
        }
        updateTribeMemberCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mYWTribeService != null) {
            mYWTribeService.removeTribeListener(mTribeChangedListener);
        }
    }

    private void updateTribeMemberCount() {
        mAllMemberCIV.setTitle("\u5168\u90e8\u6210\u5458(" + mTribeMemberCount + ")");
    }

    @Override
    public void onViewClick(View view) {
        Bundle bun = new Bundle();
        switch (view.getId()) {
            case R.id.fg_tribe_manager_all_member_civ:
                // Opens the member list only after the grid has been filled at least once.
                if (mAdapter.getItems().size() == 0) {
                    showToast("数据异常");
                    return;
                }
                bun.putLong("type_im_tribe_id", mTribeId);
                bun.putSerializable("type_im_tribe_members_s", mList);
                startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_ALL_MEMBERS, bun), RESULT_ALL_MEMBER);
                break;

            case R.id.fg_tribe_manager_black_civ:
                bun.putLong("type_im_tribe_id", mTribeId);
                bun.putSerializable("type_im_tribe_members_s", mList);
                startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_BLACK_LIST, bun), RESULT_TREBE_BLACK);
                break;

            case R.id.fg_tribe_manager_tribe_name_civ:
                // Only the host may edit the name or notice; for other users these clicks are
                // ignored. updateHostOption sets this flag after each member fetch.
                if (!mIsHost) {
                    return;
                }
                bun.putLong("type_im_tribe_id", mTribeId);
                bun.putString("type_im_tribe_name", mYWTribe.getTribeName());
                bun.putString("type_im_tribe_public", mYWTribe.getTribeNotice());
                // The op value tells the shared edit screen which field to change: 1 for the name
                // here, 2 for the notice below.
                bun.putLong("type_im_tribe_op", 1L);
                startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_MODIFY_NAME, bun), RESULT_TRIBE_NAME);
                break;
            case R.id.fg_tribe_manager_tribe_public_civ:
            // Both the notice text field and its surrounding layout open the notice editor.
            case R.id.fg_tribe_manager_tribe_public_ll:
                if (!mIsHost) {
                    return;
                }
                bun.putLong("type_im_tribe_id", mTribeId);
                bun.putString("type_im_tribe_name", mYWTribe.getTribeName());
                bun.putString("type_im_tribe_public", mYWTribe.getTribeNotice());
                bun.putLong("type_im_tribe_op", 2L);
                startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_MODIFY_PUBLIC, bun), RESULT_TRIBE_PUBLIC);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result reloads, whatever the request code.
        if (resultCode == getAndActivity().RESULT_OK) {
            // Debounces reloads to one per 2500 ms. Example: results at t=0 and t=1000 ms trigger
            // one reload; a result at t=3000 ms triggers another.
            if (time == 0 || System.currentTimeMillis() - time > 2500) {
                time = System.currentTimeMillis();
                mList.clear();
                mList4Adapter.clear();
                // Clearing the flag together with the display list lets the next fill add the
                // placeholder again.
                mIsAdd = false;
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                getTribeMembersFromServer();
                getTribeInfoFromServer();
            }
        }
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_tribe_manager;
    }

    /**
     * Also shows the arrow on the name row only for the host, which hints that the row can be
     * edited.
     */
    public void updateHostOption(boolean isHost) {
        this.mIsHost = isHost;
        if (isHost) {
            mTribeNameCIV.displayArrow();
        } else {
            mTribeNameCIV.hideArrow();
        }
    }

    public void bindContactsInfo(List<WXTribeMember> manageList) {
        List<String> userList = new ArrayList<String>();
        mList.clear();
        for (YWTribeMember member : manageList) {
            // Profiles are requested by short user id, and updateMember later matches on the same
            // short form.
            String showID = AccountUtils.getShortUserID(member.getUserId());
            userList.add(showID);
            // mList is rebuilt at once from the raw members; names and icons are filled in only
            // when the profile fetch succeeds.
            mList.add(new CBTribeInfo(member));
        }
        CBIMHelper.getInstance().getIMKit().getContactService().fetchUserProfiles(userList, new IWxCallback() {

            public void onSuccess(Object... result) {
                if (result != null) {
                    List<YWProfileInfo> infos = (List<YWProfileInfo>) result[0];
                    // With no profiles returned the grid is not filled at all, and mList keeps
                    // members without names or icons.
                    if (infos == null || infos.isEmpty()) {
                        return;
                    }
                    for (YWProfileInfo info : infos) {
                        // Runs on the callback's thread and changes the beans in place before the
                        // main-thread post below reads them.
                        updateMember(info);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Move the tribe host to the front of the list
                            CBTribeInfo host = null;
                            for (CBTribeInfo bean : mList) {
                                if (bean.tribeRole == 1) {
                                    host = bean;
                                    break;
                                }
                            }
                            if (host != null) {
                                // Only the first role-1 member is moved. Example: [A, B(host), C]
                                // becomes [B, A, C].
                                mList.remove(host);
                                mList.add(0, host);
                            }
                            for (int i = 0; i < mList.size(); i++) {
                                // Appends to the display list without clearing it; only
                                // onActivityResult clears it.
                                mList4Adapter.add(mList.get(i));
                            }
                            // Placeholder item for the delete-member entry
                            if (mList4Adapter.size() <= 7 && !mIsAdd) {
                                CBTribeInfo info = new CBTribeInfo();
                                info.icon = "";
                                info.name = "null";
                                mList4Adapter.add(info);
                                mIsAdd = true;
                            }
                            mAdapter.setAll(mList4Adapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            public void updateMember(YWProfileInfo info) {
                if (info == null) {
                    return;
                }
                for (CBTribeInfo bean : mList) {
                    // Matched on the short form of the stored ID, which is the form that was
                    // requested. Every matching entry gets the nick and icon.
                    if (AccountUtils.getShortUserID(bean.userId).equals(info.userId)) {
                        // Every bean whose short id matches gets the nick and icon, so duplicate
                        // ids all receive the same profile.
                        bean.name = info.nick;
                        bean.icon = info.icon;
                    }
                }
            }

            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
            }
        });
    }
}
