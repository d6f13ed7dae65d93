/*
 * Drives the login screens as a user would, through AppTestSupport's launch, type, click and wait
 * helpers, and checks results against the in-process backend. Each test starts from the launcher,
 * so the backend and preferences begin in the base class's per-test state. Successful logins are
 * judged by the class of the started intent, not by opening IndexActivity, and by the token and
 * flags the app writes to its user-info preferences. The backend's seed is read for expected links
 * and can be changed before launch to steer what the screens are served, and lastSms supplies the
 * verification codes the backend sent.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.activity.login.ChooseRoleActivity;
import com.cyvovex.carrier.activity.login.LoginIntroduceActivity;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.activity.login.LoginOneKeyActivity;
import com.cyvovex.carrier.activity.mine.ChangePwdActivity;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.layout.ListItemLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in by password or SMS code, and what the login screen offers. */
public class LoginTest extends AppTestSupport {
    /**
     * Compared with the started intent's component class name; the index activity itself is never
     * opened.
     */
    private static final String INDEX = "com.cyvovex.carrier.activity.IndexActivity";

    /**
     * The preference file the app fills on login, read back through the same Robolectric
     * application, so the values seen are those the app wrote in this test.
     */
    private static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, Context.MODE_PRIVATE);
    }

    /** Types name and password on the login screen and taps 登录. */
    private static void logIn(Activity login, String name, String password) {
        // click idles the looper once, but the server's answer can come later, so callers follow
        // this with waitForToast or waitForStarted.
        type(login, R.id.etUserLoginName, name);
        type(login, R.id.etUserLoginPassword, password);
        click(login, R.id.llUserLogin);
    }

    /**
     * Linear search of the seed's login.links by name; a missing name fails the test with its name
     * rather than returning null.
     */
    private String link(String name) throws Exception {
        JSONArray links = backend.seed.getJSONObject("login").getJSONArray("links");
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).getString("name").equals(name)) return links.getJSONObject(i).getString("url");
        }
        throw new AssertionError("no link " + name);
    }

    /** A password login: IndexActivity opens; the token kept is one the server knows; the carrier's flags are kept. */
    @Test
    public void passwordLogin() throws Exception {
        Activity login = launch();
        logIn(login, MOBILE, PASSWORD);
        assertEquals(INDEX, waitForStarted(login).getComponent().getClassName());
        SharedPreferences prefs = userInfo();
        // The server-side token is rebuilt as token_type, a space, then access_token;
        // assertNotNull below fails if the backend finds no account for it.
        JSONObject account = backend.userOf(prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
        assertNotNull(account);
        assertEquals(MOBILE, account.getString("mobile"));
        assertEquals(account.getString("id"), prefs.getString("user_id", ""));
        // Defaults of -1 make a key the app never wrote fail the comparison, unless the seeded
        // value is itself -1.
        assertEquals(account.getInt("ownerType"), prefs.getInt("user_type", -1));
        assertEquals(account.getString("name"), prefs.getString("user_name", ""));
        assertEquals(account.getInt("whetherTrailer"), prefs.getInt("whetherTrailer", -1));
        assertEquals(account.getInt("rootCargoType"), prefs.getInt("rootCargoType", -1));
    }

    /** The password login's checks: an empty name, an empty password, a wrong password. */
    @Test
    public void passwordLoginRefused() throws Exception {
        Activity login = launch();
        // Three attempts on one screen; each message differs from the one before, so a stale toast
        // cannot satisfy the next wait.
        logIn(login, "", PASSWORD);
        waitForToast("账号不能为空");
        logIn(login, MOBILE, "");
        waitForToast("密码不能为空");
        logIn(login, MOBILE, "654321");
        waitForToast("登录失败:用户名或密码错误");
        // None of the refused attempts may have started another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** After 记住密码 and a login, the next login screen comes up filled. */
    @Test
    public void rememberPassword() throws Exception {
        Activity login = launch();
        // The password field starts empty, so the filled field after relaunch can only come from
        // the remembered password.
        assertEquals("", text(login, R.id.etUserLoginPassword));
        click(login, R.id.tvRememberPwd);
        waitForToast("已设置为记住密码");
        logIn(login, MOBILE, PASSWORD);
        // Waiting for the next screen makes sure the login finished before the screen is launched
        // again.
        waitForStarted(login);
        Activity again = launch();
        assertEquals(MOBILE, text(again, R.id.etUserLoginName));
        assertEquals(PASSWORD, text(again, R.id.etUserLoginPassword));
    }

    /** A newer version on the server brings up 有新版本, whose 前去更新 opens VersionUpdateActivity. */
    @Test
    public void newVersionOffered() throws Exception {
        // Changed before launch so the raised versionCode and its label are in place when the
        // login screen comes up.
        backend.seed.getJSONObject("login").getJSONObject("version").put("versionCode", 2).put("versionShow", "v2.0");
        Activity login = launch();
        // The dialog shows only after a background answer, so it is polled for rather than read
        // right away.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("发现新版本：v2.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.cyvovex.carrier.activity.mine.VersionUpdateActivity",
                waitForStarted(login).getComponent().getClassName());
    }

    /** 用户服务协议 and 隐私政策 open CommonWebActivity on the links the server lists. */
    @Test
    public void agreementLinks() throws Exception {
        Activity login = launch();
        checkAgreement(login, R.id.tvLicense1, "用户服务协议", link("用户服务协议"));
        checkAgreement(login, R.id.tvLicense2, "隐私政策", link("隐私政策"));
    }

    private static void checkAgreement(Activity login, int id, String title, String url) {
        // One-slot array so the lambda can hand the started intent out.
        Intent[] started = new Intent[1];
        // the link list comes in the background: tap until the page opened is the listed one
        waitFor(() -> {
            click(login, id);
            started[0] = shadowOf(login).getNextStartedActivity();
            // An intent without the listed url is dropped and the tap is repeated until one
            // carries it.
            return started[0] != null && url.equals(started[0].getStringExtra("url"));
        });
        CommonWebActivity web = open(CommonWebActivity.class, started[0]);
        assertEquals(title, text(web, R.id.tvTitleName));
        // The shadow WebView records the URL the screen loaded into its page view.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wvOrgPage)).getLastLoadedUrl());
    }

    /** An SMS login: ask for a code, type it, IndexActivity opens with a token the server knows. */
    @Test
    public void smsLogin() throws Exception {
        Activity onekey = smsScreen();
        type(onekey, R.id.etUserLoginName, MOBILE);
        click(onekey, R.id.btnSendVerificationCode);
        waitForToast("短信验证码已发送");
        // The code the backend recorded for this mobile, so the login uses exactly what was sent.
        type(onekey, R.id.etUserLoginPassword, backend.lastSms(MOBILE));
        click(onekey, R.id.llUserLogin);
        assertEquals(INDEX, waitForStarted(onekey).getComponent().getClassName());
        SharedPreferences prefs = userInfo();
        JSONObject account = backend.userOf(prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
        assertNotNull(account);
        assertEquals(account.getInt("rootCargoType"), prefs.getInt("rootCargoType", -1));
    }

    /** The SMS login's checks: a wrong code is refused with the server's reason. */
    @Test
    public void smsLoginWrongCode() throws Exception {
        Activity onekey = smsScreen();
        type(onekey, R.id.etUserLoginName, MOBILE);
        click(onekey, R.id.btnSendVerificationCode);
        waitForToast("短信验证码已发送");
        // Picks a six-digit code guaranteed to differ from the one sent, e.g. 111111 when the real
        // code is 000000.
        String wrong = backend.lastSms(MOBILE).equals("000000") ? "111111" : "000000";
        type(onekey, R.id.etUserLoginPassword, wrong);
        click(onekey, R.id.llUserLogin);
        waitForToast("登录失败:验证码错误");
        assertEquals(null, shadowOf(onekey).getNextStartedActivity());
    }

    private Activity smsScreen() throws Exception {
        Activity login = launch();
        click(login, R.id.ivOnekey);
        return next(login, LoginOneKeyActivity.class);
    }

    /** 忘记密码 resets the password with an SMS code; the new one logs in, the old one no more. */
    @Test
    public void forgottenPassword() throws Exception {
        Activity login = launch();
        click(login, R.id.tvForgetPwd);
        ChangePwdActivity change = next(login, ChangePwdActivity.class);
        ((ListItemLayout) change.findViewById(R.id.lilUserName)).setInfoText(MOBILE);
        // The mobile must be set on lilUserName first; btnValid asks the backend for a code for
        // it.
        click(change, R.id.btnValid);
        waitForToast("短信验证码已发送");
        type(change, R.id.etInfoCode, backend.lastSms(MOBILE));
        ((ListItemLayout) change.findViewById(R.id.lilPwd1)).setInfoText("654321");
        ((ListItemLayout) change.findViewById(R.id.lilPwd2)).setInfoText("654321");
        click(change, R.id.btnOK);
        waitForToast("重置密码成功");
        // A successful reset leaves the change screen by starting LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStarted(change).getComponent().getClassName());

        // Each attempt uses a freshly launched screen; only the toast's prefix is checked,
        // whatever reason the server gives.
        Activity old = launch();
        logIn(old, MOBILE, PASSWORD);
        waitForToast("登录失败:");
        Activity fresh = launch();
        logIn(fresh, MOBILE, "654321");
        assertEquals(INDEX, waitForStarted(fresh).getComponent().getClassName());
    }

    /** On either login screen the first back press warns, the second ends the app. */
    @Test
    public void secondBackEndsApp() throws Exception {
        Activity login = launch();
        // The first press must only warn: the activity stays open until the second.
        back(login);
        waitForToast("再按一次退出程序");
        assertFalse(login.isFinishing());
        back(login);
        assertTrue(login.isFinishing());

        Activity again = launch();
        click(again, R.id.ivOnekey);
        Activity onekey = next(again, LoginOneKeyActivity.class);
        // The one-key screen is checked without a toast, only by whether it finishes.
        back(onekey);
        assertFalse(onekey.isFinishing());
        back(onekey);
        assertTrue(onekey.isFinishing());
        // The second back on the one-key screen also finishes the login screen beneath it.
        assertTrue(again.isFinishing());
    }

    /**
     * Sends only the key-down event, then runs what it posted on the main looper.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The title bar's 返回 closes the screens of the login family that show it. */
    @Test
    public void titleBackCloses() throws Exception {
        Activity login = launch();
        click(login, R.id.ivOnekey);
        Activity onekey = next(login, LoginOneKeyActivity.class);
        click(onekey, R.id.llTitleLeft);
        assertTrue(onekey.isFinishing());

        // The login screen is still open under the closed one-key screen, so it can start the
        // register path.
        click(login, R.id.tvUserLoginRegister);
        Activity introduce = next(login, LoginIntroduceActivity.class);
        click(introduce, R.id.llNext);
        Activity role = next(introduce, ChooseRoleActivity.class);
        // Closed in reverse order of opening, each title bar finishing only its own screen.
        click(role, R.id.llTitleLeft);
        assertTrue(role.isFinishing());
        click(introduce, R.id.llTitleLeft);
        assertTrue(introduce.isFinishing());
        click(login, R.id.llTitleLeft);
        assertTrue(login.isFinishing());
    }
}
