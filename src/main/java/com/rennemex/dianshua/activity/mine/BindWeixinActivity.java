package com.rennemex.dianshua.activity.mine;

import android.view.View;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseActivity;

/**
 * 绑定微信, opened from 更多: a plain screen with its title that goes back.
 */
public class BindWeixinActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_bind_weixin;
    }

    @Override
    public void initBindView() {
        findViewById(R.id.view_action_left_tv).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.view_action_left_tv) {
            finish();
        }
    }
}
