/*
 * Shows a list of image strings as pages, building a fresh FragmentPhoto for each page with its
 * string under "type_image". Item ids and POSITION_NONE work together so that removing a page
 * makes the pager drop and rebuild its fragments instead of reusing stale ones.
 */
package com.rennemex.dianshua.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rennemex.dianshua.activity.common.FragmentPhoto;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> mList;
    private long mBaseId = 0;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<String> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragmentPhoto = new FragmentPhoto();
        Bundle bundle = new Bundle();
        bundle.putString("type_image", mList.get(position));
        fragmentPhoto.setArguments(bundle);
        return fragmentPhoto;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return mBaseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public ArrayList<String> getData() {
        return mList;
    }

    public void removeCurPosition(int position) {
        if (position < mList.size()){
            // Shifting the base id by the old size gives every remaining page a new id: with 3
            // pages (ids 0 to 2), removing position 1 sets mBaseId to 3 and the two pages left get
            // ids 3 and 4. FragmentPagerAdapter looks up cached fragments by item id, so the new
            // ids make it call getItem again. Positions at or past the end are ignored.
            mBaseId += mList.size();
            mList.remove(position);
            notifyDataSetChanged();
        }
    }
}
