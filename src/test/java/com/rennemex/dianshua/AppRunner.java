package com.rennemex.dianshua;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennemex.dianshua.activity.entry.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on its host (Robolectric): the launcher activity, then every screen it opens,
 * printing each screen's activity and visible texts. A person's taps are played where a screen
 * waits for one (the last guide page). Run as the README says; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        for (int step = 0; step < 10 && screen != null; step++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            print(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                tapLastGuidePage(screen);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tapLastGuidePage(Activity screen) {
        if (!(screen instanceof FragmentActivity)) {
            return;
        }
        ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_viewpager);
        if (pager == null) {
            return;
        }
        System.out.println("  (swipe to the last guide page)");
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("position", -1) == 2) {
                System.out.println("  (tap: last guide page)");
                page.getView().findViewById(R.id.image).performClick();
            }
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
