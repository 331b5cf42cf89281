/*
 * Lists a group's blacklist and lets the user remove entries or open a screen to add new ones.
 * requestOnlineBlackList fetches the blacklisted imUids from the backend. syncUserInfo then asks
 * the IM contact service for their profiles and puts them into the adapter on the main thread.
 * Removing an entry asks for confirmation, calls the backend delete and, on success, drops the
 * matching profile from mBlackList. A result code of 2 from the add screen triggers a reload and
 * marks this screen's result as RESULT_OK.
 */
package com.rennemex.dianshua.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.TribeBlackList;
import com.rennemex.dianshua.base.ListFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.utils.ImageUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.base.AndAdapter;
import com.alreza.lib.view.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 群黑名单
 */
public class FragmentTribeBlackList extends ListFragment<YWProfileInfo> {
    private long mTribeId;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Backing list handed to the adapter; requestRemoveBlack deletes from it directly.
     */
    private ArrayList<YWProfileInfo> mBlackList = new ArrayList<>();
    /**
     * Group members from the arguments, passed on unchanged to the add screen.
     */
    private ArrayList<CBTribeInfo> mAllMembers;

    @Override
    public void initRefreshList() {
        setActionTVTitle("黑名单");
        showActionTVRight();
        setActionRightTVHideIcon("添加");
        // Pulls are off; data is loaded only by requestOnlineBlackList.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (getArguments() != null) {
            mAllMembers = (ArrayList<CBTribeInfo>) getArguments().getSerializable("type_im_tribe_members_s");
            mTribeId = getArguments().getLong("type_im_tribe_id", 0);
        }
        requestOnlineBlackList();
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
        Bundle b = new Bundle();
        b.putLong("type_im_tribe_id", mTribeId);
        // Members are forwarded only when they were given, while the group id is always forwarded.
        if (mAllMembers != null) {
            b.putSerializable("type_im_tribe_members_s", mAllMembers);
        }
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_IM_TRIBE_ADD_BLACK_LIST, b), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the add screen counts as a change; any other result leaves the
        // list as it is.
        if (requestCode == 1 && resultCode==2) {
            //更新数据
            getAndActivity().setResult(Activity.RESULT_OK);
            requestOnlineBlackList();
        }
    }

    @Override
    public AndAdapter<YWProfileInfo> getAdapter() {
        return new AndAdapter<YWProfileInfo>(getAndActivity(), R.layout.item_all_members, mBlackList) {
            @Override
            protected void update(final YWProfileInfo model, View cv, int position) {
                // Every row of this list shows the remove text.
                findText(cv, R.id.item_remove_tv).setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(model.icon)) {
                    findImage(cv, R.id.item_all_memebers_iv).setImageResource(R.drawable.show_tribe_manager);
                } else {
                    ImageUtil.loadHeadImg(getActivity(), model.icon, (ImageView) cv.findViewById(R.id.item_all_memebers_iv));
                }
                findText(cv, R.id.item_all_memebers_tv).setText(model.nick);
                // Wires the remove text for this position; onClick below tells it apart by view
                // id.
                clicked(position, R.id.item_remove_tv, cv);
            }

            @Override
            protected void onClick(int position, View v) {
                super.onClick(position, v);
                // The item is read before the dialog, so a confirmed removal targets the row that
                // was tapped.
                final YWProfileInfo info = getItem(position);
                if (v.getId() == R.id.item_remove_tv) {
                    new AlertDialog.Builder(getAndActivity()).setTitle("确认移除黑名单吗?")
                            .setPositiveButton("移除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestRemoveBlack(info.userId);
                                }
                            }).setNegativeButton("取消", null).show();
                }

            }
        };
    }

    @Override
    public String getPageName() {
        return FragmentTribeBlackList.class.getSimpleName();
    }

    public void requestOnlineBlackList() {
        showProgress();
        // The request runs on an io thread, results arrive on the main thread, and the
        // subscription is dropped when the fragment is destroyed.
        BackendApi.getIntance().getTribeBlackList(String.valueOf(mTribeId))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<List<TribeBlackList>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    @Override
                    public void onNext(BaseBean<List<TribeBlackList>> listBaseBean) {
                        if (listBaseBean != null) {
                            // When ids are found the progress stays shown, because syncUserInfo
                            // dismisses it after the profile fetch; every other path dismisses it
                            // here.
                            if (listBaseBean.result != null && !listBaseBean.result.isEmpty()) {
                                List<String> uidS = new ArrayList<>();
                                for (TribeBlackList tribeBlackList : listBaseBean.result) {
                                    uidS.add(tribeBlackList.imUid);
                                }
                                syncUserInfo(uidS);
                            } else {
                                dismissProgress();
                            }
                        } else {
                            dismissProgress();
                        }
                    }
                });
    }

    public void syncUserInfo(List<String> uidS) {
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... objs) {
                dismissProgress();
                // The first callback value is taken as the list of profiles fetched for uidS.
                final List<YWProfileInfo> profileInfos = (List<YWProfileInfo>) objs[0];     // 用户信息
                // A null or empty profile list leaves the current rows unchanged.
                if (profileInfos != null && !profileInfos.isEmpty()) {
                    // Posted to the main looper so that setAll runs on the main thread whatever
                    // thread delivers the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setAll(profileInfos);
                        }
                    });
                }
            }

            @Override
            public void onError(int objs, String desc) {
                dismissProgress();
            }

            @Override
            public void onProgress(int objs) {

            }
        };
        CBIMHelper.getInstance().getIMKit().getContactService().fetchUserProfiles(uidS, callback);
    }

    public void requestRemoveBlack(final String imUid) {
        showProgress();
        BackendApi.getIntance().deleteTribeBlackList(String.valueOf(mTribeId), imUid)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    @Override
                    public void onNext(BaseBean o) {
                        // A success value of 1 means the entry was removed; anything else, or a
                        // null body, shows the failure toast.
                        if (o != null && o.success == 1) {
                            showToast("移除成功");
                            // Removes only the first row whose userId equals imUid, then stops.
                            for (int i = 0; i < mBlackList.size(); i++) {
                                if(mBlackList.get(i).userId.equals(imUid)){
                                    mBlackList.remove(i);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }else{
                            showToast("移除失败");
                        }
                        // The progress is dismissed whether or not the removal succeeded.
                        dismissProgress();
                    }
                });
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
}
