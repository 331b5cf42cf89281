/*
 * Shows the store's QR code, with a right-hand "保存" action that saves it to the gallery. bindView
 * starts a plain thread that downloads and decodes the QR image from a URL built from the
 * customer's storeId. Meanwhile requestStoreDetails fetches the store name and company name
 * through BBCApi on an IO scheduler. The bitmap field is shared between the download thread, the
 * UI-thread update and the save action.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.StoreBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.widget.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentShopQRCode extends BaseFragment {

    private CircleImageView shopHead;
    private TextView shopTitle, shopDesc;
    private ImageView QRImage;

    /**
     * Built in bindView from storeId; for storeId 42 it becomes .../qrcode/store/42.htm.
     */
    private String imagePath = "";
    private long storeId;
    /**
     * Written by the download thread and read on the UI thread. It stays null until the download
     * finishes, and also if decoding fails.
     */
    Bitmap bitmap;

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("店铺二维码");
        showActionTVRight();
        setActionRightTVHideIcon("保存");
        QRImage = (ImageView) v.findViewById(R.id.shop_qr_image);
        shopHead = (CircleImageView) v.findViewById(R.id.shop_qr_head);
        shopTitle = (TextView) v.findViewById(R.id.shop_qr_shop_name);
        shopDesc = (TextView) v.findViewById(R.id.shop_qr_desc);
        storeId = CBAPIHelper.getCustomersBean().storeId;
        imagePath = "http://qr.payservice.example/be/api/qrcode/store/" + storeId + ".htm";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imagePath);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode; the ImageView is
                        // then cleared and saving reports failure.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // The fragment may have been detached while the download ran; getActivity is
                    // then null and the bitmap is not shown.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QRImage.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an I/O failure the error text goes to the activity's handler as message
                    // 1, again only while the fragment is attached.
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.baseHandler.sendMessage(activity.baseHandler.obtainMessage(1, "图片加载失败"));
                    }
                }
            }
        }).start();
        // Runs alongside the download thread; neither waits for the other.
        requestStoreDetails();
    }

    @Override
    public void onClickActionRight() {
        // Tapping save before the download finishes, or after it failed, lands in the else branch.
        if (bitmap != null) {
            ImageUtil.saveImageToGallery(getActivity(), bitmap);
        } else {
            showToast("保存失败");
        }
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_shop_qr_code;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public String getPageName() {
        return FragmentShopQRCode.class.getSimpleName();
    }

    public void requestStoreDetails() {
        BBCApi.getIntance().getStoreDetail(storeId).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity) getActivity()).showToast("店铺信息加载失败：" + e.getMessage());
                    }

                    @Override
                    public void onNext(StoreBean storeBean) {
                        if (storeBean != null) {
                            // The avatar comes from an MD5-based URL derived from the customer's
                            // mobile, not from storeBean.
                            ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile), shopHead);
                            shopTitle.setText(storeBean.storeName);
                            shopDesc.setText(storeBean.companyName);
                        } else {
                            ((BaseActivity) getActivity()).showToast("店铺信息加载失败");
                        }
                    }


                });

    }

}
