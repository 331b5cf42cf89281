/*
 * Shows one guide image taken from its "arg" argument. Tapping the page at "position" 2 stores
 * isGuide=true in shared preferences, opens LoginActivity and finishes the host activity, so
 * LoadingActivity goes straight to login from then on. Taps on any other page do nothing.
 */
package com.rennemex.dianshua.activity.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.LoginActivity;
import com.alreza.lib.utils.SharedPreferencesHelper;

public class ItemFragment extends Fragment {
    private int position;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_image, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        // Needs the arguments GuideActivity sets; a fragment built without them would have no
        // bundle to read.
        Bundle args = getArguments();
        int imageRes = args.getInt("arg");
        position = args.getInt("position");
        imageView.setImageResource(imageRes);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the third and last guide page, so only that page ends the guide.
                if(position==2){
                    SharedPreferencesHelper.getInstance(getActivity()).putBoolean("isGuide",true);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            }
        });
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
