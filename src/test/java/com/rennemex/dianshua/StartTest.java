/*
 * Robolectric tests drive the entry flow through the Loading splash, the guide and Login, with the
 * device's location mode set before each splash is built. afterSplash builds LoadingActivity,
 * advances the main looper by 3 seconds of simulated time, checks that the splash finished, and
 * returns the intent it started. The first test calls afterSplash twice, so it relies on the
 * first-run record made during its guide pass lasting until the second splash.
 */
package com.rennemex.dianshua;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.entry.GuideActivity;
import com.rennemex.dianshua.activity.entry.LoadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: Loading, then the guide on the first run, then login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * Writes LOCATION_MODE through the test application's content resolver, so it must run before
     * the splash is built for that activity to see it.
     */
    private static void setLocation(int mode) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, mode);
    }

    private static Intent afterSplash() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Idles the paused main looper so that work posted with a delay of up to 3 seconds runs;
        // the tests assume the splash acts within that window.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenLoginAndLaterRunsGoStraightToLogin() {
        // With location on, no settings dialog holds the splash, unlike in
        // locationOffShowsTheSettingsDialog.
        setLocation(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Intent next = afterSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // Three pages, so index 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without a smooth scroll; idling the looper then lets its fragment
        // attach and create its view.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "position" argument rather than by their index in the
            // fragment list, so the click lands on the last page's image whatever order the
            // manager keeps.
            if (page.getArguments().getInt("position") == 2) {
                page.getView().findViewById(R.id.image).performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A later splash in the same test skips the guide and opens Login directly.
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothingAfterIt() {
        setLocation(Settings.Secure.LOCATION_MODE_OFF);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Back is pressed before any time passes. The idle below would otherwise bring up the
        // location dialog, as the next test shows, so a null dialog means the pending splash step
        // was dropped.
        loading.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationOffShowsTheSettingsDialog() {
        setLocation(Settings.Secure.LOCATION_MODE_OFF);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(loading).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button, not the positive one, is the button expected to open the system
        // location settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(loading).getNextStartedActivity().getAction());
    }
}
