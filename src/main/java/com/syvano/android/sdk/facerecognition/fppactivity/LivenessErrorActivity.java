/*
 * Screen shown after a failed liveness check, with a centred message and a retry button placed
 * under the title bar of the base page.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 活体检测失败：重新检测回到人脸识别页面
 */
public class LivenessErrorActivity extends TitleActivity {

    @Override
    public void initViews() {
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "人脸识别");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView tvMessage = new TextView(this);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setText("活体检测失败");
        layout.addView(tvMessage);
        Button btRetry = new Button(this);
        btRetry.setText("重新检测");
        // Retry only finishes this screen, so the user lands on whatever screen lies below it in
        // the back stack; nothing new is started here.
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(btRetry);
        setContent(layout);
    }

    /**
     * Nothing to load, since the whole screen is built in initViews.
     */
    @Override
    public void initData() {
    }
}
