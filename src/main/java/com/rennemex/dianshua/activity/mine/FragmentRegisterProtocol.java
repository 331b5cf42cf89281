/*
 * Shows the service agreement text. It reads the raw protocol resource one byte at a time into a
 * ByteArrayBuffer, decodes the bytes as UTF-8, turns CRLF line breaks into LF and sets the result
 * on the TextView.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 用户协议
 *
 */
public class FragmentRegisterProtocol extends BaseFragment {
    private TextView mTvProtocol;

    @Override
    public String getPageName() {
        return FragmentRegisterProtocol.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_protocol;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        hideActionTVRight();
        setActionTVTitle("服务协议");
        mTvProtocol = (TextView) v.findViewById(R.id.tv_protocol);
        InputStream is = getResources().openRawResource(R.raw.protocol);
        // 8192 is only the starting capacity; the buffer grows as bytes are appended.
        ByteArrayBuffer baf = new ByteArrayBuffer(8192);
        try {
            int i;
            // read() returns one byte as 0 to 255, or -1 at the end. On an IOException the bytes
            // read so far are still shown.
            while ((i = is.read()) != -1) {
                baf.append(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decoding happens once after all bytes are collected, so multi-byte UTF-8 characters are
        // never split; "a\r\nb" becomes "a\nb".
        mTvProtocol.setText(EncodingUtils.getString(baf.toByteArray(), "UTF8").replaceAll("\r\n", "\n"));

    }

    @Override
    public void onViewClick(View v) {
    }
}
