/*
 * Walks the program's screens on Robolectric, starting from LoadingActivity. For up to ten screens
 * it lets delayed work and server replies run, prints the screen's class and visible texts, and
 * follows the next activity the screen started. When a screen starts nothing by itself, the walk
 * tries the guide pager's last page and, on the login screen, a demo account. It ends when no next
 * screen is found or the intent names no component.
 */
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

import com.rennemex.dianshua.activity.LoginActivity;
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

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on its host (Robolectric): the launcher activity, then every screen it opens,
 * printing each screen's activity and visible texts. A person's taps are played where a screen
 * waits for one (the last guide page; at login, a demo account the stand-in server is given).
 * Run as the README says; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    /**
     * logInAsDemo adds this user only when the Store lacks it, so repeated logins share one
     * account.
     */
    private static final String DEMO_MOBILE = "13800138000";
    private static final String DEMO_PASSWORD = "demo1234";

    @Test
    public void run() {
        // Location mode is set to high accuracy before launch, so any location-mode check the app
        // makes reads location as switched on.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Ten steps at most, which bounds the walk even if screens keep starting one another.
        for (int step = 0; step < 10 && screen != null; step++) {
            // With a duration, idleMainLooper moves the main looper's clock ahead by 3 s, running
            // tasks delayed up to that long; settle then gives replies from other threads time to
            // arrive.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            settle();
            print(screen);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                tapLastGuidePage(screen);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null && screen instanceof LoginActivity) {
                next = logInAsDemo((LoginActivity) screen);
            }
            // An intent without a component, such as an implicit one, cannot be built into an
            // activity here, so the walk stops.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The next screen is built with its own intent and run through setup, just as the
            // launcher would start it.
            screen = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    /** Lets the screen's requests to the stand-in server come back (they run on other threads). */
    private static void settle() {
        // Twenty rounds of draining the main looper and sleeping 100 ms give requests on other
        // threads about two seconds of real time to reply and post their results. An interrupt
        // ends the wait early without failing the run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A demo account registered in the stand-in server, typed in and sent like a person would. */
    private static Intent logInAsDemo(LoginActivity login) {
        Store store = Host.server().store;
        if (!store.users.containsKey(DEMO_MOBILE)) {
            store.account(store.addUser(DEMO_MOBILE, DEMO_PASSWORD)).balance = 88800;
        }
        System.out.println("  (type " + DEMO_MOBILE + " / " + DEMO_PASSWORD + ", tap 登录)");
        // et and btn are LoginActivity's own view accessors. The fields are filled and the button
        // clicked as a tap would, and the started intent is returned for the loop to follow.
        login.et(R.id.login_mobile_et).setText(DEMO_MOBILE);
        login.et(R.id.login_pwd_et).setText(DEMO_PASSWORD);
        login.btn(R.id.login_btn).performClick();
        return Host.awaitStarted(login);
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An unknown class name becomes an IllegalStateException that ends the run, and
            // asSubclass throws ClassCastException when the component is not an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tapLastGuidePage(Activity screen) {
        // Only a FragmentActivity with a guide_viewpager is handled. Any other screen returns at
        // once, and the caller finds no started intent.
        if (!(screen instanceof FragmentActivity)) {
            return;
        }
        ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_viewpager);
        if (pager == null) {
            return;
        }
        System.out.println("  (swipe to the last guide page)");
        // Jumps straight to the last page without smooth scrolling. The idle that follows lets the
        // pager attach that page's fragment before the fragments are searched.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // Only the fragment whose "position" argument is 2 gets tapped. Fragments without
            // arguments, or without that key (read as -1), are skipped.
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
        // A view that is not VISIBLE is skipped together with all its children, so texts in hidden
        // parts never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over hint. An empty field whose hint is X is printed as (X).
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        // Children are visited in index order, so texts print depth-first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
