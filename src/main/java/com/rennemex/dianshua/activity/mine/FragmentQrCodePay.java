/*
 * Shows a payment QR image downloaded from a URL passed in the fragment arguments, and lets the
 * user share the code link to WeChat or save the image to the gallery. bindView reads codeUrl and
 * imageUrl, then starts an asynchronous OkHttp download. The download callback decodes the body
 * into the bitmap field on a worker thread and posts the ImageView update through the handler. The
 * album button saves whatever bitmap the download has stored by then. Binding also sets the money
 * status to "1" through CBAPIHelper and requests a list of runtime permissions.
 */
package com.rennemex.dianshua.activity.mine;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.shared.ShareHelper;
import com.rennemex.dianshua.utils.ImageUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alreza.lib.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 二维码支付界面
 *
 */
public class FragmentQrCodePay extends BaseFragment {

    private ImageView mImage;
    private Button mShare, mAlbum;
    /**
     * Tied to the looper of the thread that builds the fragment; used to move the ImageView update
     * off OkHttp's callback thread.
     */
    Handler handler = new Handler();
    private static File appDir;
    private static String fileName;
    private String imageUrl, codeUrl;
    /**
     * Written by the download callback and read by the album button; null until a download has
     * decoded an image, and also null if the bytes could not be decoded.
     */
    private Bitmap bitmap;

    @Override
    public String getPageName() {
        return FragmentQrCodePay.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_qr_code_pay;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("二维码支付");
        hideActionTVRight();
        CBAPIHelper.setMoneyStatus(getContext(), "1");
        mImage = (ImageView) view.findViewById(R.id.iv_image);
        mShare = (Button) view.findViewById(R.id.btn_share);
        mAlbum = (Button) view.findViewById(R.id.btn_album);
        mShare.setOnClickListener(this);
        mAlbum.setOnClickListener(this);

        // getArguments() is dereferenced without a check, so this fragment must be created with an
        // arguments bundle holding both keys.
        codeUrl = getArguments().getString("codeUrl");
        imageUrl = getArguments().getString("imageUrl");
        Request request = new Request.Builder().url(imageUrl).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread, not the UI
        // thread.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download is only logged, so the image stays empty and bitmap stays
                // null.
                LogUtils.e("==================请求失败:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed in finally, so the connection is released even if decoding
                // throws.
                InputStream is = response.body().byteStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    response.body().close();
                }
                // Views may only be changed on the UI thread, hence the post instead of setting
                // the bitmap here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImage.setImageBitmap(bitmap);
                    }
                });
                LogUtils.e("==================bitmap:" + bitmap);
            }
        });
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS};
        // Request code 100 identifies this permission request in the activity's result callback.
        ActivityCompat.requestPermissions(getActivity(), mPermissionList, 100);

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Sends fixed share text and title together with both URLs to the WeChat target.
                ShareHelper.getInstance(getActivity()).shareToWX(getActivity(), "我在点刷发现了一个不错的商品，赶快来看看吧", "点刷", codeUrl, imageUrl, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btn_album:
                // Saves the last decoded bitmap; if the user taps before the download finishes,
                // this passes null.
                ImageUtil.saveImageToGallery(getContext(), bitmap);
                break;
        }
    }
}
