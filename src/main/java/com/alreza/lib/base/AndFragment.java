/*
 * Base fragment that inflates the subclass layout and binds it, and can optionally keep one root
 * view across onCreateView calls. It pauses and resumes AndHttpUtil image requests along with the
 * fragment lifecycle.
 */
package com.alreza.lib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.alreza.lib.network.AndHttpUtil;

public abstract class AndFragment extends RxFragment {
    private View mRootView;

    public abstract int getLayoutId();
    public abstract void bindView(View rootView);
    public abstract String getPageName();

    public boolean canCacheFgRootView() {
        return false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView;
        // With caching off, every call inflates and binds a new view.
        if (!canCacheFgRootView()) {
            mView = inflater.inflate(getLayoutId(), null);
            bindView(mView);
            return mView;
        }

        // With caching on, inflating and binding happen once, and later calls return the same view
        // with its state kept.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), null);
            bindView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // The cached view may still be attached to its earlier container; detaching it lets the
        // fragment attach it again without an already-has-a-parent error.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AndHttpUtil.getInstance(getActivity()).onResumeRequestImageServer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AndHttpUtil.getInstance(getActivity()).onPauseRequestImageServer();
    }


    public AndActivity getAndActivity() {
        // The cast fails if the host activity is not an AndActivity.
        return (AndActivity) getActivity();
    }
}
