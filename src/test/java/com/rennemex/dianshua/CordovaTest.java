package com.rennemex.dianshua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.fragment.FragmentJiSuDai;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.cordova.BackWebViewActivity;
import com.rennemex.dianshua.cordova.CordovaViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import backend.Store;
import cn.lansatec.libproject.LansatecBankCardOCRActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.OcrCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Cordova pages: the bundled page and its plugins, the loan tab, the plain web view. */
@RunWith(RobolectricTestRunner.class)
public class CordovaTest {

    /**
     * After each test the rule stops Rx work and destroys the screens still open, so one test's
     * timers and late answers don't reach the next.
     */
    @Rule
    public final TestRule finishing = Host.finishing();

    private static final String PAGE = "file:///android_asset/www/rwd_web/www/entry.html";
    /**
     * Keys of the stub.ocr.* properties the camera test sets; tearDown clears every one so later
     * tests see no stub values.
     */
    private static final String[] OCR = {"name", "idnum", "authority", "validfrom", "validto", "cardno",
            "bankname", "face"};

    private Store store;

    @Before
    public void setUp() {
        store = Host.server().store;
        // Clearing the shared store's users keeps accounts from earlier tests out; each test then
        // registers its own mobile number.
        store.users.clear();
    }

    @After
    public void tearDown() {
        for (String key : OCR) {
            System.clearProperty("stub.ocr." + key);
        }
    }

    /** The page's side of the bridge: what cordova.js sends through prompt() to the Cordova engine. */
    private static final class Page {
        final WebView view;
        /**
         * The bridge secret from gap_init; every later gap: and gap_poll: prompt must carry it.
         */
        final int secret;
        /**
         * One counter for all services keeps callback ids unique: a first call to Context gives
         * Context1, and a following CordovaJFService call gives CordovaJFService2.
         */
        private int calls;
        /**
         * Answers keyed by callback id, each holding the status and payload with the id removed,
         * e.g. "S01 {}".
         */
        private final Map<String, String> answers = new HashMap<>();

        Page(WebView view) {
            this.view = view;
            // The reply to gap_init:0 is the numeric secret; parseInt fails the test if the bridge
            // returned none.
            secret = Integer.parseInt(prompt("", "gap_init:0"));
        }

        String prompt(String message, String defaultValue) {
            final String[] answer = new String[1];
            // The result's receiver stores whatever the client confirms, so the reply is captured
            // without a real page.
            JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
            // The reply is read as soon as onJsPrompt returns, so only a result confirmed during
            // that call is seen; otherwise null comes back.
            shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, defaultValue, result);
            return answer[0];
        }

        /** cordova.exec(service, action, args); returns the callback id. */
        String exec(String service, String action, String args) {
            String id = service + (++calls);
            // The arguments travel as the prompt message and the call as a gap: JSON array. The
            // reply may already hold queued answers, so it is unpacked too.
            take(prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + id + "\"]"));
            return id;
        }

        /** Polls the bridge until the callback's answer came: "S01 payload" or "F0n payload". */
        String answer(String id) {
            // Each poll drains the queued answers. Between polls, await idles the main looper so
            // that plugins answering later can reach the queue, and it fails after 30 seconds.
            Host.await(() -> {
                take(prompt("0", "gap_poll:" + secret));
                return answers.containsKey(id);
            });
            return answers.get(id);
        }

        String call(String service, String action, String args) {
            return answer(exec(service, action, args));
        }

        private void take(String packed) {
            for (int i = 0; i < packed.length(); ) {
                int space = packed.indexOf(' ', i);
                // The reply packs messages as a decimal length, a space and that many characters.
                // For "15 S01 Context1 {}" the space is at 2 and end is 2+1+15=18, so the message
                // is "S01 Context1 {}" and Context1 maps to "S01 {}".
                int end = space + 1 + Integer.parseInt(packed.substring(i, space));
                String[] parts = packed.substring(space + 1, end).split(" ", 3);
                // A message that doesn't split into status, id and payload is skipped rather than
                // stored, but i still moves past it.
                if (parts.length == 3) {
                    answers.put(parts[1], parts[0] + " " + parts[2]);
                }
                i = end;
            }
        }
    }

    /** The main screen as the loan tab's host; its own start-up (tabs, IM, figures) is MainTest's. */
    public static class MainScreen extends MainActivity {
        /**
         * A bare tab host replaces the view set-up, so the activity's other start-up stays undone
         * while the tab-bar action still has a view to hide and show.
         */
        @Override
        public void initBindView() {
            mTabHost = new FragmentTabHost(this);
        }
    }

    private static JSONObject ok(String answer) throws Exception {
        // The whole answer is the assertion message, so a failure shows its payload. For "S01
        // {"a":1}", the JSON parsed is everything after the first four characters.
        assertTrue(answer, answer.startsWith("S01 {"));
        return new JSONObject(answer.substring(4));
    }

    private Store.User logIn(String mobile) {
        Store.User user = store.addUser(mobile, "pw");
        // Waiting until the login screen starts its next screen means the login request finished
        // before the page opens.
        Host.awaitStarted(Host.logIn(mobile, "pw"));
        return user;
    }

    /** Opens the page as FragmentMy's loan entry does. */
    private static CordovaViewActivity open() {
        // page=0 is the entry's fragment; the loan tab loads the same page with page=1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CordovaViewActivity.class)
                .putExtra("url", PAGE + "#/mainList?page=0");
        return Robolectric.buildActivity(CordovaViewActivity.class, open).setup().get();
    }

    private static Page pageOf(Activity activity) {
        // Assumes the screen's content view holds the WebView as its first child.
        return new Page((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Runs the screen a plugin started for a result and hands its answer back to the page. */
    private static void runStarted(Activity page, Class<? extends Activity> screen) {
        // Takes the intent the plugin started, checks it targets the expected screen, runs that
        // screen through set-up, then delivers its result code and intent back as the page
        // activity's result.
        Intent started = Host.awaitStarted(page);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(page).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two upper-case hex digits per digest byte, so the 16-byte MD5 gives 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void theLoanEntryOpensTheBundledPageWithBothPlugins() throws Exception {
        logIn("13800001301");
        CordovaViewActivity activity = open();
        Page page = pageOf(activity);
        // The loaded URL keeps its fragment unchanged.
        assertEquals(PAGE + "#/mainList?page=0", shadowOf(page.view).getLastLoadedUrl());
        Scanner html = new Scanner(activity.getAssets().open("www/rwd_web/www/entry.html"), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() reads the whole bundled
        // HTML to check that it holds a getEnv action.
        assertTrue(html.useDelimiter("\\A").next().contains("data-action=\"getEnv\""));
        // Context answers with the app user, and getEnv answers with an object that includes
        // transLog.
        assertEquals("dianshua", ok(page.call("Context", "user", "[]")).getString("appUser"));
        assertTrue(ok(page.call("CordovaJFService", "getEnv", "[]")).has("transLog"));
    }

    @Test
    public void environmentAndEncodingActionsAnswerThePage() throws Exception {
        logIn("13800001302");
        Page page = pageOf(open());
        JSONObject env = ok(page.call("CordovaJFService", "getEnv", "[]"));
        // transDate is today's date formatted as yyyyMMdd.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), env.getString("transDate"));
        assertTrue(env.getString("osType").startsWith("android"));
        // The expected answer is a string payload (the s prefix) holding the upper-case MD5 of the
        // URL-encoded argument with the key appended; "a b&c" encodes to "a+b%26c".
        assertEquals("S01 s" + md5(URLEncoder.encode("a b&c", "utf-8") + "YOUR_MD5_KEY"),
                page.call("CordovaJFService", "MD5Encode", "[\"a b&c\"]"));
        String rsa = page.call("CordovaJFService", "RSAEncode", "[{\"password\":\"pw\",\"account\":\"13800001302\"}]");
        // Only the shape is checked: 256 lower-case hex digits, which is 128 bytes of ciphertext.
        assertTrue(rsa, rsa.matches("S01 s[0-9a-f]{256}"));
    }

    @Test
    public void preferenceTokenAndLocationActionsAnswerThePage() throws Exception {
        Store.User user = logIn("13800001303");
        Page page = pageOf(open());
        // exec sends without reading an answer, so getPerference is polled until the stored value
        // comes back as "S01 sv1".
        page.exec("CordovaJFService", "setPerference", "[{\"demoKey\":\"v1\"}]");
        Host.await(() -> page.call("CordovaJFService", "getPerference", "[\"demoKey\"]").equals("S01 sv1"));
        JSONObject token = ok(page.call("CordovaJFService", "getTokenData", "[]"));
        assertEquals("13800001303", token.getString("phone"));
        // The token must be the one the store holds for this user.
        assertEquals(user.token, token.getString("token"));
        assertEquals("点刷", token.getString("appname"));
        JSONObject location = ok(page.call("CordovaJFService", "getLocation", "[]"));
        // Coordinates come back as the string "0", not as numbers.
        assertEquals("0", location.getString("latitude"));
        assertEquals("0", location.getString("longitude"));
    }

    @Test
    public void theLoanTabLoadsItsPageAndItsTabBarActionHidesAndShowsTheTabs() throws Exception {
        logIn("13800001304");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).create().start().get();
        FragmentJiSuDai tab = new FragmentJiSuDai();
        // commitNow attaches the fragment synchronously, so its view holding the WebView exists on
        // the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Page page = new Page((WebView) tab.getView().findViewById(R.id.cordovaWebView));
        assertEquals(PAGE + "#/mainList?page=1", shadowOf(page.view).getLastLoadedUrl());
        // The action answers the string success and hides the host's tab host; "show" makes it
        // visible again.
        assertEquals("S01 ssuccess", page.call("CordovaJFService", "isHiddenTabBar", "[\"hide\"]"));
        assertEquals(View.GONE, main.mTabHost.getVisibility());
        assertEquals("S01 ssuccess", page.call("CordovaJFService", "isHiddenTabBar", "[\"show\"]"));
        assertEquals(View.VISIBLE, main.mTabHost.getVisibility());
    }

    @Test
    public void quitClosesThePage() throws Exception {
        logIn("13800001305");
        CordovaViewActivity first = open();
        // quit is sent without reading an answer, and the test waits for the screen to start
        // finishing.
        pageOf(first).exec("CordovaJFService", "quit", "[]");
        Host.await(first::isFinishing);
        CordovaViewActivity second = open();
        // The Context plugin's quit answers with an empty object and has already finished the
        // screen by the time that answer is read.
        assertEquals("S01 {}", pageOf(second).call("Context", "quit", "[]"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void ocrAndLivenessActionsAnswerThroughTheCameras() throws Exception {
        System.setProperty("stub.ocr.name", "张三");
        System.setProperty("stub.ocr.idnum", "110101199003070011");
        System.setProperty("stub.ocr.authority", "北京市公安局");
        System.setProperty("stub.ocr.validfrom", "20100101");
        System.setProperty("stub.ocr.validto", "20300101");
        System.setProperty("stub.ocr.cardno", "6222020000000000");
        System.setProperty("stub.ocr.bankname", "工商银行");
        // A real 64 by 48 JPEG gives the liveness screen a face image file, and its bytes are
        // compared with the answer at the end.
        File face = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        face.deleteOnExit();
        System.setProperty("stub.ocr.face", face.getPath());
        logIn("13800001306");
        CordovaViewActivity activity = open();
        Page page = pageOf(activity);

        // Each action follows the same order: exec returns the id, runStarted runs the started
        // screen and returns its result to the page, and answer polls until the plugin replies.
        String id = page.exec("CordovaJFService", "cardIdSideFront", "[]");
        runStarted(activity, OcrCameraActivity.class);
        JSONObject front = ok(page.answer(id));
        assertEquals("张三", front.getString("StrName"));
        // No date property is set; the expected value is the eight digits after the first six of
        // the stubbed ID number.
        assertEquals("19900307", front.getString("StrDate"));
        assertEquals("110101199003070011", front.getString("StrID"));

        id = page.exec("CordovaJFService", "cardIdSideBack", "[]");
        runStarted(activity, OcrCameraActivity.class);
        JSONObject back = ok(page.answer(id));
        assertEquals("北京市公安局", back.getString("StrAuthority"));
        // The validity joins the two stubbed dates with a hyphen.
        assertEquals("20100101-20300101", back.getString("StrValidity"));

        id = page.exec("CordovaJFService", "scanBankCardVertical", "[]");
        runStarted(activity, LansatecBankCardOCRActivity.class);
        JSONObject card = ok(page.answer(id));
        assertEquals("6222020000000000", card.getString("CardNumber"));
        assertEquals("工商银行", card.getString("BankName"));

        id = page.exec("CordovaJFService", "startLiveness", "[]");
        runStarted(activity, LiveStartActivity.class);
        // The answer carries the face file's bytes as unwrapped Base64 under this key.
        assertEquals(Base64.encodeToString(Files.readAllBytes(face.toPath()), Base64.NO_WRAP),
                ok(page.answer(id)).getString("hexStringLivenessImg"));
    }

    @Test
    public void shareActionsOpenTheSystemShareAndSms() {
        logIn("13800001307");
        CordovaViewActivity activity = open();
        Page page = pageOf(activity);
        // The argument's description, url and iconUrl end up in the shared text, and its title
        // does not.
        page.exec("CordovaJFService", "shareToWeChart", "[{\"type\":1,\"title\":\"点刷\",\"description\":\"好店\","
                + "\"url\":\"http://shop.example/\",\"iconUrl\":\"http://shop.example/i.png\"}]");
        Intent chooser = Host.awaitStarted(activity);
        // The send intent is wrapped in the system chooser, so its text is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好店\nhttp://shop.example/\nhttp://shop.example/i.png", send.getStringExtra(Intent.EXTRA_TEXT));
        // The expected toast text includes its leading space.
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());

        page.exec("CordovaJFService", "shareToSMS", "[\"来点刷\"]");
        // SMS goes out as a VIEW intent carrying the message in the sms_body extra.
        Intent sms = Host.awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("来点刷", sms.getStringExtra("sms_body"));
    }

    @Test
    public void thePlainWebViewOpensTheUrl() {
        logIn("13800001308");
        // The URL carries the username that CBAPIHelper holds for the logged-in customer.
        String url = "http://wallet.partner.example/index.html?jf_phone=" + CBAPIHelper.getCustomersBean().username;
        BackWebViewActivity screen = Robolectric.buildActivity(BackWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackWebViewActivity.class).putExtra("url", url))
                .setup().get();
        WebView view = (WebView) screen.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // A title reported by the page becomes the screen's title text.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "钱包");
        assertEquals("钱包", ((TextView) screen.findViewById(R.id.order_list_title)).getText().toString());
        // Returning true means the screen handles the link itself, and the view then loads it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wallet.partner.example/a"));
        assertEquals("http://wallet.partner.example/a", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void dispatchAnswersErrorsForAnUnknownPluginBadArgumentsAndTheTabBarOffTheMainScreen() {
        logIn("13800001309");
        Page page = pageOf(open());
        // Only the status prefix is compared, since the failure payload varies: 02 for an unknown
        // service, 08 for arguments that don't parse.
        assertEquals("F02 ", page.call("NoSuchPlugin", "getEnv", "[]").substring(0, 4));
        assertEquals("F08 ", page.call("CordovaJFService", "getEnv", "{").substring(0, 4));
        // Hiding the tab bar from a screen other than the main screen fails with status 09 and the
        // string error.
        assertEquals("F09 serror", page.call("CordovaJFService", "isHiddenTabBar", "[\"hide\"]"));
    }
}
