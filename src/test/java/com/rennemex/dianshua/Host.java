package com.rennemex.dianshua;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rennemex.dianshua.activity.LoginActivity;

import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StandInServer;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for the app's network, a login. */
public final class Host {

    private Host() {
    }

    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void awaitToast(final String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent awaitStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The first view of the type in the tree under root, root itself included, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in through the login screen; returns the screen once it opened the next one. */
    public static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.et(R.id.login_mobile_et).setText(mobile);
        login.et(R.id.login_pwd_et).setText(password);
        login.btn(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Ends a test's own work before the next test's screens exist: Rx's pools stop (with them the
     * SMS countdowns, which run on after their screen), what the app's other threads still answer
     * reaches the screens that asked, and then the screens left open are destroyed (their timers,
     * such as a web page's load timeout, stop with them).
     */
    public static TestRule finishing() {
        final List<Activity> open = new ArrayList<>();
        return new TestWatcher() {
            @Override
            protected void starting(Description description) {
                RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Screens(open));
            }

            @Override
            protected void finished(Description description) {
                Schedulers.shutdown();
                Schedulers.start();
                settle();
                for (int i = open.size() - 1; i >= 0; i--) {
                    new Instrumentation().callActivityOnDestroy(open.get(i));
                }
                ShadowLooper.idleMainLooper();
            }
        };
    }

    /** Runs the main looper until nothing has reached it for a moment. */
    private static void settle() {
        long quiet = System.currentTimeMillis() + 200;
        long end = quiet + 3000;
        while (System.currentTimeMillis() < quiet && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowLooper.idleMainLooper();
                quiet = System.currentTimeMillis() + 200;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> open;

        Screens(List<Activity> open) {
            this.open = open;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            open.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    }
}
