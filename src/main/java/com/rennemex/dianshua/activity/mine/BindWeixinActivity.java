package com.rennemex.dianshua.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseActivity;

/**
 * Binding WeChat: the merchant follows the app's WeChat service account to get payment notices
 * and verification codes there. The button copies the account name and opens WeChat.
 */
public class BindWeixinActivity extends BaseActivity {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private String accountName;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_bind_weixin;
    }

    @Override
    public void initBindView() {
        accountName = getResources().getString(R.string.app_name) + "服务号";
        ((TextView) findViewById(R.id.bind_weixin_account)).setText(accountName);
        findViewById(R.id.view_action_left_tv).setOnClickListener(this);
        findViewById(R.id.bind_weixin_btn).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.view_action_left_tv:
                finish();
                break;
            case R.id.bind_weixin_btn:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("weixin", accountName));
                Intent intent = getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
                if (intent == null) {
                    showToast("已复制“" + accountName + "”，请安装微信后搜索关注");
                } else {
                    showToast("已复制“" + accountName + "”，请在微信中搜索关注");
                    startActivity(intent);
                }
                break;
        }
    }
}
