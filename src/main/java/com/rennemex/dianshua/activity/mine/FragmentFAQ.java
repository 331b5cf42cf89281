/*
 * A static FAQ page that sets the FAQ title, hides the right title-bar action and inflates fg_faq
 * through getContentLayoutId. Clicks routed to onViewClick have no effect, because its switch has
 * no cases.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;

public class FragmentFAQ extends BaseFragment {
    @Override
    public String getPageName() {
        return FragmentFAQ.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle(getString(R.string.faq_title));
        hideActionTVRight();
    }



    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {

        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.fg_faq;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
