/*
 * Robolectric tests of the account screens against the Store behind Host.server(). Each test seeds
 * users, drives the real screens by typing into fields and clicking buttons, and waits through
 * Host for a toast, a started activity or a condition. It then checks what the Store or the saved
 * session holds. setUp empties the Store's users, so each test sees only the accounts it adds
 * itself.
 */
package com.rennemex.dianshua;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.dramevex.pipe.utils.SaveFileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in, register, forgot and change password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    private Store store;

    @Before
    public void setUp() {
        store = Host.server().store;
        store.users.clear();
    }

    /**
     * Builds CommonActivity through setup with the launch intent for one screen type. This single
     * activity class hosts the register, forgot-password and change-password screens.
     */
    private static CommonActivity open(int type) {
        return Robolectric.buildActivity(CommonActivity.class,
                CommonActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The found view is cast to EditText, so an id of another view type throws ClassCastException
     * and an id that is not found throws NullPointerException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The password typed differs from the stored one, and the expected toast is the message
        // text the server returns.
        store.addUser("13800000001", "secret1");
        Host.logIn("13800000001", "wrong");
        Host.awaitToast("手机号或密码错误");
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() {
        // The returned User carries the tokens and sign key the server issues; after login the app
        // must hold exactly these values.
        Store.User user = store.addUser("13800000002", "secret2");
        LoginActivity login = Host.logIn("13800000002", "secret2");
        Intent next = Host.awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.token, CBAPIHelper.getJfToken(login));
        assertEquals(user.bbcToken, CBAPIHelper.getBBCToken(login));
        // The customer bean is read from CBAPIHelper statically, not from the activity, so it
        // reflects the last login in this process.
        assertEquals("13800000002", CBAPIHelper.getCustomersBean().mobile);
        assertEquals(user.signKey, new SaveFileUtil(login).getApiSignKey());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        CommonActivity step1 = open(CommonActivity.TYPE_REGISTER_1);
        View root = step1.getWindow().getDecorView();
        // The number field is looked up inside the fg_register1_civ item. findViewById returns the
        // first matching view in tree order, so searching from the item limits the match to that
        // item's own field.
        type(root.findViewById(R.id.fg_register1_civ), R.id.common_item_content_et, "13800000003");
        root.findViewById(R.id.fg_register1_next_btn).performClick();
        // Step 2 is built from the intent that step 1 started, so it receives whatever extras that
        // intent carries.
        Intent next = Host.awaitStarted(step1);

        CommonActivity step2 = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        root = step2.getWindow().getDecorView();
        CBCommonItemView code = (CBCommonItemView) root.findViewById(R.id.register2_yzm_civ);
        // The code button must be visible before it is clicked; otherwise the test fails here
        // rather than at the later wait.
        assertTrue(code.getRightBtn().isShown());
        code.getRightBtn().performClick();
        // The server issues the code on another thread, so the test polls the Store until a code
        // exists for this number, and then types that same code.
        Host.await(() -> store.codeFor("13800000003") != null);
        type(root, R.id.register2_pwd1_civ, "secret3");
        type(root, R.id.register2_pwd2_civ, "secret3");
        code.getEditTitleView().setText(store.codeFor("13800000003"));
        root.findViewById(R.id.register2_btn).performClick();
        Host.awaitToast("注册成功");
        // Success is checked in the Store: the new user's password is the one typed twice on the
        // screen.
        assertEquals("secret3", store.users.get("13800000003").password);
    }

    @Test
    public void forgotPasswordChecksTheRealNameAndSetsTheNewOne() {
        // The real name and ID number set here are what the screen's fields must match for the
        // reset to succeed.
        Store.User user = store.addUser("13800000004", "old4");
        user.realName = "张三";
        user.certPid = "110101199003070011";
        CommonActivity screen = open(CommonActivity.TYPE_FORGET_PWD);
        View root = screen.getWindow().getDecorView();
        type(root, R.id.forget_pwd_phone_civ, "13800000004");
        type(root, R.id.forget_pwd_name_civ, "张三");
        type(root, R.id.forget_pwd_identity_civ, "110101199003070011");
        CBCommonItemView code = (CBCommonItemView) root.findViewById(R.id.find_pwd_yzm_civ);
        assertTrue(code.getRightBtn().isShown());
        code.getRightBtn().performClick();
        Host.await(() -> store.codeFor("13800000004") != null);
        type(root, R.id.forget_pwd_new_pwd, "new4");
        type(root, R.id.forget_pwd_new_pwd2, "new4");
        code.getEditTitleView().setText(store.codeFor("13800000004"));
        root.findViewById(R.id.find_pwd_confirm_btn).performClick();
        Host.awaitToast("修改成功");
        // The check reads the User object held before the reset, so the Store updates that object
        // in place rather than replacing it.
        assertEquals("new4", user.password);
    }

    @Test
    public void changePasswordEndsTheSession() {
        Store.User user = store.addUser("13800000005", "old5");
        // Logging in first, and waiting for the main screen, creates a session in which the
        // password can be changed.
        Host.awaitStarted(Host.logIn("13800000005", "old5"));
        CommonActivity screen = open(106);
        View root = screen.getWindow().getDecorView();
        CBCommonItemView code = (CBCommonItemView) root.findViewById(R.id.manage_pwd_yzm_btn);
        assertTrue(code.getRightBtn().isShown());
        code.getRightBtn().performClick();
        Host.await(() -> store.codeFor("13800000005") != null);
        type(root, R.id.manage_pwd_old_pwd, "old5");
        type(root, R.id.manage_pwd_new_pwd, "new5");
        type(root, R.id.manage_pwd_new_pwd2, "new5");
        code.getEditTitleView().setText(store.codeFor("13800000005"));
        root.findViewById(R.id.manage_pwd_confirm_btn).performClick();
        Host.awaitToast("新密码设置成功");
        assertEquals("new5", user.password);
        // A successful change empties the stored token, which ends the session.
        assertTrue(CBAPIHelper.getJfToken(screen).isEmpty());
    }
}
