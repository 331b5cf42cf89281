/*
 * Edits either a group's name or its notice, chosen by the long argument type_im_tribe_op: 1 edits
 * the name and 2 edits the notice. getContentLayoutId picks the layout, and bindView sets the
 * title and fills the editor with the current value. The right action rejects empty text, then
 * calls requestOnline, which sends only the edited field through modifyTribeInfo. On success, an
 * edited notice is also posted to the group's chat, and the activity finishes with RESULT_OK.
 */
package com.rennemex.dianshua.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.im.CBIMHelper;
import com.rennemex.dianshua.im.custom.CBCustomChattingOperation;

/**
 * 修改群资料
 */
public class FragmentModifyTribe extends BaseFragment {
    private long mTribeId;
    private String mTribeName;
    private String mTribePubic;
    private EditText mTribeNameCIV;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to 1, but getContentLayoutId and bindView both overwrite it from the arguments when
     * these exist.
     */
    private long mType = 1;
    public static final int TYPE_MODIFY_NAME = 1;
    public static final int TYPE_MODIFY_PUBLIC = 2;

    @Override
    public int getContentLayoutId() {
        if (getArguments() != null) {
            mType = getArguments().getLong("type_im_tribe_op");
        }
        // Any type other than 2 gets the name layout, including 0, which getLong returns when the
        // key is absent.
        if (TYPE_MODIFY_PUBLIC != mType) {
            return R.layout.fg_modify_tribe_name;
        } else {
            return R.layout.fg_modify_tribe_notice;
        }

    }

    @Override
    public String getPageName() {
        return FragmentModifyTribe.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        if (getArguments() != null) {
            mTribeId = getArguments().getLong("type_im_tribe_id", 0);
            mTribeName = getArguments().getString("type_im_tribe_name");
            mTribePubic = getArguments().getString("type_im_tribe_public");
            mType = getArguments().getLong("type_im_tribe_op");
            // The title and the button text are set only for types 1 and 2; any other value leaves
            // the defaults.
            if(mType==TYPE_MODIFY_NAME){
                setActionTVTitle(R.string.im_modify_tribe);
                setActionRightTVHideIcon(getString(R.string.save));
            }else if(mType==TYPE_MODIFY_PUBLIC){
                setActionTVTitle(R.string.im_tribe_public);
                setActionRightTVHideIcon(getString(R.string.done));
            }
        }
        // A missing id reads as 0, so the screen shows an error and closes before the editor is
        // bound.
        if (mTribeId <= 0) {
            showToast(R.string.pro_data_error);
            getAndActivity().finish();
            return;
        }
        mTribeNameCIV = (EditText) view.findViewById(R.id.fg_modify_tribe_civ);
        //公告
        if (TYPE_MODIFY_PUBLIC == mType) {
            mTribeNameCIV.setText(mTribePubic);
            //群名称
        } else if (TYPE_MODIFY_NAME == mType) {
            mTribeNameCIV.setText(mTribeName);
        }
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
        super.onClickActionRight();
        if (isCheckTitle()) {
            if (TYPE_MODIFY_PUBLIC == mType) {
                // The text is read now, before the dialog, and this value is what requestOnline
                // sends if the user confirms.
                mTribePubic = mTribeNameCIV.getText().toString();
                //更新发布群公告
                new AlertDialog.Builder(getActivity()).setMessage("该公告会通知全部群成员，是否发布？").setPositiveButton("发布", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //更新
                        requestOnline(true);
                    }
                }).setNegativeButton("取消", null).create().show();
            } else if (TYPE_MODIFY_NAME == mType) {
                // The name edit has no confirmation step and is sent at once.
                mTribeName = mTribeNameCIV.getText().toString();
                //更新群名
                requestOnline(false);
            }
        }
    }

    /**
     * 校验填字段是否都填了
     */
    public boolean isCheckTitle() {
        // Only an empty string fails; text made only of spaces passes.
        if (TextUtils.isEmpty(mTribeNameCIV.getText().toString())) {
            showToast(R.string.pro_data_null);
            return false;
        }
        return true;
    }


    //修改群信息
    public void requestOnline(boolean isPublic) {
        // Only one field is sent: the name when editing the name, or the notice alone with a null
        // name when editing the notice.
        String tribeNotice = null;
        String tribeName = null;
        tribeName = mTribeName;
        if(isPublic){
            tribeNotice = mTribePubic;
            tribeName = null;
        }
        CBIMHelper.getInstance().getIMKit().getTribeService().modifyTribeInfo(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The chat post, the message and finish all run on the UI thread through
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(TYPE_MODIFY_PUBLIC==mType){
                            // After a notice is saved, it is also posted to the group's chat as
                            // "@all " followed by the notice.
                            CBCustomChattingOperation.sendAtAllMessage(CBIMHelper.getInstance().getIMKit()
                                    .getConversationService().getTribeConversation(mTribeId), "@all " + mTribePubic);
                        }
                        ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "修改成功"));
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
            }

            // On failure the screen stays open, and the error text from the service is appended to
            // the message sent to baseHandler.
            @Override
            public void onError(int i, String s) {
                ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(1, "修改失败" + s));
            }

            @Override
            public void onProgress(int i) {

            }
        }, mTribeId, tribeName, tribeNotice);
    }
}
