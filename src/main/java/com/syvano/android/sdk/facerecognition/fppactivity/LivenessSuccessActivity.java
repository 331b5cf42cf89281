/*
 * Screen shown after a passed liveness check, with a centred message and a next button that moves
 * on to the ID card screen.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 活体检测成功：下一步进入身份证识别
 */
public class LivenessSuccessActivity extends TitleActivity {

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
        tvMessage.setText("活体检测成功");
        layout.addView(tvMessage);
        Button btNext = new Button(this);
        btNext.setText("下一步");
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID card screen is started before finish() removes this page from the back
                // stack, so Back from the ID card screen does not return here.
                startActivity(new Intent(LivenessSuccessActivity.this, ObtainIDCardActivity.class));
                finish();
            }
        });
        layout.addView(btNext);
        setContent(layout);
    }

    /**
     * Nothing to load, since the layout is fixed.
     */
    @Override
    public void initData() {
    }
}
