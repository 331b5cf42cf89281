/*
 * Shows a first-run guide as three swipeable full-screen images with a dot indicator. It picks one
 * of two image sets depending on whether ToolUtil.hasNfc reports NFC. Each page is an ItemFragment
 * that gets its drawable and index as arguments, and that fragment handles leaving the guide from
 * the last page.
 */
package com.rennemex.dianshua.activity.entry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.utils.ToolUtil;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends BaseActivity {

    private ViewPager mHeadViewPager;
    private CirclePageIndicator mHeadPageIndicator;
    private MyHeadAdapter mHeadAdapter;
    private Button startBtn;
    /**
     * Filled in initBindView before the adapter is set; the adapter takes both its page count and
     * its drawables from it.
     */
    private int[] pages;
    private int currentPage = 0;

    @Override
    public void initBindView() {
        mHeadPageIndicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
        mHeadViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        // Both branches hold three drawables, which matches ItemFragment treating position 2 as
        // the last page.
        if(ToolUtil.hasNfc(this)){
            pages = new int[]{R.drawable.guide4,R.drawable.guide5,R.drawable.guide6};
        }else {
            pages = new int[]{R.drawable.guide1,R.drawable.guide2,R.drawable.guide3};
        }
        mHeadAdapter = new MyHeadAdapter(getSupportFragmentManager());
        mHeadViewPager.setAdapter(mHeadAdapter);
        mHeadPageIndicator.setViewPager(mHeadViewPager);
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_guide;
    }

    private class MyHeadAdapter extends FragmentPagerAdapter {
        public MyHeadAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * "arg" carries the drawable id and "position" the page index; ItemFragment reads both
         * from its arguments.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new ItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg", pages[i]);
            bundle.putInt("position",i);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
