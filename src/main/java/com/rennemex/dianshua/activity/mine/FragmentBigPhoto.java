/*
 * Decodes a local image file at a reduced sample size and shows it in the photo view. A first
 * decode reads only the image size, then a power-of-two sample size is chosen against the screen
 * width, and a second decode builds the bitmap.
 */
package com.rennemex.dianshua.activity.mine;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;

/**
 * 查看大图: shows the local image file whose path comes in the "type_image" argument (the payment
 * voucher picked on the pay-info page), scaled down to about the screen width.
 */
public class FragmentBigPhoto extends BaseFragment {

    @Override
    public void bindView(View viewRoot) {
        super.bindView(viewRoot);
        setActionTVTitle("查看大图");
        hideActionTVRight();
        String path = getArguments() == null ? null : getArguments().getString("type_image");
        if (path == null) {
            showToast("图片不存在");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode decodeFile returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // Doubles the sample size while one more halving still leaves the width at or above the
        // screen width. Example: width 4000, screen 1080: 4000/2 = 2000 passes, giving 2; 4000/4 =
        // 1000 fails, so the decoded width is 2000.
        while (screenWidth > 0 && options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        // This flag must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        ((ImageView) viewRoot.findViewById(R.id.photoview)).setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public String getPageName() {
        return FragmentBigPhoto.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_photo;
    }

    @Override
    public void onViewClick(View v) {
    }
}
