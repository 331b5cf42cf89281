/*
 * Shows the SN passed in the "sn" extra as a confirmation page, where both the confirm label and
 * the back icon simply close the activity.
 */
package com.rennemex.dianshua.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;

/**
 * 设备状态展示
 */

public class StatueSnActivity extends Activity {
    private ImageView back_iv;
    private TextView sn, submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ditale_sb_ac);

        sn = (TextView) findViewById(R.id.sn);
        submit = (TextView) findViewById(R.id.sn_sure);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra yields null, which the concatenation prints as "null" after the label.
        sn.setText("SN号:" + getIntent().getStringExtra("sn"));
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
