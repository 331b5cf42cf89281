/*
 * Shows a group's members, taken from the fragment arguments, as a checklist under a floating
 * search bar, and expels the checked members through the IM tribe service. Each tap toggles
 * isCheck on the member object and updates count, and count drives the label of the right action.
 * searchFilter swaps the adapter's rows without touching mList. The right action collects the
 * checked userIds from mList, refuses if the current user is among them, and after confirmation
 * issues one expelMember call per id. flag tracks the expels still pending, and the activity
 * finishes with RESULT_OK once it reaches zero.
 */
package com.rennemex.dianshua.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.utils.ImageUtil;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.utils.UIUtils;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除成员
 */
public class FragmentDeleteMember extends ListFragment<CBTribeInfo> implements AdapterView.OnItemClickListener {
    /**
     * Members passed in under type_im_tribe_members_s. The adapter and the filter use copies of
     * this list that share its CBTribeInfo objects, so isCheck set through a row is also seen
     * here.
     */
    ArrayList<CBTribeInfo> mList = new ArrayList<>();
    /**
     * Number of currently checked rows, kept in step with isCheck by onItemClick; zero means there
     * is nothing to delete and the right action does nothing.
     */
    int count = 0;
    List<String> upIds = new ArrayList<>();
    /**
     * Expels still waiting for success: set to the checked count before any request is sent, and
     * lowered by one in each onSuccess.
     */
    int flag = 0;
    long mTribeId;
    /**
     * Set by an expel error; later loop iterations send a request only while it is false.
     */
    boolean isBreak;


    @Override
    public void initRefreshList() {
        setActionTVTitle("删除成员");
        showActionTVRight();
        setActionRightTVHideIcon("");
        // Pull refresh is off because the whole list comes from the arguments, which is why the
        // pull and online handlers below are empty.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (getArguments() != null) {
            mList = (ArrayList<CBTribeInfo>) getArguments().getSerializable("type_im_tribe_members_s");
            mTribeId = getArguments().getLong("type_im_tribe_id", 0);
        }
        // The search bar has a fixed height of 72dp and is laid over the list in the float layout
        // rather than scrolling with it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2Px(getAndActivity(), 72));
        View view = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_all_members_search, null);
        EditText editText = (EditText) view.findViewById(R.id.view_all_members_search_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, so clearing the text restores the full list.
                searchFilter(s.toString());
            }
        });
        view.setLayoutParams(layoutParams);
        getFloatLayoutRL().addView(view);
        // invisible copy of the search bar so the list starts below the floating one
        View headerView = LayoutInflater.from(getAndActivity()).inflate(R.layout.view_all_members_search, null);
        headerView.setVisibility(View.INVISIBLE);
        mListView.getRefreshableView().addHeaderView(headerView);
        mListView.getRefreshableView().setOnItemClickListener(this);
        // With no members, no adapter is set and the list stays empty.
        if (mList != null && mList.size() > 0) {
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public AndAdapter<CBTribeInfo> getAdapter() {
        // Uses a copy of mList so that setAll in searchFilter replaces rows without changing mList
        // itself.
        return new AndAdapter<CBTribeInfo>(getAndActivity(), R.layout.item_add_black_list, new ArrayList<>(mList)) {
            @Override
            protected void update(CBTribeInfo model, View cv, int position) {
                if (TextUtils.isEmpty(model.icon)) {
                    findImage(cv, R.id.item_add_black_head).setImageResource(R.drawable.show_tribe_manager);
                } else {
                    ImageUtil.loadHeadImg(getActivity(), model.icon, (ImageView) cv.findViewById(R.id.item_add_black_head));
                }
                // Name colour depends on role: 1 gives theme red; 4 gives blue for the signed-in
                // user and the subject colour for anyone else. Other roles set no colour.
                if (model.tribeRole == 1) {
                    findText(cv, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_cb_theme_red));
                } else if (model.tribeRole == 4) {
                    if (CBAPIHelper.getImUserBean().imUserName.equals(model.userId)) {
                        findText(cv, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_cb_theme_blue));
                    } else {
                        findText(cv, R.id.item_add_black_name).setTextColor(getResources().getColor(R.color.color_subject));
                    }

                }
                findText(cv, R.id.item_add_black_name).setText(model.name);
                // The check mark mirrors isCheck, so a reused row shows the state toggled in
                // onItemClick.
                if (model.isCheck){
                    findImage(cv,R.id.item_add_black_gou).setImageResource(R.drawable.icon_gou);
                }else {
                    findImage(cv,R.id.item_add_black_gou).setImageResource(R.drawable.un_gou);
                }
            }
        };
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initPullDownData() {

    }

    @Override
    public void initPullUpData() {

    }

    @Override
    public void onRequestOnline(int pageIndex, int pageCount) {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onClickActionRight() {
        // Recounts the checked members from mList instead of reusing count, and the result becomes
        // the number of expels to wait for.
        flag = 0;
        if (count > 0) {
            final List<String> checkList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isCheck) {
                    checkList.add(mList.get(i).userId);
                    flag = flag + 1;
                }
            }
            // checkList holds userId values, and they are compared here with the current user's
            // imUserName.
            if (checkList.contains(CBAPIHelper.getImUserBean().imUserName)) {
                showToast("您不能删除自己");
                return;
            }
            // Nothing is expelled if the user cancels this dialog.
            new AlertDialog.Builder(getAndActivity())
                    .setTitle("是否要删除这些会员？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset before the loop so that an error from an earlier attempt does
                            // not block this one.
                            isBreak = false;
                            for (int i = 0; i < checkList.size(); i++) {
                                if (!isBreak){
                                    CBIMHelper.getInstance().getIMKit().getTribeService().expelMember(new IWxCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            // Example: with 3 members checked, flag starts at 3.
                                            // Only the third success brings it to 0, shows the
                                            // success message and closes the screen with
                                            // RESULT_OK.
                                            flag = flag - 1;
                                            if (flag == 0) {
                                                ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "删除成功"));
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            }
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "删除失败"));
                                            // Stops later iterations from sending requests; flag
                                            // stays above zero, so the screen is not closed.
                                            isBreak = true;
                                        }

                                        @Override
                                        public void onProgress(int i) {

                                        }
                                    }, mTribeId, checkList.get(i));
                                }

                            }

                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // two header views precede the items
        CBTribeInfo info = mAdapter.getItem(position - 2);
        if (info.isCheck) {
            ((ImageView) view.findViewById(R.id.item_add_black_gou)).setImageResource(R.drawable.un_gou);
            info.isCheck = false;
            count = count - 1;
        } else {
            ((ImageView) view.findViewById(R.id.item_add_black_gou)).setImageResource(R.drawable.icon_gou);
            info.isCheck = true;
            count = count + 1;
        }
        // The label reads 删除(2) when two members are checked and is blank at zero.
        setActionRightTVHideIcon(count == 0 ? "" : "删除(" + count + ")");
    }

    public void searchFilter(String mKeyWord) {
        // An empty keyword resets the rows to a fresh copy of every member.
        if (TextUtils.isEmpty(mKeyWord)) {
            mAdapter.setAll(new ArrayList<>(mList));
            return;
        }
        ArrayList<CBTribeInfo> mFilterKeyInfos = new ArrayList<>();
        for (CBTribeInfo info : mList) {
            // Case-sensitive substring match on name, and members with no name never match.
            // Example: the keyword "an" keeps "Zhang" but not "ZHANG".
            if (!TextUtils.isEmpty(info.name) && info.name.contains(mKeyWord)) {
                mFilterKeyInfos.add(info);
            }
        }
        mAdapter.setAll(mFilterKeyInfos);
    }
}
