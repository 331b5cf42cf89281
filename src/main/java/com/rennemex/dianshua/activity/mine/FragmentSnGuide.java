/*
 * Guides the user to the manual SN input screen. The next button checks the camera permission and
 * either requests it, or opens CommonActivity with TYPE_MANUAL_INPUT_SN and finishes. Both the
 * back action and the right-hand text action go to the real-name page with SP_KEY_AUTHENFLAG set
 * to "2".
 */
package com.rennemex.dianshua.activity.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;

public class FragmentSnGuide extends BaseFragment {

    private Button snBtn;
    private static final int REQUEST_CODE = 101;
    /**
     * Requested together, so grantResults are read by position: index 0 is the camera and index 1
     * is reading storage.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("修改价格");
        showActionTextRight();
        snBtn = (Button) v.findViewById(R.id.sn_next_btn);
        snBtn.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return FragmentSnGuide.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_sn_guide;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.sn_next_btn:
                // Only the camera grant is checked here; storage is not re-checked before opening
                // the SN page.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // A grant does not navigate by itself; the user has to tap the button again to
                    // pass the check above.
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_CODE);
                } else {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onClickActionRightText() {
        super.onClickActionRightText();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, "2");
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME, bundle));
        getActivity().finish();
    }

    @Override
    public void onClickActionLeft() {
        super.onClickActionLeft();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, "2");
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME, bundle));
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Fewer than two results, such as an empty array from an interrupted request,
                // leave the page as it is.
                if (grantResults.length < 2) {
                    break;
                }
                //如果grantResults数组中第一个元素不等于PackageManager.PERMISSION_GRANTED，说明拒绝了相应的权限
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.fragment_my_refuse);
                    getActivity().finish();
                }
                // Each denial is checked on its own, so when both are denied both toasts are
                // shown.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showToast("您已拒绝读取相册权限的获取");
                    getActivity().finish();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
