/*
 * Drives the account screens from a cold start under Robolectric through AppDriver, checking the
 * toasts, the screens started and the fields filled, and what ServerStandIn and AppSettings hold
 * afterwards. Each test resets the process, reaches LoginActivity with toLogin, seeds server
 * accounts directly through ClientCore, then types and clicks on whichever activity is current.
 * follow() moves to the activity just started and back() returns to the previous one. ClientCore,
 * AppSettings and ServerStandIn are shared singletons, so the reset before each test is what keeps
 * results independent.
 */
package com.taltalia.eye.account;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.back;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.nextStarted;
import static com.taltalia.eye.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.account.view.RegisterActivity;
import com.taltalia.eye.account.view.ResetPasswordActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, remember/auto-login, guest login and forgot password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test; without it accounts, saved login fields and checkbox flags left by
     * one test would carry into the next, since ClientCore and AppSettings are singletons.
     */
    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    /**
     * Launches the app from its start up to the login screen and returns that screen; current()
     * fails if any other screen is in front.
     */
    private static LoginActivity toLogin() {
        AppDriver.launchToLogin();
        return current(LoginActivity.class);
    }

    /** An account on the stand-in server, as another phone would have registered it. */
    private static void account(String name, String password, String email) {
        // Registers through ClientCore directly, bypassing the register screen, so the login
        // screen's fields stay untouched; the empty strings, zeros and null fill arguments these
        // tests never read back.
        ClientCore.getInstance().registeredUser(name, password, "", email, "", "", 0, 0, null);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen lacks it.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Callers call follow() afterwards only when a successful login should start a new screen.
     */
    private static void clickLogin(String name, String password) {
        idle(600); // past the login screen's repeated-click guard
        type(R.id.et_username, name);
        type(R.id.et_pwd, password);
        click(R.id.bt_login);
    }

    /**
     * Returns the message code of the server's reply for the name; the tests expect 406 before the
     * name is registered and 200 after.
     */
    private static int userInfoCode(String name) {
        // A one-element array because the anonymous Handler may only capture effectively final
        // locals; it stays 0 if no reply arrives.
        int[] code = {0};
        ClientCore.getInstance().queryUserInfo(app(), name, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                code[0] = msg.what;
            }
        });
        // The Handler is bound to the main looper, so its reply is handled only while idle() runs
        // that looper; reading code[0] before this would give 0.
        idle();
        return code[0];
    }

    /** The form's checks, then a new account whose name and password come back to the login screen. */
    @Test
    public void registerNewUser() {
        // Kept so the assertion after back() can check that the same login screen instance
        // returns.
        LoginActivity login = toLogin();
        click(R.id.bt_register);
        RegisterActivity register = (RegisterActivity) follow();

        // With every field empty, the name check runs first, so its toast is the one shown.
        click(R.id.bt_regist_in_regist);
        assertEquals(app().getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        type(R.id.et_username_register, "alice");
        type(R.id.et_pwd_register, "secret1");
        type(R.id.et_pwd_confirm_register, "secret2");
        type(R.id.et_email_register, "alice@example.com");
        click(R.id.bt_regist_in_regist);
        assertEquals(app().getString(R.string.different_password), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The mismatch is caught before anything reaches the server, so the name is still unknown
        // there.
        assertEquals(406, userInfoCode("alice"));

        type(R.id.et_pwd_confirm_register, "secret1");
        click(R.id.bt_regist_in_regist);
        // On success the toast names the user, the register screen finishes, and its name and
        // password appear in the login screen's fields.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("alice"));
        assertTrue(register.isFinishing());
        assertEquals(200, userInfoCode("alice"));
        assertEquals(login, back());
        assertEquals("alice", text(login, R.id.et_username));
        assertEquals("secret1", text(login, R.id.et_pwd));
    }

    /** An empty name and a wrong password stay with their messages; the right one opens the main screen. */
    @Test
    public void loginWithAccount() {
        toLogin();
        account("bob", "secret1", "bob@example.com");
        // An empty name is refused with the same toast as on the register screen, before any
        // server call.
        clickLogin("", "secret1");
        assertEquals(app().getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        clickLogin("bob", "wrong00");
        assertEquals(app().getString(R.string.login_user_pwd_error), ShadowToast.getTextOfLatestToast());
        // Neither failed attempt starts another activity, and the login screen stays current.
        assertNull(nextStarted());
        current(LoginActivity.class);

        clickLogin("bob", "secret1");
        follow();
        current(MainActivity.class);
        assertTrue(ClientCore.getInstance().IsLogin());
        assertEquals("bob", AppSettings.getInstance().getSavedUsername());
    }

    /** With remember and auto-login ticked, the next start fills the fields and logs in by itself. */
    @Test
    public void rememberAndAutoLogin() {
        LoginActivity login = toLogin();
        account("carol", "secret1", "carol@example.com");
        // Ticking auto-login also ticks remember password, as the next assertion shows.
        click(R.id.cb_login_auto_login);
        assertTrue(((CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).isChecked());
        clickLogin("carol", "secret1");
        follow();
        current(MainActivity.class);

        // the next start, in a new process
        AppDriver.newProcess();
        // After newProcess, the filled fields and the ticked box can only come from what the first
        // run saved.
        AppDriver.launch();
        // Moves the clock 2100 ms so the launch screen starts the login screen; nextStarted() then
        // yields that intent and AppDriver.start creates the activity from it.
        idle(2100);
        LoginActivity again = (LoginActivity) AppDriver.start(nextStarted());
        assertEquals("carol", text(again, R.id.et_username));
        assertEquals("secret1", text(again, R.id.et_pwd));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_login_auto_login)).isChecked());
        // Nothing is clicked: auto-login alone starts MainActivity, which follow() picks up.
        follow();
        current(MainActivity.class);
        assertTrue(ClientCore.getInstance().IsLogin());
    }

    /** The guest login opens the main screen with the local device list and no account. */
    @Test
    public void guestLogin() {
        toLogin();
        click(R.id.tv_free_login);
        follow();
        current(MainActivity.class);
        assertTrue(AppSettings.getInstance().isLocalLogin());
        // A guest is saved under the fixed name nologinuser, and ClientCore stays logged out.
        assertEquals("nologinuser", AppSettings.getInstance().getSavedUsername());
        assertFalse(ClientCore.getInstance().IsLogin());
    }

    /** The reset screen gets the typed name, the server mails a new password, and only that one logs in. */
    @Test
    public void forgotPassword() {
        toLogin();
        account("dave", "secret1", "dave.smith@example.com");
        // The name typed on the login screen is carried into the reset screen's name field.
        type(R.id.et_username, "dave");
        click(R.id.tv_forgot_pwd);
        ResetPasswordActivity reset = (ResetPasswordActivity) follow();
        assertEquals("dave", text(reset, R.id.et_find_username));

        click(R.id.bt_send_to_email);
        assertEquals(app().getString(R.string.has_sent) + " : dav*******@example.com", text(reset, R.id.tv_reset_result));
        String mail = ServerStandIn.lastMail("dave");
        // The mail is read as ending in the new password after its last space, so the substring
        // from lastIndexOf(' ') + 1 keeps just that word.
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);

        // Finishing the reset screen and going back returns to the login screen, whose fields
        // clickLogin then overwrites.
        reset.finish();
        back();
        // Once a reset has happened, the old password is refused.
        clickLogin("dave", "secret1");
        assertEquals(app().getString(R.string.login_user_pwd_error), ShadowToast.getTextOfLatestToast());
        clickLogin("dave", newPassword);
        follow();
        current(MainActivity.class);
    }

    /**
     * The checks run in order and each one stops the save: a 5-character password fails the length
     * check while 6 passes, an address with no @ fails next, and only then does the server refuse
     * the taken name erin, even with a new address.
     */
    @Test
    public void registerRefusesTakenNameShortPasswordAndBadEmail() {
        toLogin();
        account("erin", "secret1", "erin@example.com");
        click(R.id.bt_register);
        RegisterActivity register = (RegisterActivity) follow();
        type(R.id.et_username_register, "erin");
        type(R.id.et_pwd_register, "12345");
        type(R.id.et_pwd_confirm_register, "12345");
        type(R.id.et_email_register, "erin@example.com");
        click(R.id.bt_regist_in_regist);
        assertEquals(app().getString(R.string.pwd_length), ShadowToast.getTextOfLatestToast());

        type(R.id.et_pwd_register, "123456");
        type(R.id.et_pwd_confirm_register, "123456");
        type(R.id.et_email_register, "erin.example.com");
        click(R.id.bt_regist_in_regist);
        assertEquals(app().getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        type(R.id.et_email_register, "erin2@example.com");
        click(R.id.bt_regist_in_regist);
        assertEquals(app().getString(R.string.register_user_exists), ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the register screen open.
        assertFalse(register.isFinishing());
    }

    /**
     * An unknown name gets the not-registered text in the result field, and ServerStandIn records
     * no mail for it, so lastMail returns null.
     */
    @Test
    public void forgotPasswordOfUnknownUserSendsNothing() {
        toLogin();
        type(R.id.et_username, "nobody");
        click(R.id.tv_forgot_pwd);
        ResetPasswordActivity reset = (ResetPasswordActivity) follow();
        click(R.id.bt_send_to_email);
        assertEquals(app().getString(R.string.login_username_not_registered), text(reset, R.id.tv_reset_result));
        assertNull(ServerStandIn.lastMail("nobody"));
    }

    /** Auto-login needs the remembered password: unticking remember unticks auto-login too. */
    @Test
    public void autoLoginGoesWithRememberPassword() {
        LoginActivity login = toLogin();
        CheckBox remember = login.findViewById(R.id.cb_login_remember_pwd);
        CheckBox auto = login.findViewById(R.id.cb_login_auto_login);
        // Ticking auto-login ticks remember too, and saves it to AppSettings at once, before any
        // login.
        auto.performClick();
        assertTrue(remember.isChecked());
        assertTrue(AppSettings.getInstance().isRememberChecked());
        // Unticking remember clears both boxes and both saved flags.
        remember.performClick();
        assertFalse(auto.isChecked());
        assertFalse(AppSettings.getInstance().isAutoLoginChecked());
        assertFalse(AppSettings.getInstance().isRememberChecked());
        // a login with auto-login left off keeps it off
        account("dora", "secret1", "dora@example.com");
        // A successful login must not turn auto-login back on.
        clickLogin("dora", "secret1");
        follow();
        current(MainActivity.class);
        assertFalse(AppSettings.getInstance().isAutoLoginChecked());
    }

    /** The server setting refuses a port too large for a number, and its dialog stays open. */
    @Test
    public void serverPortTooLargeIsRefused() {
        toLogin();
        // Waits 600 ms, as clickLogin does, before the first tap on the login screen.
        idle(600);
        click(R.id.account_iv_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_port_alert2)).setText("99999999999");
        dialog.findViewById(R.id.bt_ok_alert2).performClick();
        assertEquals(app().getString(R.string.empty_port), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
