/*
 * Shows a list of image paths from the launching Intent as swipeable pages with a dot indicator,
 * and in edit mode lets the user delete the shown image. jumpActivity starts it view-only, while
 * getLaunchEdit builds an edit-mode Intent for the caller to start. initBindView reads the extras,
 * finishes at once on a missing or empty list, then wires the pager, indicator, close area and
 * delete button. Back, the close area and delete each set RESULT_OK with the adapter's current
 * list under "type_imagrs_list"; the one exception is a delete that empties the list.
 */
package com.rennemex.dianshua.activity.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.adapter.PhotoPagerAdapter;
import com.rennemex.dianshua.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.lib.base.AndActivity;

import java.util.ArrayList;

/**
 * 图片详情显示，可以编辑，也可以只是显示
 */
public class ImagesActivity extends BaseActivity {

    private ViewPager mViewPager;
    private PhotoPagerAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private TextView mChaVI;
    /**
     * 图片列表
     */
    private ArrayList<String> mList;
    /**
     * 是否显示可删除
     */
    private boolean mIsEdit = false;
    /**
     * Starts from the "type_curr_position" extra and then follows the selected page, so delete
     * removes the image on screen.
     */
    private int mCurPostion;
    /**关闭区域*/
    private View closeArea;

    /**
     * Sets no edit flag, so the delete button stays hidden, and it starts with startActivity, so
     * no result is delivered back.
     */
    public static void jumpActivity(AndActivity andActivity, ArrayList<String> list, int curPosition) {
        Intent intent = new Intent(andActivity, ImagesActivity.class);
        intent.putStringArrayListExtra("type_imagrs_list", list);
        intent.putExtra("type_curr_position", curPosition);
        andActivity.startActivity(intent);
    }

    /**
     * Returns the Intent instead of starting it, so the caller can start it for a result and read
     * back the edited list.
     */
    public static Intent getLaunchEdit(Context context, ArrayList<String> list, int position) {
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putStringArrayListExtra("type_imagrs_list", list);
        intent.putExtra("type_edit_b", true);
        intent.putExtra("type_curr_position", position);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not get the list.
        Intent intent=new Intent();
        intent.putStringArrayListExtra("type_imagrs_list",mAdapter.getData() );
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void initBindView() {
        if (getIntent() != null) {
            mList = getIntent().getStringArrayListExtra("type_imagrs_list");
            mIsEdit = getIntent().getBooleanExtra("type_edit_b", false);
            mCurPostion = getIntent().getIntExtra("type_curr_position", 0);

        }
        // Stops before any view or adapter is created, so a null or empty list never reaches the
        // pager.
        if (mList == null || mList.size() == 0) {
            showToast("size is 0");
            finish();
            return;
        }

        mChaVI = (TextView) findViewById(R.id.images_cha_iv);
        mViewPager = (ViewPager) findViewById(R.id.images_vp);
        mIndicator = (CirclePageIndicator) findViewById(R.id.images_cpi);

        mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), mList);
        mViewPager.setAdapter(mAdapter);
        // The start page is chosen before the indicator is attached, so the dots open on the same
        // page.
        mViewPager.setCurrentItem(mCurPostion);

        mIndicator.setViewPager(mViewPager);
        closeArea=findViewById(R.id.images_close);
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putStringArrayListExtra("type_imagrs_list",mAdapter.getData());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The indicator takes page changes from the pager once attached and passes them to this
        // listener.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurPostion = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only an edit launch shows the delete button; otherwise it keeps its layout visibility.
        if (mIsEdit) {
            mChaVI.setVisibility(View.VISIBLE);
            mChaVI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap deletes one image and always closes the screen. For example,
                    // deleting index 1 of three paths returns the remaining two.
                    mAdapter.removeCurPosition(mCurPostion);
                    mIndicator.notifyDataSetChanged();
                    if (mAdapter.getCount() == 0) {
                        // Once the last image is gone, the result Intent has no list extra, so the
                        // caller reads null for "type_imagrs_list".
                        setResult(RESULT_OK, new Intent());
                        ImagesActivity.this.finish();
                    }else{
                        Intent intent=new Intent();
                        intent.putStringArrayListExtra("type_imagrs_list",mAdapter.getData());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            });
        }

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_images;
    }

    @Override
    public void onViewClick(View v) {

    }
}
