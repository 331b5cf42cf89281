/*
 * Shows one image in a fragment: either a plain image URL or an advertisement whose picture can be
 * tapped to follow a link. Each newInstance factory stores one of these in the arguments under its
 * own key. bindView then decides what to display: a non-empty URL string is used first, otherwise
 * the serialized AdvAdsInfo.
 */
package com.rennemex.dianshua.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.BusinessManager;
import com.rennemex.dianshua.api.backend.bean.AdvAdsInfo;
import com.rennemex.dianshua.base.BaseFragment;
import com.alreza.lib.utils.LogUtils;

public class FragmentImage extends BaseFragment {
    public static final String TAG = "FragmentImage";
    /**
     * Set only in the advertisement branch of bindView; the click listener reads its url at tap
     * time.
     */
    private AdvAdsInfo mAdvAdsInfo;

    /**
     * Stores the URL under "type_image", the same key FragmentPhoto reads.
     */
    public static Fragment newInstance(String url) {
        FragmentImage fg = new FragmentImage();
        Bundle bundle = new Bundle();
        bundle.putString("type_image", url);
        fg.setArguments(bundle);
        return fg;
    }

    /**
     * Stores the ad as a Serializable under "type_adv_s". No "type_image" entry is written, so
     * bindView takes the ad branch.
     */
    public static Fragment newInstance(AdvAdsInfo advAdsInfo) {
        FragmentImage fg = new FragmentImage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type_adv_s", advAdsInfo);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_image;
    }

    @Override
    public void bindView(View viewRoot) {
        super.bindView(viewRoot);
        if (getArguments() != null) {
            String image = getArguments().getString("type_image");
            // An empty or missing URL falls through to the ad lookup. With neither a URL nor an
            // ad, the layout shows with no image loaded.
            if (!TextUtils.isEmpty(image)) {
                // The "!app.440" string is handed to the image loader unchanged.
                MyApplication.imageProductImg(image, (ImageView) viewRoot.findViewById(R.id.image),
                        "!app.440");
            } else {
                mAdvAdsInfo = (AdvAdsInfo) getArguments().getSerializable("type_adv_s");
                if (mAdvAdsInfo != null) {
                    MyApplication.imageBannanImg(mAdvAdsInfo.image,
                            (ImageView) viewRoot.findViewById(R.id.image), "!app.440");

                    // The listener is attached only when an ad is present, so plain URL images do
                    // not respond to taps.
                    viewRoot.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An ad with an empty url still shows its image, but a tap does
                            // nothing.
                            if (!TextUtils.isEmpty(mAdvAdsInfo.url)) {
                                LogUtils.e("mAdvAdsInfo.url:" + mAdvAdsInfo.url);
                                BusinessManager.jumpRule4QR(getAndActivity(), mAdvAdsInfo.url);
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onViewClick(View v) {

    }
}
