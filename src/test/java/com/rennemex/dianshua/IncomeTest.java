/*
 * Drives the merchant's money screens end to end under Robolectric against the backend Store held
 * by Host's server: the income overview, withdrawal, bank card binding, payment and transaction
 * lists, today's turnover and refunds. Each test seeds the store with a user, cards and payments,
 * logs in through Host, then walks from the main screen by clicking views. It opens each screen
 * the app starts by matching the intent's FG_TYPE extra. Helpers poll with Host.await until
 * asynchronous answers reach the views, then assertions compare shown text and store amounts,
 * which are kept in fen. One test posts request XML straight to the gateway instead of using
 * screens.
 */
package com.rennemex.dianshua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.view.library.PullToRefreshListView;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.licai.UserAgreementDialog;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.cordova.CordovaViewActivity;
import com.rennemex.dianshua.utils.RSAHelper;
import com.rennemex.dianshua.view.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import backend.Store;
import cn.lansatec.libproject.LansatecBankCardOCRActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Operating income, withdrawal, bank cards, transaction records and turnover, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * Backend data the app's requests reach; tests seed it before opening screens and read it
     * afterwards to check what the app changed.
     */
    private Store store;

    @Before
    public void setUp() {
        // Taken afresh before each test from the server Host returns.
        store = Host.server().store;
    }

    @After
    public void tearDown() {
        // Only the bank card test sets this property; clearing it after every test keeps its
        // scanned number from reaching later tests in the same JVM.
        System.clearProperty("stub.ocr.cardno");
    }

    /** A verified user registered 100 days ago with balance and withdrawable part (fen). */
    private Store.User merchant(String mobile, long balance, long cashable) {
        // Password "pw" is the one openMain and the gateway test log in with.
        Store.User user = store.addUser(mobile, "pw");
        user.realName = "张三";
        Store.Account account = store.account(user);
        // openMain waits for the app to report flag "3" for this account, so this value has to
        // stay in step with that wait.
        account.authenFlag = "3";
        // Moves registration 100 days back, past the 90-day limit the withdrawal checks; the 100L
        // keeps the product, 8,640,000,000 ms, in long arithmetic, since it would overflow int.
        account.registered -= 100L * 24 * 3600 * 1000;
        // Amounts are in fen: merchant(..., 50000, 30000) shows as 500.00 in total and 300.00
        // withdrawable.
        account.balance = balance;
        account.cashable = cashable;
        return user;
    }

    /**
     * Appends to the account's card list, so the first card added is the first in that list;
     * bindType is set to "01" for every card made here.
     */
    private void card(Store.User user, String cardIdx, String bankId, String bankName, String accountNo) {
        Store.BankCard card = new Store.BankCard();
        card.cardIdx = cardIdx;
        card.bindType = "01";
        card.bankId = bankId;
        card.bankName = bankName;
        card.accountNo = accountNo;
        store.account(user).cards.add(card);
    }

    /** Logs in; the main screen, once it knows the verification and the registration age. */
    private static MainActivity openMain(Store.User user) {
        // The intent the login starts is replayed into a real MainActivity so it gets the same
        // extras.
        Intent next = Host.awaitStarted(Host.logIn(user.mobile, "pw"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Both values arrive asynchronously after setup: the auth flag through CBAPIHelper and the
        // 90-day flag in shared preferences, where -1 means not yet written; the withdrawal tests
        // depend on both.
        Host.await(() -> "3".equals(CBAPIHelper.getAuthFlag(main))
                && SharedPreferencesHelper.getInstance(main).getInteger(AppConstants.SP_KEY_IS90, -1) != -1);
        return main;
    }

    private static ActivityController<CommonActivity> follow(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup();
    }

    /** The next screen of that type the app started (Robolectric keeps one queue for the whole app). */
    private static ActivityController<CommonActivity> started(int type) {
        // One-element array because the lambda can only assign through an effectively final
        // reference.
        Intent[] found = new Intent[1];
        Host.await(() -> {
            // Drains the app-wide queue: every intent whose FG_TYPE differs is dropped for good,
            // so ask only for the next screen wanted, in the order screens open.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getIntExtra(CommonActivity.FG_TYPE, 0) == type) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // follow runs the lifecycle through setup(), so the controller returned holds a resumed
        // screen.
        return follow(found[0]);
    }

    private static CommonActivity next(int type) {
        return started(type).get();
    }

    /** The screen of that type the activity started for a result. */
    private static ShadowActivity.IntentForResult forResult(Activity from, int type) {
        ShadowActivity.IntentForResult found;
        do {
            // Pops the activity's for-result queue until the type matches, discarding the requests
            // before it; unlike started it does not wait, so the click must already have queued
            // the request.
            found = shadowOf(from).getNextStartedActivityForResult();
        } while (found.intent.getIntExtra(CommonActivity.FG_TYPE, 0) != type);
        return found;
    }

    /** The operating income screen, opened from the main screen's turnover total, once it has the first card. */
    private CommonActivity income(Store.User user) {
        MainActivity main = openMain(user);
        // Clicking the turnover total starts the screen of type 50 taken below.
        main.findViewById(R.id.my_total_price_layout).performClick();
        CommonActivity income = next(50);
        // The wait ends once the fragment's cardName is no longer empty, or at once when the
        // account has no cards, since then nothing would fill it.
        Host.await(() -> store.account(user).cards.isEmpty()
                || !"".equals(ReflectionHelpers.getField(fragment(income), "cardName")));
        return income;
    }

    /** The withdrawal screen, opened from the income screen after agreeing to the first-withdrawal terms. */
    private CommonActivity drawing(Store.User user) {
        CommonActivity income = income(user);
        // Withdrawal first shows the terms dialog; the screen of type 123 is taken only after
        // agree() accepts it.
        income.findViewById(R.id.accountOutBalanceBtn).performClick();
        agree();
        return next(123);
    }

    private static Object fragment(CommonActivity screen) {
        // Takes the first fragment in the screen's manager as the one it hosts.
        return screen.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The list's rows laid out once it holds count rows besides its headers. */
    private static ListView rows(ListView list, int count) {
        // Waits until the adapter is set and holds exactly count data rows; header views are left
        // out of the count but still take the first child positions, so tests reach the first data
        // row at index 1 or 2 depending on the list.
        Host.await(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() == count);
        // Robolectric does not lay out list children on its own; populateItems creates them so
        // getChildAt and clicks work.
        shadowOf(list).populateItems();
        return list;
    }

    /** Agrees to the first-withdrawal terms shown (a page of the app's assets). */
    private static void agree() {
        // Every dialog ever shown stays in this record, so only a UserAgreementDialog that is
        // still showing is answered.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UserAgreementDialog && dialog.isShowing()) {
                String page = shadowOf((android.webkit.WebView) dialog.findViewById(R.id.agreement_web)).getLastLoadedUrl();
                // The WebView URL points into the app's assets; cutting off the asset URL prefix
                // leaves the path to read the page back.
                try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page.substring("file:///android_asset/".length()))) {
                    // Checks that the page loaded is the withdrawal service agreement before
                    // accepting it.
                    assertTrue(new String(in.readAllBytes(), "UTF-8").contains("提现服务协议"));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                // Pressing this dialog's sure button is what lets the withdrawal screen start.
                dialog.findViewById(R.id.custom_com_dialog_sure_btn).performClick();
            }
        }
    }

    private static void confirm() {
        // Presses the positive button of the most recent AlertDialog; the tests use it to accept a
        // card unbind and a refund.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void incomeShowsTheBalanceTheWealthEntryAndOpensTheWithdrawalWithTheFirstCard() {
        // 500.00 balance, of which 300.00 is withdrawable; the ring should show 30000 / 50000 = 60
        // percent.
        Store.User user = merchant("13700000001", 50000, 30000);
        card(user, "01", "102", "中国工商银行", "6222021234567890123");
        CommonActivity income = income(user);
        // Shown amounts arrive asynchronously, so the first check waits and the total label is
        // then read directly.
        Host.await(() -> "300.00".equals(text(income, R.id.accountOutSumText)));
        assertEquals("结余营业收入(元):500.00", text(income, R.id.accountAllSumText));
        RoundProgressBar ring = (RoundProgressBar) income.findViewById(R.id.accountOutRoundProgressBar);
        Host.await(() -> ring.getProgress() == 60);

        // The wealth entry leaves the native screens for a CordovaViewActivity.
        income.findViewById(R.id.lv_licai).performClick();
        assertEquals(CordovaViewActivity.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
        income.findViewById(R.id.accountOutBalanceBtn).performClick();
        agree();
        CommonActivity drawing = next(123);
        // The withdrawal screen shows the first card, with only the last four digits of its
        // number.
        assertEquals("中国工商银行", text(drawing, R.id.tv_bankName));
        assertEquals("尾号0123", text(drawing, R.id.tv_bankAccount));
    }

    @Test
    public void withdrawalToAnotherCardTakesTheAmountFromTheBalance() {
        Store.User user = merchant("13700000002", 50000, 30000);
        card(user, "01", "102", "中国工商银行", "6222021234567890123");
        // Second card, which the card list shows at row index 1.
        card(user, "02", "105", "中国建设银行", "6217001234567890");
        CommonActivity drawing = drawing(user);

        drawing.findViewById(R.id.ly_bank_item).performClick();
        // Clicking the bank row asks the card list screen, type 120, for a result.
        ShadowActivity.IntentForResult pick = forResult(drawing, 120);
        CommonActivity accounts = follow(pick.intent).get();
        // Picks the second card, the one ending 7890.
        rows((ListView) accounts.findViewById(R.id.account_card_list), 2).getChildAt(1).findViewById(R.id.rlsub01).performClick();
        Host.await(accounts::isFinishing);
        // Robolectric does not deliver results by itself, so the list's result code and intent are
        // handed back here.
        shadowOf(drawing).receiveResult(pick.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertEquals("中国建设银行", text(drawing, R.id.tv_bankName));

        // Withdraws 100 yuan: the order screen shows 97.00 received, with the 3.00 minimum fee
        // taken off.
        type(drawing, R.id.tv_band_out, "100");
        drawing.findViewById(R.id.btn_next).performClick();
        CommonActivity order = next(125);
        assertEquals("97.00元", text(order, R.id.tv_param03));
        order.findViewById(R.id.getCodeBtn).performClick();
        Host.awaitToast("验证码已发送");
        type(order, R.id.et_pay_pwd, "pw");
        // The store issued this code when getCodeBtn was pressed, so it is read from the store.
        type(order, R.id.duanxinCodeEd, store.codeFor(user.mobile));
        order.findViewById(R.id.btn_ok).performClick();
        // 50000 fen less the 10000 withdrawn.
        Host.await(() -> store.account(user).balance == 40000);
        synchronized (store) {  // the stand-in sets the balance first and records the withdrawal under this lock
            // The withdrawable part drops by the same 10000, from 30000 to 20000, and a 300 fen
            // fee is recorded.
            assertEquals(20000, store.account(user).cashable);
            assertEquals("提现到中国建设银行(7890)", store.account(user).txns.get(0).payType);
            assertEquals(300, store.account(user).txns.get(0).fee);
        }
    }

    @Test
    public void bankCardIsAddedWithThePickedBankAndTheScannedNumberThenUnbound() {
        // No money is needed, because this test only binds and unbinds a card.
        Store.User user = merchant("13700000003", 0, 0);
        MainActivity main = openMain(user);
        main.findViewById(R.id.drawing_account).performClick();
        // The controller is kept so the card list can be paused and resumed later to reload it.
        ActivityController<CommonActivity> accounts = started(120);
        accounts.get().findViewById(R.id.add_drawing_account).performClick();
        CommonActivity add = next(113);

        // The bank picker can only be used once the add-card fragment has loaded its bank list.
        Host.await(() -> ReflectionHelpers.getField(fragment(add), "bankListBean") != null);
        add.findViewById(R.id.tv_bank_name).performClick();
        ShadowActivity.IntentForResult pick = forResult(add, 115);
        CommonActivity banks = follow(pick.intent).get();
        // Four banks are expected; the third row, position 2, is the one whose id 105 is checked
        // after saving.
        ListView bankList = rows((ListView) banks.findViewById(R.id.lv_news), 4);
        bankList.performItemClick(bankList.getChildAt(2), 2, 2);
        shadowOf(add).receiveResult(pick.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", text(add, R.id.tv_bank_name));

        // Sets the card number the scan is expected to yield, as the check after the scan
        // compares; tearDown clears it.
        System.setProperty("stub.ocr.cardno", "6217 0012 3456 7890");
        add.findViewById(R.id.iv_scan).performClick();
        CommonActivity scan = next(150);
        scan.findViewById(R.id.txt_horizontal_scan).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        // The scan screen may request other activities first; those are skipped until the request
        // for the OCR activity comes up.
        while (!camera.intent.getComponent().getClassName().equals(LansatecBankCardOCRActivity.class.getName())) {
            camera = shadowOf(scan).getNextStartedActivityForResult();
        }
        Activity ocr = Robolectric.buildActivity(LansatecBankCardOCRActivity.class, camera.intent).setup().get();
        shadowOf(scan).receiveResult(camera.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        // The number field may group digits with spaces, so they are stripped before comparing.
        assertEquals("6217001234567890", text(add, R.id.et_passenger_name).replace(" ", ""));
        // The confirmation field is filled by hand with the same number.
        type(add, R.id.et_bank_account_confirm, "6217001234567890");
        add.findViewById(R.id.apply_shop_info_open_shop).performClick();
        Host.awaitToast("新增银行卡成功");
        assertEquals("105", store.account(user).cards.get(0).bankId);

        // Pausing and resuming the card list started earlier makes it load the new card.
        accounts.pause().resume();
        ListView cards = rows((ListView) accounts.get().findViewById(R.id.account_card_list), 1);
        // A long click on the row asks to unbind the card; confirm() accepts.
        cards.getChildAt(0).findViewById(R.id.rlsub01).performLongClick();
        confirm();
        Host.awaitToast("删除成功");
        assertTrue(store.account(user).cards.isEmpty());
    }

    @Test
    public void cardPaymentsReceivedAreListedFromThePaymentSdkWithTheirDetail() {
        Store.User user = merchant("13700000010", 0, 0);
        // Payment order seeded in the store: 10000 fen with a 60 fen fee.
        Store.PayOrder paid = store.addPayOrder("p0010", "M0010", 10000, user.mobile);
        paid.sysOrderId = "S0010";
        paid.serverCode = "10001";
        paid.payer = "13700000098";
        paid.cardNo = "6222021234567890123";
        paid.paidAt = System.currentTimeMillis();
        paid.fee = 60;
        CommonActivity income = income(user);
        income.findViewById(R.id.accountPayRecordBtn).performClick();
        CommonActivity records = next(124);
        // The second tab lists these payment orders; the first data row sits at child 1, after the
        // header.
        records.findViewById(R.id.pay_radio_button_2).performClick();
        ListView list = rows(((PullToRefreshListView) records.findViewById(R.id.pay_listview)).getRefreshableView(), 1);
        assertEquals("S0010", ((TextView) list.getChildAt(1).findViewById(R.id.tv_trans_name)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);

        // Clicking the row opens the detail screen, type 129.
        CommonActivity detail = next(129);
        assertEquals("99.40元", text(detail, R.id.tv_amount));  // less the 0.60 fee
        assertEquals("刷卡支付", text(detail, R.id.tv_payMethod));
        assertEquals("13700000098", text(detail, R.id.tv_moblieNo));
    }

    @Test
    public void transactionRecordsListAPaymentWhoseDetailRefundsIt() {
        Store.User user = merchant("13700000004", 0, 0);
        // A 100.00 card payment with a 0.60 fee; the payer's mobile is set on the record returned.
        store.recordPayment(user, "刷卡收款", 10000, 60, "刷卡支付", "P0004").payer = "13700000099";
        CommonActivity income = income(user);
        income.findViewById(R.id.accountPayRecordBtn).performClick();
        CommonActivity records = next(124);
        // The third tab lists the account's transaction records.
        records.findViewById(R.id.pay_radio_button_3).performClick();
        ListView list = rows(((PullToRefreshListView) records.findViewById(R.id.pay_listview)).getRefreshableView(), 1);
        View row = list.getChildAt(1);
        assertEquals("¥100.00", ((TextView) row.findViewById(R.id.tv_trans_amount)).getText().toString());
        list.performItemClick(row, 1, 1);

        CommonActivity detail = next(126);
        // Net amount: 10000 - 60 = 9940 fen, shown as 99.40.
        assertEquals("99.40元", text(detail, R.id.tv_amount));
        assertEquals("付款人", text(detail, R.id.tv_moblieNo_00));
        assertEquals("13700000099", text(detail, R.id.tv_moblieNo));
        assertEquals("P0004", text(detail, R.id.tv_account2));
        // Refund button, then the confirmation dialog.
        detail.findViewById(R.id.btn_return_goods_action).performClick();
        confirm();
        Host.awaitToast("退款成功");
        // Balance is back at 0 after the refund, and the record at index 1 carries the
        // pending-refund status.
        assertEquals(0, store.account(user).balance);
        assertEquals("申请退款中", store.account(user).txns.get(1).status);
    }

    @Test
    public void automaticTransferDetailListsThePaymentsItIsMadeOf() {
        Store.User user = merchant("13700000005", 0, 0);
        // 20000 fen payment with a 120 fen fee; the transfer of 20000 - 120 = 19880 is built from
        // it.
        Store.Txn part = store.recordPayment(user, "刷卡收款", 20000, 120, "刷卡支付", "P0005");
        Store.Txn transfer = store.addTxn(store.account(user), "营业款自动转存", 19880, 0);
        transfer.parts.add(part);
        // Removed from the account's own list so the records show only the transfer, which is why
        // one row is awaited.
        store.account(user).txns.remove(part);
        CommonActivity income = income(user);
        income.findViewById(R.id.accountPayRecordBtn).performClick();
        CommonActivity records = next(124);
        records.findViewById(R.id.pay_radio_button_3).performClick();
        ListView list = rows(((PullToRefreshListView) records.findViewById(R.id.pay_listview)).getRefreshableView(), 1);
        list.performItemClick(list.getChildAt(1), 1, 1);

        CommonActivity detail = next(126);
        // The detail holds one part; clicking ln_transdetail must leave that list visible.
        ListView parts = rows((ListView) detail.findViewById(R.id.list_trans_detail), 1);
        detail.findViewById(R.id.ln_transdetail).performClick();
        assertEquals(View.VISIBLE, parts.getVisibility());
        assertEquals("刷卡收款", ((TextView) parts.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void todaysTurnoverListsThePaymentsAndOpensTheirDetail() {
        // A separate registered user as payer, so the detail can show the payer's real name.
        Store.User payer = store.addUser("13700000096", "pw");
        payer.realName = "李四";
        Store.User user = merchant("13700000006", 0, 0);
        store.recordPayment(user, "刷卡收款", 12000, 72, "刷卡支付", "P0006").payer = payer.mobile;
        MainActivity main = openMain(user);
        // Tapping today's amount opens the turnover screen, type 48.
        main.findViewById(R.id.my_today_price_tv).performClick();
        CommonActivity turnover = next(48);
        ListView list = rows(((PullToRefreshListView) turnover.findViewById(R.id.fg_list)).getRefreshableView(), 1);
        // 12000 fen shows as 120.00, and the 72 fen fee as 0.72.
        assertEquals("¥ 120.00", text(turnover, R.id.turnover_total_price));
        assertEquals("今日营业额", text(turnover, R.id.turnover_total_name));
        // In this list the first payment row sits at child 2.
        assertEquals("去手续费:￥0.72", ((TextView) list.getChildAt(2).findViewById(R.id.turnover_fee)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);

        CommonActivity detail = next(84);
        assertEquals("李四", text(detail, R.id.deal_detail_name));
        assertEquals("0.72", text(detail, R.id.deal_detail_charge));
        assertEquals("P0006", text(detail, R.id.deal_detail_serial_num));
    }

    @Test
    public void immediateWithdrawalFeeIsTheRateAndAtLeastThreeYuanAndTenYuanTheLeast() {
        // A large withdrawable part, so each amount tried is within it.
        Store.User user = merchant("13700000007", 500000, 500000);
        card(user, "01", "102", "中国工商银行", "6222021234567890123");
        CommonActivity drawing = drawing(user);
        // 1000 yuan gives a 5.00 fee, that is 0.5 percent, and 995.00 received.
        type(drawing, R.id.tv_band_out, "1000");
        assertEquals("5.00元", text(drawing, R.id.tv_fee));
        assertEquals("995.00元", text(drawing, R.id.tv_RealAmount));
        // 200 yuan at that rate would be 1.00, so the 3.00 minimum applies.
        type(drawing, R.id.tv_band_out, "200");
        assertEquals("3.00元", text(drawing, R.id.tv_fee));
        // Below the 10 yuan floor: the next button only shows a toast and starts no screen.
        type(drawing, R.id.tv_band_out, "9.99");
        drawing.findViewById(R.id.btn_next).performClick();
        Host.awaitToast("提款金额不能小于10元");
        assertEquals(null, shadowOf(drawing).getNextStartedActivity());
    }

    @Test
    public void usersRegisteredUnder90DaysAgoCannotWithdraw() {
        Store.User user = merchant("13700000008", 10000, 10000);
        // Registered just now, inside the 90-day window.
        store.account(user).registered = System.currentTimeMillis();
        CommonActivity income = income(user);
        // The app stores 0 for an account registered under 90 days ago.
        assertEquals(0, CBAPIHelper.getIsRegister90Days(income));
        income.findViewById(R.id.accountOutBalanceBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("90天内注册用户咱不能使用该功能", ((TextView) dialog.findViewById(R.id.custom_dialog_text)).getText().toString());
        // Dismissing the notice closes the income screen.
        dialog.findViewById(R.id.custom_dialog_btn).performClick();
        assertTrue(income.isFinishing());
    }

    @Test
    public void aPaymentWhoseMoneyWasWithdrawnCannotBeRefunded() throws Exception {
        Store.User user = merchant("13700000009", 0, 0);
        card(user, "01", "102", "中国工商银行", "6222021234567890123");
        Store.Txn paid = store.recordPayment(user, "刷卡收款", 10000, 60, "刷卡支付", "P0009");
        // Logs in only to get a session for the raw requests below; no screen is built.
        Host.awaitStarted(Host.logIn(user.mobile, "pw"));
        // The password is RSA-enciphered with the mobile number before it goes into the request.
        String password = new RSAHelper().getPwdEncipher("pw", user.mobile);
        // Withdraws 9940, the payment's 10000 less its 60 fee; the test expects response code
        // "0000".
        String answer = gateway(ApiLoginHelper.sentRequest(app(), "01", "0", "0123", "9940", password, "AAAA"));
        assertEquals("0000", APIXmlParse.getRespCode4Xml(answer));

        // Asks to refund the full 10000; the order key joins the payment's date, time and log
        // number.
        answer = gateway(ApiLoginHelper.doReturnGoods(app(), "P0009", "10000", paid.date + paid.time + paid.logNo));
        assertEquals("可用余额不足，不能退款", APIXmlParse.getRespDesc4Xml(answer));
        // The refund is refused: the payment stays refundable and the balance stays 0.
        assertTrue(paid.refundable);
        assertEquals(0, store.account(user).balance);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Posts the request XML as the requestXml form field straight to the gateway, bypassing the
     * screens, and returns the response body.
     */
    private static String gateway(String requestXml) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("requestXml", requestXml);
        return HttpUtil.postMethod("https://app.example/unifiedAction.do", form);
    }
}
