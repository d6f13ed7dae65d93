/*
 * Runs the app's record screens end to end under Robolectric. Each test logs in, opens 我的, walks
 * into a list or update screen, and fills rows from scanned cards, picked photos, date pickers and
 * typed text. It then submits and checks both the screen and the account JSON held in
 * backend.accounts under MOBILE. Each hop clicks a row and takes the next started screen. A
 * finished info screen's result is handed back to its list by backTo. Scans write a JSON
 * transcription beside the camera's output file, so the recognised text is fixed per test.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.activity.mine.MineDriverInfoActivity;
import com.cyvovex.carrier.activity.mine.MineTrailerInfoActivity;
import com.cyvovex.carrier.activity.mine.MineWatcherInfoActivity;
import com.cyvovex.carrier.activity.mine.MyDriverActivity;
import com.cyvovex.carrier.activity.mine.MyTrailerActivity;
import com.cyvovex.carrier.activity.mine.MyWatcherActivity;
import com.cyvovex.carrier.activity.mine.UpdateCompanyActivity;
import com.cyvovex.carrier.activity.mine.UpdateCompanyOwnerActivity;
import com.cyvovex.carrier.activity.mine.UpdateDriverActivity;
import com.cyvovex.carrier.activity.mine.UpdateInfoActivity;
import com.cyvovex.carrier.activity.mine.UpdateOwnerActivity;
import com.cyvovex.carrier.activity.mine.UpdatePermissionActivity;
import com.cyvovex.carrier.activity.mine.UpdateTrailerActivity;
import com.cyvovex.carrier.activity.mine.UpdateVehicleActivity;
import com.cyvovex.carrier.activity.mine.UpdateWatcherActivity;
import com.cyvovex.common.layout.ListItemLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My drivers, trailers and escorts, and the updates of my records, from the launcher through login and 我的. */
public class RecordsTest extends AppTestSupport {
    /**
     * ID_A and ID_B are the numbers scanned into new or updated records. ID_C is the number used
     * for rescans whose look-up must find no one.
     */
    private static final String ID_A = "530102198808080057";
    private static final String ID_B = "530102199202020062";
    private static final String ID_C = "530102199505050074";
    /**
     * Differs from ID_A only in its last character, and the escort screen refuses it on submit.
     */
    private static final String BAD_ID = "530102198808080058"; // wrong check character
    /**
     * Uploaded photo URLs stored in the account start with this prefix; tests check the prefix
     * only, never a file name.
     */
    private static final String FILES = "http://localhost:8765/files/";


    // ---- my drivers ----

    @Test
    public void myDriversListOpensAndDeletesADriver() throws Exception {
        // The seeded account holds one driver, so the list is expected to show exactly one row.
        MyDriverActivity list = from(mine(), R.id.rlDriver, MyDriverActivity.class);
        ListView rows = rows(list);
        // count stays -1 until an adapter is set, so this waits for the loaded list rather than
        // passing on an unloaded one.
        waitFor(() -> count(rows) == 1);
        // The data row is read at position 1, the same position clicked below; count excludes
        // header views, so position 0 is not a driver.
        assertEquals("李四", ((Map<?, ?>) rows.getItemAtPosition(1)).get("name"));

        // A null view with position and id 1 is enough for performItemClick to reach the list's
        // item listener, which starts the info screen for that row.
        rows.performItemClick(null, 1, 1);
        // The started intent is kept so the info screen's result can later be routed back to this
        // list by backTo.
        Intent started = waitForStarted(list);
        MineDriverInfoActivity info = open(MineDriverInfoActivity.class, started);
        waitFor(() -> "李四".equals(info(info, R.id.lilName)));
        assertEquals("13800138001", info(info, R.id.lilPhone));
        assertEquals("2030-01-01", info(info, R.id.lilLimitTime));
        // Opened from an existing row, the screen hides its submit button; the add path in the
        // next test shows it instead.
        assertEquals(View.GONE, info.findViewById(R.id.btnDone).getVisibility());

        click(info, R.id.btnDel);
        // Delete asks for confirmation first; only the positive button runs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backTo(list, started, info);
        waitFor(() -> count(rows) == 0);
        // The backend account is checked too, so a list that merely hid the row would fail here.
        assertEquals(0, account().getJSONArray("drivers").length());
    }

    @Test
    public void addADriverWithScansPhotosAndDates() throws Exception {
        // Empties the seeded drivers first, so the added driver is the only row and sits at index
        // 0 in the account.
        account().put("drivers", new JSONArray());
        MyDriverActivity list = from(mine(), R.id.rlDriver, MyDriverActivity.class);
        // The title bar's right action opens the info screen in add mode, with submit shown and
        // delete hidden as asserted below.
        click(list, R.id.llTitleRight);
        Intent started = waitForStarted(list);
        MineDriverInfoActivity info = open(MineDriverInfoActivity.class, started);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnDel).getVisibility());

        // Scanning the card front fills both the ID number row and the name row from one
        // transcription.
        scan(info, R.id.ivID1, idCard("赵小明", ID_A));
        assertEquals(ID_A, info(info, R.id.lilID));
        assertEquals("赵小明", info(info, R.id.lilName));
        // The card back is scanned without a transcription; only its uploaded photo is needed.
        scan(info, R.id.ivID2, null);
        // The licence's end date 20301231 is expected back in the limit row as 2030-12-31.
        scan(info, R.id.ivDriver1, words("证号", ID_A, "姓名", "赵小明", "至", "20301231"));
        assertEquals("2030-12-31", info(info, R.id.lilLimitTime));
        pickPhoto(info, R.id.ivDriver2);
        pickPhoto(info, R.id.ivCard1);
        pickPhoto(info, R.id.ivCard2);
        info(info, R.id.lilPhone, "13900001111");
        // Month is given 1-based; date() converts it for the picker, and the account later holds
        // 2031-06-30.
        date(info, R.id.lilLimitTime2, 2031, 6, 30);
        click(info, R.id.btnDone);

        backTo(list, started, info);
        ListView rows = rows(list);
        waitFor(() -> count(rows) == 1);
        assertEquals("赵小明", ((Map<?, ?>) rows.getItemAtPosition(1)).get("name"));
        JSONObject driver = account().getJSONArray("drivers").getJSONObject(0);
        assertEquals(ID_A, driver.getString("idCardCode"));
        assertEquals("2031-06-30", driver.getString("qualificationValidity"));
        // Every one of the six photo fields, whether scanned or picked, must hold an uploaded URL.
        for (String photo : new String[]{"idCardFront", "idCardBack", "drivingLicenseA", "drivingLicenseB", "qualificationA", "qualificationB"}) {
            assertTrue(photo, driver.getString(photo).startsWith(FILES));
        }
    }

    // ---- my trailers ----

    @Test
    public void myTrailersListOpensAndDeletesATrailer() throws Exception {
        MyTrailerActivity list = from(mine(), R.id.rlTrailer, MyTrailerActivity.class);
        ListView rows = rows(list);
        waitFor(() -> count(rows) == 1);
        // The seeded account holds one trailer, identified in the list by its plate.
        assertEquals("云A6789挂", ((Map<?, ?>) rows.getItemAtPosition(1)).get("carLicenseNumber"));

        rows.performItemClick(null, 1, 1);
        Intent started = waitForStarted(list);
        MineTrailerInfoActivity info = open(MineTrailerInfoActivity.class, started);
        waitFor(() -> "云A6789挂".equals(info(info, R.id.lilID)));
        assertEquals("30", info(info, R.id.lilWeight));
        assertEquals("2028-06-30", info(info, R.id.lilLimitTime2));

        // the delete path carries the trailer's id (MineTrailerInfoActivity:763)
        click(info, R.id.btnDel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backTo(list, started, info);
        waitFor(() -> count(rows) == 0);
        assertEquals(0, account().getJSONArray("trailers").length());
    }

    @Test
    public void addATrailerScanningThePlateRowRefusedWhileAnotherCarrierHoldsIt() throws Exception {
        // Empties the seeded trailers, so the added one is index 0 after submit.
        account().put("trailers", new JSONArray());
        MyTrailerActivity list = from(mine(), R.id.rlTrailer, MyTrailerActivity.class);
        click(list, R.id.llTitleRight);
        Intent started = waitForStarted(list);
        MineTrailerInfoActivity info = open(MineTrailerInfoActivity.class, started);

        // tapping the plate row scans the licence (MineTrailerInfoActivity:154)
        scan(info, R.id.lilID, words("号牌号码", "云a5678挂"));
        // The scanned plate has a lower-case a, but the row shows an upper-case A.
        assertEquals("云A5678挂", info(info, R.id.lilID));
        // Fills all six photo slots by picking, leaving the plate row as the only scanned field.
        for (int slot : new int[]{R.id.ivID2, R.id.ivID3, R.id.ivID4, R.id.ivID21, R.id.ivID22, R.id.ivID23}) {
            pickPhoto(info, slot);
        }
        info(info, R.id.lilWeight, "30");
        date(info, R.id.lilLimitTime, 2029, 3, 31);
        date(info, R.id.lilLimitTime2, 2029, 4, 30);

        // A second account whose trailers already hold the same plate makes the submit fail with
        // the already-bound toast.
        JSONObject other = new JSONObject().put("mobile", "13700137000").put("password", "x").put("id", "900")
                .put("trailers", new JSONArray().put(new JSONObject().put("id", "901").put("carLicenseNumber", "云A5678挂")));
        backend.accounts.put("13700137000", other);
        click(info, R.id.btnDone);
        waitForToast("添加失败:该挂车已被绑定");
        // The screen stays open after the refusal, so the same form can be sent again.
        assertFalse(info.isFinishing());

        // Once the other holder is gone, the unchanged form submits successfully.
        backend.accounts.remove("13700137000");
        click(info, R.id.btnDone);
        backTo(list, started, info);
        ListView rows = rows(list);
        waitFor(() -> count(rows) == 1);
        assertEquals("云A5678挂", ((Map<?, ?>) rows.getItemAtPosition(1)).get("carLicenseNumber"));
        JSONObject trailer = account().getJSONArray("trailers").getJSONObject(0);
        // The second picked date is stored as vanTransferPermitValidity.
        assertEquals("2029-04-30", trailer.getString("vanTransferPermitValidity"));
        assertTrue(trailer.getString("vehicleCertificateA").startsWith(FILES));
        assertTrue(trailer.getString("vanTransferPermitC").startsWith(FILES));
    }

    // ---- my escorts ----

    @Test
    public void myEscortsListOpensAndDeletesAnEscortAfterARescanFindsNoOne() throws Exception {
        MyWatcherActivity list = from(mine(), R.id.rlWatcher, MyWatcherActivity.class);
        ListView rows = rows(list);
        waitFor(() -> count(rows) == 1);
        assertEquals("王五", ((Map<?, ?>) rows.getItemAtPosition(1)).get("name"));

        rows.performItemClick(null, 1, 1);
        Intent started = waitForStarted(list);
        MineWatcherInfoActivity info = open(MineWatcherInfoActivity.class, started);
        // Lets the screen's delayed look-up for the loaded ID number finish before its rows are
        // read.
        lookUp();
        waitFor(() -> "王五".equals(info(info, R.id.lilName)));
        assertEquals("13800138002", info(info, R.id.lilPhone));

        // a new scan whose ID number the platform doesn't know keeps the record's id (MineWatcherInfoActivity:824)
        scan(info, R.id.ivID1, idCard("王五", ID_C));
        // The look-up for ID_C runs and ends before delete, and the delete still removes the
        // record.
        lookUp();
        click(info, R.id.btnDel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backTo(list, started, info);
        waitFor(() -> count(rows) == 0);
        assertEquals(0, account().getJSONArray("escorts").length());
    }

    @Test
    public void addAnEscortRefusingABadIdNumberAndMissingPhotos() throws Exception {
        // Starts with no escorts so the refusals below can be checked against an empty account.
        account().put("escorts", new JSONArray());
        MyWatcherActivity list = from(mine(), R.id.rlWatcher, MyWatcherActivity.class);
        click(list, R.id.llTitleRight);
        Intent started = waitForStarted(list);
        MineWatcherInfoActivity info = open(MineWatcherInfoActivity.class, started);

        scan(info, R.id.ivID1, idCard("孙七", BAD_ID));
        click(info, R.id.btnDone);
        // The invalid number alone is enough for submit to be refused.
        waitForToast("身份证无效，请检查");

        // Tapping the ID row itself also scans, replacing the bad number with ID_B.
        scan(info, R.id.lilID, idCard("孙七", ID_B));
        scan(info, R.id.ivID2, null);
        info(info, R.id.lilPhone, "13900002222");
        date(info, R.id.lilLimitTime, 2031, 1, 31);
        click(info, R.id.btnDone);
        // Without the two qualification photos the submit is refused again, and the account stays
        // empty.
        waitForToast("请上传扫描件");
        assertEquals(0, account().getJSONArray("escorts").length());

        pickPhoto(info, R.id.ivDriver1);
        pickPhoto(info, R.id.ivDriver2);
        click(info, R.id.btnDone);
        backTo(list, started, info);
        ListView rows = rows(list);
        waitFor(() -> count(rows) == 1);
        assertEquals("孙七", ((Map<?, ?>) rows.getItemAtPosition(1)).get("name"));
        JSONObject escort = account().getJSONArray("escorts").getJSONObject(0);
        assertEquals(ID_B, escort.getString("idCardCode"));
        assertEquals("2031-01-31", escort.getString("qualificationValidity"));
        assertTrue(escort.getString("qualificationB").startsWith(FILES));
    }

    // ---- updates ----

    @Test
    public void updateTheVehicleFromTheTopicsTheServerLists() throws Exception {
        UpdateInfoActivity topics = topics();
        // Once the server's topic list is applied these rows show; for an individual owner the
        // company-owner row stays hidden.
        for (int row : new int[]{R.id.rlVehicle, R.id.rlPermission, R.id.rlOwner, R.id.rlDriver, R.id.rlWatcher,
                R.id.rlTrailer, R.id.rlCompany}) {
            assertEquals(View.VISIBLE, topics.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, topics.findViewById(R.id.rlCompanyOwner).getVisibility());

        UpdateVehicleActivity vehicle = from(topics, R.id.rlVehicle, UpdateVehicleActivity.class);
        waitFor(() -> "云A12345".equals(info(vehicle, R.id.lilID)));
        click(vehicle, R.id.lilType);
        // The cargo type is chosen by text once its list dialog has items.
        pick("易燃液体");
        click(vehicle, R.id.lilVehicleType);
        // Vehicle type is picked in two steps, 牵引车 then 半挂牵引车, and shows afterwards as 半挂牵引车-牵引车.
        pick("牵引车");
        pick("半挂牵引车");
        info(vehicle, R.id.lilWeight, "32");
        pickPhoto(vehicle, R.id.ivID2);
        click(vehicle, R.id.btnDone);
        waitForToast("操作成功");

        // Reopening from topics loads afresh from the backend, so matching values show they were
        // saved.
        UpdateVehicleActivity again = from(topics, R.id.rlVehicle, UpdateVehicleActivity.class);
        waitFor(() -> "32".equals(info(again, R.id.lilWeight)));
        assertEquals("易燃液体", info(again, R.id.lilType));
        assertEquals("半挂牵引车-牵引车", info(again, R.id.lilVehicleType));
        assertTrue(account().getJSONObject("vehicle").getString("vehicleCertificateB").startsWith(FILES));
    }

    @Test
    public void updateTheRoadTransportPermit() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdatePermissionActivity permit = from(topics, R.id.rlPermission, UpdatePermissionActivity.class);
        // Waits for the seeded validity before changing it, so the picked date is not overwritten
        // by the load.
        waitFor(() -> "2028-06-30".equals(info(permit, R.id.lilLimitedTime)));
        date(permit, R.id.lilLimitedTime, 2029, 6, 30);
        pickPhoto(permit, R.id.ivID3);
        click(permit, R.id.btnDone);
        waitForToast("操作成功");

        UpdatePermissionActivity again = from(topics, R.id.rlPermission, UpdatePermissionActivity.class);
        waitFor(() -> "2029-06-30".equals(info(again, R.id.lilLimitedTime)));
        assertTrue(account().getJSONObject("permit").getString("vanTransferPermitC").startsWith(FILES));
    }

    @Test
    public void updateTheDriver() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdateDriverActivity driver = from(topics, R.id.rlDriver, UpdateDriverActivity.class);
        waitFor(() -> "13800138001".equals(info(driver, R.id.lilPhone)));
        info(driver, R.id.lilPhone, "13911112222");
        date(driver, R.id.lilLimitTime2, 2032, 1, 1);
        pickPhoto(driver, R.id.ivCard1);
        click(driver, R.id.btnDone);
        waitForToast("操作成功");

        UpdateDriverActivity again = from(topics, R.id.rlDriver, UpdateDriverActivity.class);
        waitFor(() -> "13911112222".equals(info(again, R.id.lilPhone)));
        assertEquals("2032-01-01", info(again, R.id.lilLimitTime2));
        assertTrue(account().getJSONArray("drivers").getJSONObject(0).getString("qualificationA").startsWith(FILES));
    }

    @Test
    public void updateTheIndividualOwnerByScanningTheIdCard() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdateOwnerActivity owner = from(topics, R.id.rlOwner, UpdateOwnerActivity.class);
        waitFor(() -> "张三".equals(info(owner, R.id.lilName)));
        // Scanning over the name row replaces both name and ID number, and uploads the front photo
        // into idCardFront.
        scan(owner, R.id.lilName, idCard("张三丰", ID_A));
        click(owner, R.id.btnDone);
        waitForToast("操作成功");

        UpdateOwnerActivity again = from(topics, R.id.rlOwner, UpdateOwnerActivity.class);
        waitFor(() -> "张三丰".equals(info(again, R.id.lilName)));
        assertEquals(ID_A, info(again, R.id.lilID));
        assertTrue(account().getJSONObject("owner").getString("idCardFront").startsWith(FILES));
    }

    @Test
    public void updateTheEnterpriseOwnerByScanningTheLicence() throws Exception {
        // Turns the account into an enterprise owner: ownerType 2, an enterprise record, and no
        // individual owner.
        JSONObject account = account().put("ownerType", 2);
        account.remove("owner");
        account.put("enterprise", new JSONObject().put("id", "13").put("ownerName", "昆明顺达运输有限公司")
                .put("certificateCode", "91530100MA6K000013").put("tradingCertificate", FILES + "seed-tc.jpg")
                .put("businessAuthorizationLetter", FILES + "seed-letter.jpg"));
        UpdateInfoActivity topics = topics();
        // With ownerType 2 the individual owner row is hidden and the company-owner row is used
        // instead.
        assertEquals(View.GONE, topics.findViewById(R.id.rlOwner).getVisibility());
        UpdateCompanyOwnerActivity owner = from(topics, R.id.rlCompanyOwner, UpdateCompanyOwnerActivity.class);
        waitFor(() -> "昆明顺达运输有限公司".equals(info(owner, R.id.etCompanyName)));
        // The licence scan replaces both the company name and the credit code shown on the form.
        scan(owner, R.id.ivIDFront, words("社会信用代码", "91530100MA6K00005F", "单位名称", "昆明新达运输有限公司", "法人", "陈八"));
        click(owner, R.id.btnDone);
        waitForToast("操作成功");

        UpdateCompanyOwnerActivity again = from(topics, R.id.rlCompanyOwner, UpdateCompanyOwnerActivity.class);
        waitFor(() -> "昆明新达运输有限公司".equals(info(again, R.id.etCompanyName)));
        assertEquals("91530100MA6K00005F", info(again, R.id.etCompanyID));
    }

    @Test
    public void updateTheEscortAfterARescanFindsNoOne() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdateWatcherActivity escort = from(topics, R.id.rlWatcher, UpdateWatcherActivity.class);
        waitFor(() -> "王五".equals(info(escort, R.id.lilName)));
        // the look-up of an ID number the platform doesn't know keeps the record's id (UpdateWatcherActivity:728)
        scan(escort, R.id.ivID1, idCard("王小五", ID_C));
        // Runs the delayed look-up for ID_C so submit goes out after it has ended.
        lookUp();
        click(escort, R.id.btnDone);
        waitForToast("操作成功");

        UpdateWatcherActivity again = from(topics, R.id.rlWatcher, UpdateWatcherActivity.class);
        waitFor(() -> "王小五".equals(info(again, R.id.lilName)));
        assertEquals(ID_C, info(again, R.id.lilID));
    }

    @Test
    public void updateTheTrailer() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdateTrailerActivity trailer = from(topics, R.id.rlTrailer, UpdateTrailerActivity.class);
        waitFor(() -> "云A6789挂".equals(info(trailer, R.id.lilID)));
        info(trailer, R.id.lilWeight, "35");
        date(trailer, R.id.lilLimitTime, 2029, 12, 31);
        pickPhoto(trailer, R.id.ivID22);
        click(trailer, R.id.btnDone);
        waitForToast("操作成功");

        UpdateTrailerActivity again = from(topics, R.id.rlTrailer, UpdateTrailerActivity.class);
        waitFor(() -> "35".equals(info(again, R.id.lilWeight)));
        assertEquals("2029-12-31", info(again, R.id.lilLimitTime));
        assertTrue(account().getJSONArray("trailers").getJSONObject(0).getString("vanTransferPermitB").startsWith(FILES));
    }

    @Test
    public void affiliatedEnterpriseIsFilledFromItsScannedCreditCode() throws Exception {
        UpdateInfoActivity topics = topics();
        UpdateCompanyActivity company = from(topics, R.id.rlCompany, UpdateCompanyActivity.class);
        // The scan fills the credit code row at once; name and validity wait for the look-up.
        scan(company, R.id.ivIDFront, words("社会信用代码", "91530100MA6K000026", "单位名称", "云南危货物流有限公司"));
        assertEquals("91530100MA6K000026", info(company, R.id.etCompanyID));
        // After the pause, the look-up fills the other fields from the register entry with that
        // code.
        lookUp();
        // Expected values are read from the seed, so the test follows whatever the register holds.
        JSONObject known = known("affiliated", "91530100MA6K000026");
        String validity = known.getString("enterpriseTransferPermitValidity");
        waitFor(() -> validity.equals(info(company, R.id.lilLimitedTime)));
        assertEquals(known.getString("enterpriseName"), info(company, R.id.etCompanyName));
    }

    // ---- helpers ----

    private JSONObject account() {
        // The logged-in account as the backend stores it; tests both read and change it in place.
        return backend.accounts.get(MOBILE);
    }

    /**
     * Searches the seed's register list of the given kind for a matching certificateCode and fails
     * the test when none matches.
     */
    private JSONObject known(String kind, String code) throws Exception {
        JSONArray all = backend.seed.getJSONObject("register").getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("certificateCode").equals(code)) return all.getJSONObject(i);
        }
        throw new AssertionError("no " + code);
    }

    /** Login, then 我的 from the main screen's title bar. */
    private MineActivitty mine() throws Exception {
        return from(login(), R.id.llTitleLeft, MineActivitty.class);
    }

    /**
     * Returns only once the vehicle row is visible, which happens after the server's topic list is
     * applied.
     */
    private UpdateInfoActivity topics() throws Exception {
        UpdateInfoActivity topics = from(mine(), R.id.rlUpdate, UpdateInfoActivity.class);
        waitFor(() -> topics.findViewById(R.id.rlVehicle).getVisibility() == View.VISIBLE);
        return topics;
    }

    /**
     * Clicks the row on the current screen and returns the screen that click started, typed as
     * cls.
     */
    private static <T extends Activity> T from(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    /** Hands the result of a finished screen back to the list that started it. */
    private static void backTo(Activity list, Intent started, Activity info) {
        // The result is read only once the screen is finishing, so it holds the code set by submit
        // or delete.
        waitFor(info::isFinishing);
        // Delivered with the original intent, so the list treats it as the answer to its own
        // request.
        shadowOf(list).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Runs the main looper so the list's result handling starts before callers poll it.
        idle();
    }

    private static ListView rows(Activity list) {
        return list.findViewById(android.R.id.list);
    }

    private static int count(ListView list) {
        // -1 marks a missing adapter, so a wait for 0 cannot pass early. Otherwise header and
        // footer views are subtracted: 2 adapter items with one header give 1.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String info(Activity activity, int id) {
        // Any row read this way must be a ListItemLayout, or the cast fails.
        return ((ListItemLayout) activity.findViewById(id)).getInfoText();
    }

    private static void info(Activity activity, int id, String text) {
        ((ListItemLayout) activity.findViewById(id)).setInfoText(text);
    }

    /** Lets the screens' 2-second pause after an ID number or credit code change pass, then their look-up run. */
    private static void lookUp() {
        // 2100 ms clears the 2-second pause with 100 ms to spare, so the delayed look-up has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The newest dialog is taken as the look-up's loading dialog; if there is none, the wait
        // ends at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> loading == null || !loading.isShowing());
    }

    /** Picks a date in the row's date picker. */
    private static void date(Activity activity, int row, int year, int month, int day) {
        click(activity, row);
        // The row is expected to have opened a DatePickerDialog as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 becomes 5 here.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the row shows the picked date before the caller reads or submits.
        idle();
    }

    /** Picks an item by its text in the list dialog the screen shows once its list has come. */
    private static void pick(String item) {
        // Polls until a showing list dialog holds the item, since its items may come only after a
        // request.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && position(dialog, item) >= 0;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks by the index found, which matches the text exactly.
        shadowOf(dialog).clickOnItem(position(dialog, item));
        idle();
    }

    private static int position(AlertDialog dialog, String item) {
        CharSequence[] items = shadowOf(dialog).getItems();
        // A dialog without items gives null, which is treated as not found.
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].toString().equals(item)) return i;
        }
        return -1;
    }

    /**
     * Taps a scan view, confirms, lets the camera stand-in take the picture (with the card's text for the OCR
     * stand-in beside it when given) and hands its result back; waits for the upload.
     */
    private static void scan(Activity activity, int id, String transcription) throws Exception {
        click(activity, id);
        // The prompt's negative button is the choice that opens the camera, which the assertion
        // below checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent camera = waitForStarted(activity);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        if (transcription != null) {
            // The transcription goes next to the camera's output file, under the same path with
            // .json added.
            Files.write(new File(camera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH) + ".json").toPath(),
                    transcription.getBytes(StandardCharsets.UTF_8));
        }
        // setup() runs the camera screen through its lifecycle so it sets a result, which is then
        // delivered to the caller as if returned.
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        shadowOf(activity).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        // Blocks until the photo upload started by the result has ended.
        awaitUpload();
    }

    private static void awaitUpload() {
        // The newest dialog after the result is taken as the upload dialog; waiting on it keeps
        // later reads from running before the upload ends.
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
    }

    private static String idCard(String name, String number) throws Exception {
        // Builds an ID card front transcription with a name entry and an ID number entry.
        return words("姓名", name, "公民身份号码", number);
    }

    /** A transcription in the OCR service's answer shape: {"words_result": {key: {"words": value}}}. */
    private static String words(String... pairs) throws Exception {
        JSONObject result = new JSONObject();
        // Arguments alternate key and value and must come in an even count. For example,
        // words("至", "20301231") gives {"words_result":{"至":{"words":"20301231"}}}.
        for (int i = 0; i < pairs.length; i += 2) result.put(pairs[i], new JSONObject().put("words", pairs[i + 1]));
        return new JSONObject().put("words_result", result).toString();
    }
}
