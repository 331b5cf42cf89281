/*
 * Shows a single image in a PhotoView. It loads the URL found under the "type_image" argument, the
 * key that FragmentImage.newInstance(String) also writes.
 */
package com.rennemex.dianshua.activity.common;

import android.view.View;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;
import com.alreza.lib.view.photoview.PhotoView;

/**
 * 查看大图
 */
public class FragmentPhoto extends BaseFragment {

    private PhotoView mPhotoView;
    private String mUrl;

    @Override
    public void bindView(View viewRoot) {
        super.bindView(viewRoot);
        if (getArguments() != null) {
            // Without arguments mUrl stays null and is still passed to the loader below.
            mUrl = getArguments().getString("type_image");
        }
        mPhotoView = (PhotoView) viewRoot.findViewById(R.id.photoview);

        MyApplication.imageProductImg(mUrl, mPhotoView, "!app.960");
    }

    @Override
    public String getPageName() {
        return FragmentPhoto.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_photo;
    }

    @Override
    public void onViewClick(View v) {

    }
}
