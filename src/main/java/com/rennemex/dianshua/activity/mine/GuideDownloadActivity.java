/*
 * Asks the user to download a separate build of the app, with part of the message in red. The
 * close icon just finishes the activity, and the download button hands a web address to any app
 * that handles ACTION_VIEW. A touch outside the window also finishes it.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;

public class GuideDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "GuideDownloadActivity";

    ImageView cancelBtn;
    TextView activityDes;
    TextView downloadBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_download);
        cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
        activityDes = (TextView) findViewById(R.id.activity_des);
        downloadBtn = (TextView) findViewById(R.id.downloadBtn);
        cancelBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        // On a window smaller than the screen, a touch outside its bounds finishes the activity,
        // just like the close icon does.
        setFinishOnTouchOutside(true);

        String string = "为了给你提供更优质的服务、更多样的营销活动，" +
                "请下载蓝版<font color=#ff0000>点刷mpos</font>。";
        // Html.fromHtml turns the font tag into a colour span, so only the wrapped words appear in
        // red.
        Spanned spanned = Html.fromHtml(string);
        activityDes.setText(spanned);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.downloadBtn:
                Uri uri = Uri.parse("http://www.download.example/mpos.html");
                // The activity stays open after the viewer launches, so the user returns to this
                // prompt.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }

    }

}
