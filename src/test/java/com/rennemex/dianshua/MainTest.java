/*
 * Covers the main screen after login under Robolectric, against the backend Store of Host's
 * server: the My tab's balance or monthly turnover, the auth flag, the conversation list, the IM
 * session and its kick-off, and the update check. Each test seeds users, accounts, a merchant or a
 * release in the store, logs in through Host and builds MainActivity from the intent the login
 * starts. It then waits until the IM kit is logged in. Asynchronous results are polled with
 * Host.await before views, CBAPIHelper values or dialogs are checked. setUp clears the release, so
 * only tests that set one can get an update offer.
 */
package com.rennemex.dianshua;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMServer;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.im.CBIMHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

import static com.rennemex.dianshua.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: the "My" tab, the conversation list, the IM session, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    private Store store;

    @Before
    public void setUp() {
        store = Host.server().store;
        // Clears any release left by an earlier test.
        store.release = null;
    }

    /** Logs in; the main screen the login opens, once its IM session is up. */
    private static ActivityController<MainActivity> openMain(String mobile) {
        Intent next = Host.awaitStarted(Host.logIn(mobile, "pw"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The conversation and kick-off tests need the IM login to be finished.
        Host.await(() -> CBIMHelper.getInstance().getIMKit().isLoggedIn());
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the update offer shown, or null. */
    private static String updateOffer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog is recognised by its close_order_text view; when no showing dialog
            // has it, the result is null.
            TextView text = (TextView) dialog.findViewById(R.id.close_order_text);
            if (dialog.isShowing() && text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static int installedVersion() throws Exception {
        // versionCode of the installed app, used to build a release that is newer or equal.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
    }

    private static Store.Release release(int number, String name) {
        Store.Release release = new Store.Release();
        release.vNumber = number;
        release.vName = name;
        release.vUpdateType = 2;
        return release;
    }

    @Test
    public void mainScreenOpensOnMyWithTheBalanceAndSwitchesToTheConversations() {
        Store.User user = store.addUser("13900000011", "pw");
        // 12345 fen, shown as 123.45.
        store.account(user).balance = 12345;
        MainActivity main = openMain("13900000011").get();
        // Tab index 1 is current when the screen opens.
        assertEquals(1, main.mTabHost.getCurrentTab());
        Host.await(() -> "123.45".equals(text(main, R.id.my_total_price_tv)));
        assertEquals("账户余额(元)", text(main, R.id.my_total_price_label_tv));
        // A new user's auth flag is "0"; the unverified row then starts screen type 135.
        Host.await(() -> "0".equals(CBAPIHelper.getAuthFlag(main)));
        main.findViewById(R.id.un_authentication_layout).performClick();
        assertEquals(135, shadowOf(main).getNextStartedActivity().getIntExtra(CommonActivity.FG_TYPE, 0));

        // A message from another IM user to this user's IM name should give one conversation in
        // the list on tab 0.
        IMServer.get().postP2PMessage("ds13900000099", store.imUsers.get(user).imUserName, "你好");
        main.mTabHost.setCurrentTab(0);
        Host.await(() -> {
            ListView list = find(main.findViewById(R.id.realtabcontent), ListView.class);
            return list != null && list.getCount() == 1;
        });
    }

    @Test
    public void imSessionStartsWithTheBackendsUserAndAKickOffLogsOut() {
        Store.User user = store.addUser("13900000012", "pw");
        MainActivity main = openMain("13900000012").get();
        String imUser = store.imUsers.get(user).imUserName;
        // The IM kit is logged in as the IM user the store assigned.
        assertEquals(imUser, CBIMHelper.getInstance().getIMKit().getAccountId());

        // A kick-off must send the app back to LoginActivity, finish the main screen and clear the
        // token.
        IMServer.get().kickOff(imUser);
        Host.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(main.isFinishing());
        assertTrue(CBAPIHelper.getJfToken(main).isEmpty());
    }

    @Test
    public void updateCheckOffersTheVersionTheServerHolds() throws Exception {
        // One version code above the installed one, so an offer naming 4.4.0 is expected.
        store.release = release(installedVersion() + 1, "4.4.0");
        store.addUser("13900000013", "pw");
        openMain("13900000013");
        Host.await(() -> updateOffer() != null && updateOffer().contains("4.4.0"));
    }

    @Test
    public void noUpdateOfferForTheInstalledVersion() throws Exception {
        store.release = release(installedVersion(), "4.3.6");
        store.addUser("13900000014", "pw");
        MainActivity main = openMain("13900000014").get();
        // Waits until the My fragment has its appVersion, so a missing offer means none was made
        // rather than none yet.
        Host.await(() -> ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("我的"),
                "appVersion") != null);
        assertNull(updateOffer());
    }

    @Test
    public void merchantsWithASalesmanSeeTheMonthsTurnoverOthersTheirBalance() {
        Store.User salesman = store.addUser("13900000015", "pw");
        salesman.realName = "李四";
        Store.User user = store.addUser("13900000016", "pw");
        user.referrer = salesman.mobile;
        // 5000 fen, the 50.00 shown once userAttr is cleared.
        store.account(user).balance = 5000;
        Store.Merchant merchant = store.merchant(user);
        // userAttr "M" is what this test sets for the salesman case; clearing it below gives the
        // plain view.
        merchant.userAttr = "M";
        Store.Sale today = new Store.Sale();
        today.amount = 100;
        Store.Sale earlier = new Store.Sale();
        earlier.amount = 7;
        // Moved 62 days back, outside the current month, so only today's sale of 100 counts: month
        // total 100.00, today 100.00, one order.
        earlier.time -= 62L * 24 * 3600 * 1000;
        earlier.delivered = true;
        merchant.sales.add(today);
        merchant.sales.add(earlier);

        MainActivity first = openMain(user.mobile).get();
        Host.await(() -> "1".equals(CBAPIHelper.getHaveSalesMan(first)));
        assertEquals("李四", CBAPIHelper.getSalesMan(first));
        // The salesman is known from now on: the screen shows the turnover.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> "100.00".equals(text(main, R.id.my_total_price_tv)));
        assertEquals("当月总营业额(元)", text(main, R.id.my_total_price_label_tv));
        assertEquals("¥ 100.00", text(main, R.id.my_today_price_tv));
        assertEquals("1", text(main, R.id.sale_order_count));

        merchant.userAttr = "";
        // Logging in again after clearing userAttr shows the balance instead.
        MainActivity plain = openMain(user.mobile).get();
        Host.await(() -> "50.00".equals(text(plain, R.id.my_total_price_tv)));
        assertEquals("账户余额(元)", text(plain, R.id.my_total_price_label_tv));
    }

    @Test
    public void authFlagBCountsAsVerifiedOtherFlagsAreKept() {
        Store.User user = store.addUser("13900000017", "pw");
        // The backend holds "B"; the app is expected to report it as "3".
        store.account(user).authenFlag = "B";
        ActivityController<MainActivity> controller = openMain("13900000017");
        MainActivity main = controller.get();
        Host.await(() -> "3".equals(CBAPIHelper.getAuthFlag(main)));
        // Verified, so the drawing account row opens a CommonActivity.
        main.findViewById(R.id.drawing_account).performClick();
        assertEquals(CommonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        store.account(user).authenFlag = "4";
        // Pause and resume reload the account, picking up flag "4", which is kept as it is.
        controller.pause().resume();
        Host.await(() -> "4".equals(CBAPIHelper.getAuthFlag(main)));
        main.findViewById(R.id.drawing_account).performClick();
        // With flag "4" the row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
