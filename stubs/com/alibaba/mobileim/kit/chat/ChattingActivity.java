/* Stand-in for the IM SDK's chat screen (not served): hosts ChattingFragment for one conversation of a kit.
 * Extras: EXTRA_KIT_USER_ID and one of EXTRA_TARGET_ID (one-to-one), EXTRA_TRIBE_ID or EXTRA_CONVERSATION_ID. */
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class ChattingActivity extends FragmentActivity {
    private int mContainerId;
    public static final String EXTRA_KIT_USER_ID = "im_kit_user_id";
    public static final String EXTRA_TARGET_ID = "im_target_id";
    public static final String EXTRA_TRIBE_ID = "im_tribe_id";
    public static final String EXTRA_CONVERSATION_ID = "im_conversation_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container keeps its id across re-creation so the restored fragment finds it.
        mContainerId = savedInstanceState != null ? savedInstanceState.getInt("im_container_id") : View.generateViewId();
        container.setId(mContainerId);
        setContentView(container);
        if (savedInstanceState == null) {
            ChattingFragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(mContainerId, fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("im_container_id", mContainerId);
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // Another conversation asked for: show it in place of the current one.
        setIntent(intent);
        ChattingFragment fragment = new ChattingFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(mContainerId, fragment).commit();
    }
}
