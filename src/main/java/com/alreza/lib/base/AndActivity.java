/*
 * Base activity that adds each instance to the application's activity stack when created and
 * removes it when destroyed, shows the subclass layout, then lets the subclass bind its views. It
 * pauses and resumes AndHttpUtil image requests along with the activity lifecycle, and offers
 * shortcuts for loading an image URL into a view and for short toasts.
 */
package com.alreza.lib.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.alreza.lib.network.AndHttpUtil;

public abstract class AndActivity extends RxAppCompatActivity {

    public abstract int getLayoutId();
    public abstract void initBindView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndApplication sets app() only in the process named after the package, so in any other
        // process this call gets null and throws.
        AndApplication.app().addActivity(this);
        setContentView(getLayoutId());
        // initBindView runs after setContentView, so lookups made in it can find the layout's
        // views.
        initBindView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndApplication.app().finishActivty(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndHttpUtil.getInstance(this).onResumeRequestImageServer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the resume call in onResume.
        AndHttpUtil.getInstance(this).onPauseRequestImageServer();
    }

    public void image(String url, ImageView imageView) {
        AndHttpUtil.getInstance(this).image(url, imageView);
    }

    public void image(String url, int viewId) {
        // The id must name an ImageView in the current layout, or the cast throws.
        AndHttpUtil.getInstance(this).image(url, (ImageView)findViewById(viewId));
    }

    public void image(String url, ImageView imageView, int placeHolder) {
        AndHttpUtil.getInstance(this).image(url, imageView, placeHolder);
    }

    public void showToast(String str) {
        // Null or empty strings show nothing; the int overload below has no such check.
        if( !TextUtils.isEmpty(str) ) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }
}
