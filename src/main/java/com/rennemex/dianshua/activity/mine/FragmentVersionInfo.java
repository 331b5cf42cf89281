/*
 * Shows the installed app's version name, read from PackageManager, and logs the name together
 * with the version code. Taps on the version row are counted, and a hint toast appears on every
 * multiple of seven.
 */
package com.rennemex.dianshua.activity.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;
import com.alreza.lib.utils.LogUtils;

public class FragmentVersionInfo extends BaseFragment {

    private TextView versionText;
    private LinearLayout version;
    /**
     * Lives as long as this fragment and is never reset, so the hint shows on taps 7, 14, 21 and
     * so on, but not on tap 8.
     */
    private int count;

    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        setActionTVTitle("版本信息");
        hideActionTVRight();

        versionText = (TextView) contentView.findViewById(R.id.version_text);
        version = (LinearLayout) contentView.findViewById(R.id.ll_version);

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo pkinfo = null;
        try {
            pkinfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pkinfo.versionName;
        // The version code is turned into a string only for the log line.
        String versionCode = pkinfo.versionCode + "";
        LogUtils.e("versionName:" + versionName + "   versioncode:" + versionCode);
        versionText.setText(versionName);

        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                count++;
                // every seventh tap shows the hint
                if (count % 7 == 0) {
                    showToast(R.string.tag_number);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return FragmentVersionInfo.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_version_info;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {
    }
}
