/*
 * Shows the photo-taking guide page under its own title; its confirm button just finishes the host
 * activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.Button;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;

public class FragmentHowToPic extends BaseFragment {

    private Button confirmBtn;
    @Override
    public String getPageName() {
        return FragmentHowToPic.class.getSimpleName();
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("如何拍照");
        hideActionTVRight();
        confirmBtn = (Button) v.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_how_to_pic;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Confirming only closes the activity, which returns the user to the previous screen.
            case R.id.confirm_btn:
                getActivity().finish();
                break;
        }
    }
}
