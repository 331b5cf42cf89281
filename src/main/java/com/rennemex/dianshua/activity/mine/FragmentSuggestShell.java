/*
 * Offers two ways to invite someone to open a store. One is a WeChat share through Umeng's
 * ShareAction with fixed text, an invitation link, the app icon and a title. The other is an SMS
 * draft addressed to the "mobile" argument with the same text and link. bindView also asks for a
 * set of runtime permissions each time the view is bound.
 */
package com.rennemex.dianshua.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class FragmentSuggestShell extends BaseFragment {
    private Button WXBtn,DXBtn;
    /**
     * Stays null when the fragment has no arguments; the SMS branch treats null and empty alike
     * through TextUtils.isEmpty.
     */
    private String mobile;

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("付款信息");
        hideActionTVRight();
        WXBtn = (Button) v.findViewById(R.id.wx_suggest_btn);
        WXBtn.setOnClickListener(this);
        DXBtn = (Button) v.findViewById(R.id.dx_suggest_btn);
        DXBtn.setOnClickListener(this);

        if(getArguments() != null){
            mobile = getArguments().getString("mobile");
        }

        String [] PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS
        };


        // Request code 100 is not handled in this class, so the outcome of this request does not
        // change what the buttons do.
        ActivityCompat.requestPermissions(getActivity(),PERMISSIONS,100);
    }

    @Override
    public String getPageName() {
        return FragmentSuggestShell.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_suggest_shell;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.wx_suggest_btn:
                // The app icon drawable is wrapped as the share image, and its toString is shown
                // in a toast before sharing starts.
                UMImage image = new UMImage(getActivity(), R.drawable.icon);
                Toast.makeText(getActivity(), image.toString(), Toast.LENGTH_SHORT).show();
                // The callback only toasts on success or error; a cancelled share does nothing.
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText("我发现了一个非常好的应用-点刷,我已经注册开店啦,赶紧来开店吧!")
                        .withTargetUrl("http://open.payservice.example/qz/join")
                        .withMedia(image).withTitle("开店邀请").setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(getActivity(), " 分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(getActivity(), " 分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();

                break;
            case R.id.dx_suggest_btn:
                // Returns before building the intent, so no SMS app is opened without a number.
                if (TextUtils.isEmpty(mobile)){
                    showToast("手机号为空");
                    return;
                }
                // ACTION_SENDTO with a smsto: URI opens an SMS composer for that number, and the
                // sms_body extra pre-fills the invitation text.
                Uri uri = Uri.parse("smsto:" + mobile);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "我发现了一个非常好的应用-点刷,我已经注册开店啦,赶紧来开店吧! " + "http://open.payservice.example/qz/join");
                startActivity(intent);
                break;
        }
    }

}
