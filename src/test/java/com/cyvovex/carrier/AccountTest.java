/*
 * Robolectric tests of the carrier app's account screens against the backend fake held by
 * AppTestSupport: my page, announcements and private messages, password and mobile changes, about,
 * after-sale and the picture viewer. Every test starts from login(), taps views by id and checks
 * shown texts, started intents, toasts and the fake's stored accounts. The helpers at the end find
 * fragments, lists and badges, and build a two-finger pinch from raw motion events.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.common.CommonWebActivity;
import com.cyvovex.carrier.activity.common.ImageViewActivity;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.activity.mine.AfterSaleActivity;
import com.cyvovex.carrier.activity.mine.ChangePhoneActivity;
import com.cyvovex.carrier.activity.mine.ChangePwdActivity;
import com.cyvovex.carrier.activity.mine.MessageActivity;
import com.cyvovex.carrier.activity.mine.MessageDetailActivity;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.activity.mine.MyWalletActivity;
import com.cyvovex.carrier.activity.mine.PrivateMessageDetailActivity;
import com.cyvovex.carrier.activity.mine.VersionUpdateActivity;
import com.cyvovex.carrier.activity.order.OrderDetailActivity;
import com.cyvovex.carrier.fragment.AppointFragment;
import com.cyvovex.carrier.fragment.MessageListFragment;
import com.cyvovex.carrier.fragment.MineFragment;
import com.cyvovex.common.layout.ListItemLayout;
import com.cyvovex.common.view.PinchImageView;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, messages and the account, from the launcher through login and 我的. */
public class AccountTest extends AppTestSupport {
    /**
     * The mobile the account moves to; the mobile tests check whether the backend holds an account
     * under it.
     */
    private static final String NEW_MOBILE = "13900139000";

    // ---- my page ----

    @Test
    public void myPageShowsGradeBadgeRowsLinksAndLogsOut() throws Exception {
        // the rows follow the carrier's flags, which login stores: no trailer, dangerous goods (1)
        backend.accounts.get(MOBILE).put("whetherTrailer", 1).put("rootCargoType", 1);
        MineActivitty mine = openMine(login());

        // Exactly one: a second MineFragment in the container would fail the count.
        assertEquals("one MineFragment in the container", 1, mineFragments(mine));
        assertEquals(MOBILE, text(mine, R.id.tvUserName));
        String grade = backend.accounts.get(MOBILE).getJSONObject("rankLevel").getString("text");
        // The grade is taken from the seeded account, then compared once the view shows it.
        waitFor(() -> text(mine, R.id.tvGrade).equals(grade));
        BadgeView badge = badge(mine);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Two unread messages, the count the private-message test sees drop to 1 after reading
        // one.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.rlTrailer).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlWatcher).getVisibility());

        // the agreement rows open the links the server lists, once it has answered
        String url1 = link("用户服务协议"), url2 = link("隐私政策");
        // The tap sits inside the condition, so each evaluation taps again and reads the next
        // started intent until it carries url1.
        waitFor(() -> {
            click(mine, R.id.tvLicense1);
            return url1.equals(shadowOf(mine).getNextStartedActivity().getStringExtra("url"));
        });
        click(mine, R.id.tvLicense2);
        // By now the links are known, so a single tap on the second row is enough.
        Intent web = waitForStarted(mine);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));
        assertEquals(url2, web.getStringExtra("url"));

        click(mine, R.id.rlLogout);
        // Logging out starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStarted(mine).getComponent().getClassName());
    }

    // ---- messages ----

    @Test
    public void announcementsPageAndOpen() throws Exception {
        MessageActivity messages = openMessages();
        MessageListFragment announcements = messageList(messages, 0);
        ListView list = listOf(announcements);
        // The first page holds 20 messages.
        waitFor(() -> list.getAdapter() != null && rows(list) == 20);
        // Position 0 is a header row, so the first message is at 1.
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(1);
        assertEquals("平台上线试运行公告", first.get("title"));

        // scroll to the end and pull up: the next page is added
        pullUp(list);
        // 22 rows means the second page added 2, the last at position 22 behind the header.
        waitFor(() -> rows(list) == 22);
        assertEquals("平台系统升级通知", ((Map<?, ?>) list.getItemAtPosition(22)).get("title"));

        // Clicks position 1 with id 1, the first message.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
        assertEquals("平台上线试运行公告", text(detail, R.id.tvTitle));
        assertEquals("平台运营部", text(detail, R.id.tvSender));
    }

    @Test
    public void privateMessageIsReadAndOpensItsOrder() throws Exception {
        Activity index = login();
        // Built with a controller rather than open, so the page can be paused and resumed below to
        // refresh the badge.
        ActivityController<MineActivitty> mine = Robolectric.buildActivity(MineActivitty.class, mineIntent(index)).setup();
        BadgeView badge = badge(mine.get());
        waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        click(mine.get(), R.id.rlMessage);
        MessageActivity messages = next(mine.get(), MessageActivity.class);
        ListView list = listOf(messageList(messages, 1));
        // Section 1 is the private-message tab, holding 3 messages.
        waitFor(() -> list.getAdapter() != null && rows(list) == 3);
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(1);
        assertEquals("订单已装货", first.get("title"));

        list.performItemClick(null, 1, 1);
        PrivateMessageDetailActivity detail = next(messages, PrivateMessageDetailActivity.class);
        assertEquals("订单已装货", text(detail, R.id.tvTitle));
        // The detail button is shown for this message and leads to its order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDetail).getVisibility());
        click(detail, R.id.btnDetail);
        Intent order = waitForStarted(detail);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order page gets the message's orderId as the extra carrierID.
        assertEquals(first.get("orderId"), order.getStringExtra("carrierID"));

        // back on 我的, the unread count has dropped
        mine.pause().resume();
        waitFor(() -> "1".equals(badge.getText().toString()));

        // the message opened again and left before its read comes back takes its loading dialog along
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        // With AsyncTask work queued in a list that nothing runs, the reopened detail page's read
        // never completes.
        list.performItemClick(null, 1, 1);
        // Built from the intent the click started, through a controller so it can be destroyed
        // while the read is pending.
        ActivityController<PrivateMessageDetailActivity> again = Robolectric.buildActivity(PrivateMessageDetailActivity.class,
                waitForStarted(messages)).setup();
        // The newest dialog is the detail page's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Lifecycle order pause, stop, destroy; the dialog must be gone afterwards.
        again.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    // ---- password ----

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        MineActivitty mine = openMine(login());
        ChangePwdActivity pwd = next(mine, ChangePwdActivity.class, R.id.rlChangePwd);
        assertEquals(MOBILE, ((ListItemLayout) pwd.findViewById(R.id.lilUserName)).getInfoText());
        // toastOf taps the button and returns the toast it caused, confirming that the SMS code
        // was sent.
        assertEquals("短信验证码已发送", toastOf(pwd, R.id.btnValid));
        // The code is read back from the fake's last SMS to that mobile.
        type(pwd, R.id.etInfoCode, backend.lastSms(MOBILE));
        // info writes into a ListItemLayout row rather than an EditText.
        info(pwd, R.id.lilPwd1, "654321");
        info(pwd, R.id.lilPwd2, "654321");
        click(pwd, R.id.btnOK);
        waitForToast("重置密码成功");
        // A successful change sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStarted(pwd).getComponent().getClassName());

        // A fresh launch with the old password must now fail.
        Activity login = launch();
        type(login, R.id.etUserLoginName, MOBILE);
        type(login, R.id.etUserLoginPassword, PASSWORD);
        click(login, R.id.llUserLogin);
        waitForToast("登录失败");
        // The new password lands on IndexActivity.
        assertTrue(login(MOBILE, "654321") instanceof IndexActivity);
    }

    @Test
    public void passwordsThatDifferOrAWrongCodeChangeNothing() throws Exception {
        MineActivitty mine = openMine(login());
        ChangePwdActivity pwd = next(mine, ChangePwdActivity.class, R.id.rlChangePwd);
        assertEquals("短信验证码已发送", toastOf(pwd, R.id.btnValid));
        String code = backend.lastSms(MOBILE);
        type(pwd, R.id.etInfoCode, code);
        info(pwd, R.id.lilPwd1, "654321");
        // The two differ by one digit while the code is valid, so only the mismatch can stop this.
        info(pwd, R.id.lilPwd2, "654322");
        click(pwd, R.id.btnOK);
        waitForToast("两次密码不一致");

        // A code sure to differ from the real one, with matching passwords, so only the server's
        // code check can fail.
        type(pwd, R.id.etInfoCode, wrong(code));
        info(pwd, R.id.lilPwd2, "654321");
        click(pwd, R.id.btnOK);
        // Only the 错误: prefix is checked.
        waitForToast("错误:");
        // No page started and the stored password unchanged: both attempts left the account as it
        // was.
        assertNull(shadowOf(pwd).getNextStartedActivity());
        assertEquals(PASSWORD, backend.accounts.get(MOBILE).getString("password"));
    }

    // ---- mobile ----

    @Test
    public void changeMobileThenLogInWithTheNewOne() throws Exception {
        MineActivitty mine = openMine(login());
        ChangePhoneActivity phone = next(mine, ChangePhoneActivity.class, R.id.rlChangePhone);
        assertEquals("短信验证码已发送", toastOf(phone, R.id.btnValid1));
        // The first code goes to the current mobile; btnValid2 sends the second to the number
        // typed into lilPhone.
        type(phone, R.id.etInfo1, backend.lastSms(MOBILE));
        info(phone, R.id.lilPhone, NEW_MOBILE);
        assertEquals("短信验证码已发送", toastOf(phone, R.id.btnValid2));
        type(phone, R.id.etInfo2, backend.lastSms(NEW_MOBILE));
        click(phone, R.id.btnOK);
        waitForToast("修改手机号成功");
        assertEquals(LoginActivity.class.getName(), waitForStarted(phone).getComponent().getClassName());

        // Nothing remains under the old mobile in the backend.
        assertNull(backend.accounts.get(MOBILE));
        IndexActivity index = (IndexActivity) login(NEW_MOBILE, PASSWORD);
        // the carrier's wallet and orders went with it
        MyWalletActivity wallet = next(openMine(index), MyWalletActivity.class, R.id.rlWallet);
        waitFor(() -> text(wallet, R.id.tvTotal).equals("1000.0"));
        click(index, R.id.llAppoint);
        // Row counting and fragment lookup come from StartTest's static helpers.
        waitFor(() -> StartTest.rows(StartTest.fragment(index, AppointFragment.class).getView()) == 2);
        click(index, R.id.llOrder);
        waitFor(() -> StartTest.orderPage(index, 0) != null && StartTest.rows(StartTest.orderPage(index, 0)) == 1);
    }

    @Test
    public void aWrongCodeLeavesTheMobile() throws Exception {
        MineActivitty mine = openMine(login());
        ChangePhoneActivity phone = next(mine, ChangePhoneActivity.class, R.id.rlChangePhone);
        assertEquals("短信验证码已发送", toastOf(phone, R.id.btnValid1));
        type(phone, R.id.etInfo1, backend.lastSms(MOBILE));
        info(phone, R.id.lilPhone, NEW_MOBILE);
        assertEquals("短信验证码已发送", toastOf(phone, R.id.btnValid2));
        type(phone, R.id.etInfo2, wrong(backend.lastSms(NEW_MOBILE)));
        click(phone, R.id.btnOK);
        waitForToast("错误:");
        // The old account stays, and none is made under NEW_MOBILE.
        assertNotNull(backend.accounts.get(MOBILE));
        assertNull(backend.accounts.get(NEW_MOBILE));
    }

    // ---- about, after-sale, picture ----

    @Test
    public void aboutShowsTheVersionAndOpensTheDownload() throws Exception {
        MineActivitty mine = openMine(login());
        // the platform has published a version above the app's (1)
        JSONObject version = backend.seed.getJSONObject("login").getJSONObject("version").put("versionCode", 2);
        VersionUpdateActivity about = next(mine, VersionUpdateActivity.class, R.id.rlAbout);
        // The app's own version is shown as v 1.0.
        assertEquals("v 1.0", text(about, R.id.tvVersionCode));
        String updateMsg = version.getString("updateMsg");
        // The update message comes from the version entry changed above.
        waitFor(() -> text(about, R.id.tvInfo).equals(updateMsg));
        assertEquals(version.getString("versionShow"), text(about, R.id.tvVersionUpdateCode));
        // With the published code above the app's, the title offers the update.
        assertEquals("有新版本，点击更新", text(about, R.id.tvTitle));
        click(about, R.id.rlVersionUpdateCheck);
        Intent view = waitForStarted(about);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download opens the seed's url with ACTION_VIEW.
        assertEquals(version.getString("url"), view.getDataString());
    }

    @Test
    public void afterSaleShowsTheNumberAndCallsIt() throws Exception {
        MineActivitty mine = openMine(login());
        AfterSaleActivity sale = next(mine, AfterSaleActivity.class, R.id.rlAfterSale);
        waitFor(() -> text(sale, R.id.tvPhone).equals("400-800-1234"));
        click(sale, R.id.llPhone);
        // Calling asks first; the positive button of the latest alert starts the call.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = waitForStarted(sale);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the number shown.
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void pictureViewerShowsZoomsAndSaves() throws Exception {
        // 我的 -> 消息 -> 私信 -> the message about an order -> its load picture
        MessageActivity messages = openMessages();
        ListView list = listOf(messageList(messages, 1));
        // The first private message is the one with an order, as the private-message test shows.
        waitFor(() -> list.getAdapter() != null && rows(list) > 0);
        list.performItemClick(null, 1, 1);
        PrivateMessageDetailActivity detail = next(messages, PrivateMessageDetailActivity.class);
        OrderDetailActivity order = next(detail, OrderDetailActivity.class, R.id.btnDetail);
        // once the order has loaded, its load picture opens the viewer
        Intent[] started = new Intent[1];
        // Each evaluation taps again; String.valueOf turns a missing src into "null", which keeps
        // the wait going.
        waitFor(() -> {
            click(order, R.id.ivLoadPic);
            started[0] = shadowOf(order).getNextStartedActivity();
            return started[0] != null && String.valueOf(started[0].getStringExtra("src")).startsWith("http");
        });
        assertEquals(ImageViewActivity.class.getName(), started[0].getComponent().getClassName());
        ImageViewActivity viewer = open(ImageViewActivity.class, started[0]);

        PinchImageView pic = viewer.findViewById(R.id.pic);
        waitFor(() -> pic.getDrawable() != null);
        // Scale is read from the image matrix before and after; any growth passes.
        float before = scale(pic);
        pinch(pic);
        assertTrue(scale(pic) > before);

        click(viewer, R.id.llTitleRight);
        // The toast ends with the saved path, taken after its prefix.
        String path = waitForToast("已保存到：").substring("已保存到：".length());
        // The saved file must exist with at least one byte.
        waitFor(() -> new File(path).length() > 0);
    }

    // ---- helpers ----

    /** IndexActivity -> 我的 (its title button). */
    private MineActivitty openMine(Activity index) {
        // Opens MineActivitty from the intent mineIntent has checked.
        return open(MineActivitty.class, mineIntent(index));
    }

    /**
     * Taps llTitleLeft and returns the started intent after checking that it targets
     * MineActivitty, for callers that open it themselves or through a controller.
     */
    private static Intent mineIntent(Activity index) {
        click(index, R.id.llTitleLeft);
        Intent intent = waitForStarted(index);
        assertEquals(MineActivitty.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MessageActivity openMessages() throws Exception {
        MineActivitty mine = openMine(login());
        return next(mine, MessageActivity.class, R.id.rlMessage);
    }

    /** Taps a view and opens the activity it starts. */
    private static <T extends Activity> T next(Activity from, Class<T> cls, int id) {
        click(from, id);
        return next(from, cls);
    }

    private static long mineFragments(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).count();
    }

    private static BadgeView badge(Activity mine) {
        // The badge is found as a sibling of tvMessage in its parent, not by id; none there fails
        // the test.
        ViewGroup frame = (ViewGroup) mine.findViewById(R.id.tvMessage).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) return (BadgeView) frame.getChildAt(i);
        }
        throw new AssertionError("no badge on 消息");
    }

    /**
     * Waits for a MessageListFragment with a view and the wanted section_number; 0 is
     * announcements and 1 private messages here. The one-slot array carries the match out of the
     * lambda, which can't assign a local.
     */
    private static MessageListFragment messageList(FragmentActivity activity, int section) {
        MessageListFragment[] found = new MessageListFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageListFragment && f.getView() != null
                        && f.getArguments().getInt("section_number") == section) {
                    found[0] = (MessageListFragment) f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static ListView listOf(Fragment fragment) {
        // The list uses the platform id android.R.id.list.
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** Rows of a pull-to-refresh list, without its header and footer rows. */
    private static int rows(ListView list) {
        // Example: an adapter count of 22 with one header and one footer gives 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        // Fingers start 40 px apart about the centre, spread 20 px a side on each of five moves to
        // 240 px, then lift one at a time.
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        // The obtain arguments after the coords are meta state, button state, x and y precision 1,
        // device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(cx - 20, cy), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger's pointer index 1 is packed into the action's index bits for
        // POINTER_DOWN and POINTER_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx - 20, cy, cx + 20, cy), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 5; i++) {
            float d = 20 + 20 * i;
            // Move i puts each finger d = 20 + 20 × i px from the centre: 40 on the first move,
            // 120 on the fifth.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, props,
                    coords(cx - d, cy, cx + d, cy), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx - 120, cy, cx + 120, cy), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 1, props, coords(cx - 120, cy), 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /**
     * Turns x, y pairs into pointer coords with pressure and size 1; an odd trailing value is
     * dropped.
     */
    private static MotionEvent.PointerCoords[] coords(float... xy) {
        MotionEvent.PointerCoords[] out = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = new MotionEvent.PointerCoords();
            out[i].x = xy[2 * i];
            out[i].y = xy[2 * i + 1];
            out[i].pressure = out[i].size = 1;
        }
        return out;
    }

    private static float scale(PinchImageView pic) {
        float[] values = new float[9];
        pic.getImageMatrix().getValues(values);
        // Reads MSCALE_X as PinchImageView does, since both axes scale alike.
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** Taps a view and gives the text of the toast that follows. */
    private static String toastOf(Activity activity, int id) {
        // The count taken before the tap makes the wait ignore toasts shown earlier.
        int shown = ShadowToast.shownToastCount();
        click(activity, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void info(Activity activity, int id, String text) {
        ((ListItemLayout) activity.findViewById(id)).setInfoText(text);
    }

    private static String wrong(String code) {
        // 000000 unless that is the real code, so the result always differs from it.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** The URL the platform lists for an agreement (seed "login".links). */
    private String link(String name) throws Exception {
        // Looks the agreement up by name in the seed's login links; a missing name fails the test.
        org.json.JSONArray links = backend.seed.getJSONObject("login").getJSONArray("links");
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).getString("name").equals(name)) return links.getJSONObject(i).getString("url");
        }
        throw new AssertionError("no link " + name);
    }
}
