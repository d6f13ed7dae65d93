/*
 * Drives the carrier's order flows through the real screens. They cover the grab hall, assigned
 * orders, the 我的订单 tabs, the order detail screen and its load, unload, revoke, pay, settlement and
 * crew chains, and routing of tapped push notifications. Tests set up and check state by reading
 * and editing the fake backend's seed JSON directly. The changes they make are what the app then
 * fetches, and the status codes and wallet balance stored there are asserted after each action.
 * detail(id) picks the 我的订单 tab from the order's stored status and opens its row. Child screens
 * are finished and their results handed back with handBack before the parent's refresh is awaited.
 * List helpers unwrap the pull-to-refresh header, so data index i sits at adapter position i + 1.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.common.ImageViewActivity;
import com.cyvovex.carrier.activity.mine.MessageActivity;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.activity.order.AcceptOrderActivity;
import com.cyvovex.carrier.activity.order.AddWatcherActivity;
import com.cyvovex.carrier.activity.order.ChangeUnLoadActivity;
import com.cyvovex.carrier.activity.order.ChooseDriverActivity;
import com.cyvovex.carrier.activity.order.ChooseTrailerActivity;
import com.cyvovex.carrier.activity.order.OrderDetailActivity;
import com.cyvovex.carrier.activity.order.OrderLoadActivity;
import com.cyvovex.carrier.activity.order.OrderUnLoadActivity;
import com.cyvovex.carrier.activity.order.RefuseOrderActivity;
import com.cyvovex.carrier.activity.order.SettleDetailActivity;
import com.cyvovex.carrier.activity.order.VieOrderActivity;
import com.cyvovex.carrier.fragment.AppointFragment;
import com.cyvovex.carrier.fragment.GrabFragment;
import com.cyvovex.common.layout.ListItemLayout;
import com.google.android.material.tabs.TabLayout;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders, from the launcher through login to the main screen. */
public class OrderTest extends AppTestSupport {

    // ---- jobs ----

    @Test
    public void grabHallPagesRefreshesShowsBadgeAndOpensMine() throws Exception {
        // Adds 22 copies of hall entry 2 under new ids: 3 seeded + 22 = 25 orders, so the hall
        // needs a second page (20, then 5 more).
        JSONArray hall = orders().getJSONArray("hall");
        for (int i = 0; i < 22; i++) {
            hall.put(new JSONObject(hall.getJSONObject(2).toString()).put("id", "YD-EXTRA-" + i)
                    .put("publishTime", "2026-12-01 08:00:00"));
        }
        // The hall list is read from GrabFragment's view, which the main screen shows first.
        IndexActivity index = index();
        View grab = StartTest.fragment(index, GrabFragment.class).getView();
        ListView list = list(grab);
        // Only the first page of 20 rows loads at the start.
        waitFor(() -> count(list) == 20);
        // newest first (sorts=-publishTime)
        assertEquals("YD2026121702", row(list, 0).get("id"));

        pullUp(list);
        // A pull-up appends the remaining 5 rows (25), and a pull-down reloads page one only (20).
        waitFor(() -> count(list) == 25);
        pullDown(list);
        waitFor(() -> count(list) == 20);

        // The badge has no id to look it up by, so it is found by type in the fragment's view
        // tree.
        BadgeView badge = find(grab, BadgeView.class);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge must show a positive whole number.
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);

        // The hall's left title button opens 我的.
        grab.findViewById(R.id.llTitleLeft).performClick();
        next(index, MineActivitty.class);
    }

    @Test
    public void grabOrderReloadsListWithoutIt() throws Exception {
        IndexActivity index = index();
        ListView list = list(StartTest.fragment(index, GrabFragment.class).getView());
        // The seeded hall holds 3 orders.
        waitFor(() -> count(list) == 3);

        // Tapping llDetail in row 0 opens VieOrderActivity for the first hall order, whose details
        // are checked next.
        VieOrderActivity vie = openRow(index, list, 0, R.id.llDetail, VieOrderActivity.class);
        assertEquals("云南省玉溪市红塔区北城路2号", text(vie, R.id.etTakeGoodsAddr));
        assertEquals("32.0吨", text(vie, R.id.tvWeight));
        assertEquals("普通货物-煤", text(vie, R.id.tvCargoType));
        click(vie, R.id.btnDone);
        waitForToast("抢单成功");
        // Once the grab screen's result is handed back, the hall reloads without the grabbed order
        // (3 → 2).
        handBack(index, vie);
        waitFor(() -> count(list) == 2);
        // The backend records the grab as a new carrier order at index 0, linked through
        // consignorOrderId to the hall order.
        assertEquals("YD2026121702", orders().getJSONArray("carrierOrders").getJSONObject(0).getString("consignorOrderId"));
    }

    @Test
    public void acceptAssignedOrder() throws Exception {
        IndexActivity index = index();
        // llAppoint switches the main screen to the assigned-orders fragment, which holds 2 seeded
        // orders.
        click(index, R.id.llAppoint);
        ListView list = list(StartTest.fragment(index, AppointFragment.class).getView());
        waitFor(() -> count(list) == 2);

        AcceptOrderActivity accept = openRow(index, list, 0, R.id.llApply, AcceptOrderActivity.class);
        click(accept, R.id.btnDone);
        waitForToast("操作成功");
        handBack(index, accept);
        waitFor(() -> count(list) == 1);
        JSONObject made = orders().getJSONArray("carrierOrders").getJSONObject(0);
        assertEquals("YD2026121711", made.getString("consignorOrderId"));
        // An accepted assignment becomes a carrier order with status 21.
        assertEquals(21, made.getInt("status"));
    }

    @Test
    public void refuseAssignedOrder() throws Exception {
        IndexActivity index = index();
        click(index, R.id.llAppoint);
        ListView list = list(StartTest.fragment(index, AppointFragment.class).getView());
        waitFor(() -> count(list) == 2);

        // Row 1 is refused and its carrier order ends with status 110, the status read at index 0.
        RefuseOrderActivity refuse = openRow(index, list, 1, R.id.llRefuse, RefuseOrderActivity.class);
        click(refuse, R.id.btnDone);
        waitForToast("已拒绝");
        handBack(index, refuse);
        waitFor(() -> count(list) == 1);
        assertEquals(110, orders().getJSONArray("carrierOrders").getJSONObject(0).getInt("status"));
    }

    @Test
    public void myOrdersByTabOpenDetail() throws Exception {
        IndexActivity index = index();
        click(index, R.id.llOrder);
        // tab() selects each 我的订单 tab and waits for its expected row count: 1 pending, 3 running
        // and 1 done order in the seed.
        ListView pending = tab(index, 0, 1);
        assertEquals("2001", row(pending, 0).get("id"));
        ListView running = tab(index, 1, 3);
        assertEquals("2002", row(running, 0).get("id"));
        ListView done = tab(index, 2, 1);
        assertEquals("2005", row(done, 0).get("id"));

        // Adapter position 1 is the first data row; position 0 is the header.
        done.performItemClick(done.getAdapter().getView(1, null, done), 1, 0);
        OrderDetailActivity detail = next(index, OrderDetailActivity.class);
        // The detail screen shows the consignor's order number, not the carrier order id, once it
        // has loaded.
        waitFor(() -> text(detail, R.id.tvOrderID).equals("YD2026120101"));
    }

    @Test
    public void detailShowsOrderPicturesAndMapPoints() throws Exception {
        OrderDetailActivity detail = detail("2003");
        assertEquals("动力煤", text(detail, R.id.tvCargoName));
        assertEquals("普通货物-煤", text(detail, R.id.tvCargoType));
        assertEquals("80元/吨", text(detail, R.id.tvShippingPrice));
        assertEquals("李四 13800138001", text(detail, R.id.tvDriver));
        assertEquals("云A6789挂", text(detail, R.id.tvTrailer));
        assertEquals("30.000吨", text(detail, R.id.tvActureLoadWeight));
        assertEquals("29.800吨", text(detail, R.id.tvActureUnLoadWeight));
        // The loss is load minus unload weight: 30.000 − 29.800 = 0.200.
        assertEquals("0.200吨", text(detail, R.id.tvUnLoadLoose));
        assertEquals("孙收货", text(detail, R.id.tvUnLoadPerson));
        // status 32: only the unload can be sent again
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnReUnload).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnLoad).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnUnload).getVisibility());

        // the load and unload points on the map
        BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // The map's overlay list is read by reflection; exactly 2 markers means both the load and
        // the unload point are drawn.
        assertEquals(2, ((List<?>) field(map, "overlays")).size());

        click(detail, R.id.ivUnloadPic);
        Intent image = waitForStarted(detail);
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The picture URL points at the local fake backend on Backend.PORT.
        assertEquals("http://localhost:" + Backend.PORT + "/files/seed-weigh.jpg", image.getStringExtra("src"));
    }

    @Test
    public void detailReportsLocationAndDialsAfterAsking() throws Exception {
        OrderDetailActivity detail = detail("2002");

        // A GPS fix is pushed through Robolectric's location manager shadow, stamped with the
        // current wall-clock and elapsed time.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(103.1);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        JSONObject order = carrierOrder("2002");
        // The report reaches the backend, which writes the coordinates into the same seed object,
        // so polling it shows the upload.
        waitFor(() -> order.optString("latitude").equals("25.2"));
        assertEquals("103.1", order.getString("longitude"));
        // A non-null myLocationData means the fix was also drawn on the map.
        assertTrue(field(((MapView) detail.findViewById(R.id.bmapView)).getMap(), "myLocationData") != null);

        click(detail, R.id.tvDriver);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the driver asks before dialling, and the dialog names the driver's number.
        assertEquals("确认拨打电话:13800138001？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = waitForStarted(detail);
        // Only after confirming does the screen start an ACTION_CALL Intent with a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138001", call.getDataString());
    }

    @Test
    public void loadAfterCheckShowsLoaded() throws Exception {
        OrderDetailActivity detail = detail("2001");
        click(detail, R.id.btnLoad);
        Intent started = waitForStarted(detail);
        OrderLoadActivity load = open(OrderLoadActivity.class, started);
        // The weight field is filled directly, and pickPhoto supplies the required picture.
        info(load, R.id.lilWeight, "31.5");
        pickPhoto(load, R.id.ivID1);
        click(load, R.id.btnDone);
        waitForToast("操作成功");
        handBack(detail, started, load);
        // The unload button appearing marks the detail screen's reload after the load.
        waitFor(() -> detail.findViewById(R.id.btnUnload).getVisibility() == View.VISIBLE);
        // The weight is shown with three decimals: 31.5 becomes 31.500吨.
        assertEquals("31.500吨", text(detail, R.id.tvActureLoadWeight));
        // the load check completed the crew from the account
        assertEquals("李四 13800138001", text(detail, R.id.tvDriver));
        // A checked load moves the order to status 31.
        assertEquals(31, carrierOrder("2001").getInt("status"));
    }

    @Test
    public void unloadThenUnloadAgain() throws Exception {
        OrderDetailActivity detail = detail("2002");
        click(detail, R.id.btnUnload);
        Intent started = waitForStarted(detail);
        OrderUnLoadActivity unload = open(OrderUnLoadActivity.class, started);
        info(unload, R.id.lilWeight, "29.7");
        pickPhoto(unload, R.id.ivID1);
        click(unload, R.id.btnDone);
        waitForToast("操作成功");
        handBack(detail, started, unload);
        waitFor(() -> detail.findViewById(R.id.btnReUnload).getVisibility() == View.VISIBLE);
        assertEquals("29.700吨", text(detail, R.id.tvActureUnLoadWeight));
        // The loss follows load minus unload weight: 0.300 for 29.7 here and 0.100 for 29.9 below,
        // which fits a 30 t load.
        assertEquals("0.300吨", text(detail, R.id.tvUnLoadLoose));
        // The stored picture path is kept so the re-unload can be shown to replace it.
        String firstPicture = carrierOrder("2002").getString("unloadFiles");

        click(detail, R.id.btnReUnload);
        started = waitForStarted(detail);
        ChangeUnLoadActivity change = open(ChangeUnLoadActivity.class, started);
        // The change screen opens with the previous unload weight filled in.
        assertEquals("29.7", ((ListItemLayout) change.findViewById(R.id.lilWeight)).getInfoText());
        info(change, R.id.lilWeight, "29.9");
        pickPhoto(change, R.id.ivID1);
        click(change, R.id.btnDone);
        waitForToast("操作成功");
        handBack(detail, started, change);
        waitFor(() -> text(detail, R.id.tvActureUnLoadWeight).equals("29.900吨"));
        assertEquals("0.100吨", text(detail, R.id.tvUnLoadLoose));
        assertTrue(!carrierOrder("2002").getString("unloadFiles").equals(firstPicture));
    }

    @Test
    public void revokeShowsAnswerAndHidesActions() throws Exception {
        OrderDetailActivity detail = detail("2001");
        click(detail, R.id.btnStop);
        // Revoking asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        waitFor(() -> detail.findViewById(R.id.btnStop).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.btnLoad).getVisibility());
        // A revoked order gets status 120, and its action buttons are hidden.
        assertEquals(120, carrierOrder("2001").getInt("status"));
    }

    @Test
    public void payCompensationFromWallet() throws Exception {
        OrderDetailActivity detail = detail("2004");
        click(detail, R.id.btnPay);
        // The payment dialog is not up right after the tap, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        // 0.1 t lost × 6800 元/吨
        assertEquals("请支付订单赔偿金680.0", shadowOf(pay).getMessage().toString());
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        waitFor(() -> detail.findViewById(R.id.btnPay).getVisibility() == View.GONE);
        assertEquals(130, carrierOrder("2004").getInt("status"));
        // The compensation is taken from the wallet: 1000 − 680 = 320.0.
        assertEquals(320.0, backend.accounts.get(MOBILE).getJSONObject("wallet").getDouble("balance"), 0);
    }

    @Test
    public void settlementDetailListsStatement() throws Exception {
        OrderDetailActivity detail = detail("2005");
        click(detail, R.id.btnDetail);
        SettleDetailActivity settle = next(detail, SettleDetailActivity.class);
        // The settlement screen shows the carrier order id.
        assertEquals("2005", text(settle, R.id.tvCarrierID));
        ListView list = settle.findViewById(R.id.lvList);
        // The statement has 3 lines, the first being freight of 2550元.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("运费", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("2550元", ((TextView) first.findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void chooseDriverTrailerAndEscortForOrder() throws Exception {
        OrderDetailActivity detail = detail("2001");
        // btnAdd is hidden in every status; the chain is opened as its tap does
        detail.findViewById(R.id.btnAdd).performClick();
        // idle() lets the tap start the first screen of the chain before it is looked for.
        idle();

        Intent started = waitForStarted(detail);
        ChooseDriverActivity drivers = open(ChooseDriverActivity.class, started);
        ListView driverList = drivers.findViewById(R.id.lvList);
        waitFor(() -> driverList.getAdapter().getCount() == 1);
        driverList.performItemClick(driverList.getAdapter().getView(0, null, driverList), 0, 0);
        // Each handBack returns one choice, after which the detail screen starts the next screen
        // of the chain.
        handBack(detail, started, drivers);

        started = waitForStarted(detail);
        ChooseTrailerActivity trailers = open(ChooseTrailerActivity.class, started);
        ListView trailerList = trailers.findViewById(R.id.lvList);
        waitFor(() -> trailerList.getAdapter().getCount() == 1);
        trailerList.performItemClick(trailerList.getAdapter().getView(0, null, trailerList), 0, 0);
        handBack(detail, started, trailers);

        // dangerous cargo: an escort the platform knows, found by the ID number typed
        started = waitForStarted(detail);
        AddWatcherActivity escort = open(AddWatcherActivity.class, started);
        info(escort, R.id.lilID, "530102197503030046");
        // The clock is moved 3 s ahead so that looking up the ID number can fill in the escort's
        // name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ((ListItemLayout) escort.findViewById(R.id.lilName)).getInfoText().equals("赵六"));
        click(escort, R.id.btnDone);
        handBack(detail, started, escort);

        // The operation succeeds once the escort is handed back, completing the driver, trailer
        // and escort.
        waitForToast("操作成功");
        waitFor(() -> text(detail, R.id.tvWatcher).equals("赵六 13900000002"));
        assertEquals("李四 13800138001", text(detail, R.id.tvDriver));
        assertEquals("云A6789挂", text(detail, R.id.tvTrailer));
        // With the crew complete, the order moves to status 22.
        assertEquals(22, carrierOrder("2001").getInt("status"));
    }

    @Test
    public void tappedPushOpensItsPage() throws Exception {
        login();
        // messageType 31 opens IndexActivity with pushType 1, and the grab hall is shown.
        Intent grab = push("{\"messageType\":\"31\",\"orderId\":\"YD2026121701\",\"orderType\":\"1\"}");
        assertEquals(IndexActivity.class.getName(), grab.getComponent().getClassName());
        assertEquals(1, grab.getIntExtra("pushType", 0));
        IndexActivity index = open(IndexActivity.class, grab);
        assertTrue(StartTest.fragment(index, GrabFragment.class).getView().isShown());

        // messageType 32 opens IndexActivity on the assigned-orders fragment.
        Intent assigned = push("{\"messageType\":\"32\",\"orderId\":\"YD2026121711\",\"orderType\":\"1\"}");
        assertEquals(IndexActivity.class.getName(), assigned.getComponent().getClassName());
        index = open(IndexActivity.class, assigned);
        assertTrue(StartTest.fragment(index, AppointFragment.class).getView().isShown());

        // messageType 34 with orderType 2 opens the detail of carrier order 2002, which shows its
        // consignor's order number.
        Intent order = push("{\"messageType\":\"34\",\"orderId\":\"2002\",\"orderType\":\"2\"}");
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        OrderDetailActivity detail = open(OrderDetailActivity.class, order);
        waitFor(() -> text(detail, R.id.tvOrderID).equals("YD2026121001"));

        // A message type with no page of its own opens the message list.
        Intent other = push("{\"messageType\":\"40\",\"orderId\":\"\",\"orderType\":\"1\"}");
        assertEquals(MessageActivity.class.getName(), other.getComponent().getClassName());
    }

    // ---- rules and error paths ----

    @Test
    public void grabOfOrderNoLongerOpenIsRefusedAndListReloads() throws Exception {
        IndexActivity index = index();
        ListView list = list(StartTest.fragment(index, GrabFragment.class).getView());
        waitFor(() -> count(list) == 3);
        VieOrderActivity vie = openRow(index, list, 0, R.id.llDetail, VieOrderActivity.class);
        // another carrier grabs it first
        JSONArray hall = orders().getJSONArray("hall");
        for (int i = 0; i < hall.length(); i++) {
            if (hall.getJSONObject(i).getString("id").equals(row(list, 0).get("id"))) hall.remove(i);
        }
        click(vie, R.id.btnDone);
        waitForToast("订单已被抢或已关闭");
        handBack(index, vie);
        waitFor(() -> count(list) == 2);
        // The refused grab adds no carrier order: the seed's 5 stay.
        assertEquals(5, orders().getJSONArray("carrierOrders").length());
    }

    @Test
    public void loadRefusesEmptyOrZeroWeightAndMissingPicture() throws Exception {
        OrderDetailActivity detail = detail("2001");
        click(detail, R.id.btnLoad);
        OrderLoadActivity load = next(detail, OrderLoadActivity.class);
        // The checks run in order: weight missing, then weight not positive, then no picture; each
        // refusal leaves the screen open.
        click(load, R.id.btnDone);
        waitForToast("请填写实际重量");
        info(load, R.id.lilWeight, "0");
        click(load, R.id.btnDone);
        waitForToast("重量必须为正");
        info(load, R.id.lilWeight, "30");
        click(load, R.id.btnDone);
        waitForToast("请上传扫描件");
        // None of the refusals moved the order to the loaded status of 31.
        assertTrue(carrierOrder("2001").getInt("status") < 31);
    }

    @Test
    public void refusedLoadCheckShowsReasonAndOpensNothing() throws Exception {
        // With no drivers on the account, the load check is refused before any screen opens.
        backend.accounts.get(MOBILE).put("drivers", new JSONArray());
        OrderDetailActivity detail = detail("2001");
        click(detail, R.id.btnLoad);
        waitForToast("请先添加司机");
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // ---- the way there ----

    private IndexActivity index() throws Exception {
        // login() ends on the main screen, which for this account is IndexActivity.
        return (IndexActivity) login();
    }

    /** launcher -> login -> 订单 -> the order's tab -> its row -> OrderDetailActivity, loaded. */
    private OrderDetailActivity detail(String id) throws Exception {
        // The status decides the tab: below 31 is tab 0 (e.g. 21), below 100 is tab 1 (e.g. 31),
        // and anything else is tab 2 (e.g. 120).
        int status = carrierOrder(id).getInt("status");
        int tab = status < 31 ? 0 : status < 100 ? 1 : 2;
        IndexActivity index = index();
        click(index, R.id.llOrder);
        // -1 accepts any non-empty first page, since the row count varies by tab.
        ListView list = tab(index, tab, -1);
        int row = -1;
        // Finds the order's data index by id; if the id appeared twice, the last match would win.
        for (int i = 0; i < count(list); i++) {
            if (row(list, i).get("id").equals(id)) row = i;
        }
        assertTrue("no row " + id, row >= 0);
        // Position row + 1 skips the pull-to-refresh header.
        list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, 0);
        OrderDetailActivity detail = next(index, OrderDetailActivity.class);
        // An empty order number means the detail has not loaded yet.
        waitFor(() -> !text(detail, R.id.tvOrderID).isEmpty());
        return detail;
    }

    /** Selects a tab of 我的订单 and waits for its rows (any number when rows < 0). */
    private static ListView tab(IndexActivity index, int tab, int rows) {
        ((TabLayout) index.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        // The tab's page may not exist yet, so orderPage is fetched again on every poll until it
        // is there and has the wanted rows.
        waitFor(() -> StartTest.orderPage(index, tab) != null && (rows < 0 ? count(list(StartTest.orderPage(index, tab))) > 0
                : count(list(StartTest.orderPage(index, tab))) == rows));
        return list(StartTest.orderPage(index, tab));
    }

    /** Taps a button of a row of an IndexActivity list and opens the screen it starts. */
    private static <T extends Activity> T openRow(IndexActivity index, ListView list, int row, int button, Class<T> cls) {
        // Position row + 1 skips the header; the row is inflated fresh, and tapping its button
        // starts the screen.
        View view = list.getAdapter().getView(row + 1, null, list);
        view.findViewById(button).performClick();
        idle();
        return next(index, cls);
    }

    /** A tapped notification: JPush's broadcast, handed to the receiver the manifest names for it. */
    private static Intent push(String extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Intent mimics JPush's notification-opened broadcast, carrying the message JSON in
        // its extra.
        Intent broadcast = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extras);
        // Exactly one receiver in the manifest must match the broadcast.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, broadcast);
        idle();
        // The receiver starts its screen from the application context, so the started Intent is
        // read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen opened", opened != null);
        return opened;
    }

    private JSONObject orders() throws Exception {
        // The test reads and edits this same seed object, so what it changes is what the app
        // fetches next.
        return backend.seed.getJSONObject("orders");
    }

    private JSONObject carrierOrder(String id) throws Exception {
        JSONArray all = orders().getJSONArray("carrierOrders");
        for (int i = 0; i < all.length(); i++) {
            // Looks the order up by id, throwing an AssertionError if it is missing.
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        throw new AssertionError("no order " + id);
    }

    /** Hands what `child` set with setResult back to the activity that started it. */
    private static void handBack(Activity parent, Activity child) {
        // The child must finish first; the parent's most recent start-for-result record then
        // supplies the Intent the result is routed by.
        waitFor(child::isFinishing);
        handBack(parent, shadowOf(parent).getNextStartedActivityForResult().intent, child);
    }

    private static void handBack(Activity parent, Intent started, Activity child) {
        // Waiting for the child to finish ensures its result code and Intent are set before they
        // are delivered.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void info(Activity activity, int id, String text) {
        ((ListItemLayout) activity.findViewById(id)).setInfoText(text);
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first search of the view tree: returns the first view of the type (the root
        // included), or null.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- lists ----

    /** The list inside a page's PullToRefreshListView. */
    private static ListView list(View page) {
        // Goes from a page to its PullToRefreshListView and then to the ListView inside it.
        return page.findViewById(R.id.ptrlvList).findViewById(android.R.id.list);
    }

    private static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwrapping drops the pull-to-refresh header and footer, so indexes are data indexes.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter;
    }

    private static int count(ListView list) {
        ListAdapter adapter = data(list);
        // A list with no adapter yet counts as 0, so waitFor can poll before the first load.
        return adapter == null ? 0 : adapter.getCount();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListView list, int i) {
        // Each hall and order row is backed by a Map, which is read by its keys such as "id".
        return (Map<String, Object>) data(list).getItem(i);
    }
}
