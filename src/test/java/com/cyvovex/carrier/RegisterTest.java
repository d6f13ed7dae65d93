/*
 * Drives carrier registration end to end under Robolectric: from the launcher's login screen it
 * goes through the introduction and role screens, the SMS-checked register form, then the vehicle,
 * permit, owner or company, trailer, driver and escort screens, and finally checks the account the
 * backend stored under the new mobile. Each test chains the step helpers toRegister,
 * toVehicleInfo, fillVehicle, fillPermit and addDriver. These in turn use low-level helpers that
 * type into rows, pick list entries and dates, and feed gallery photos and camera scans back as
 * activity results. The low-level helpers also wait out uploads and the screens' delayed look-ups.
 * Add screens hand their result back to the list that opened them through handBack, which must
 * come before the list's Done.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cyvovex.carrier.activity.login.AddDriverActivity;
import com.cyvovex.carrier.activity.login.AddTrailerActivity;
import com.cyvovex.carrier.activity.login.ChooseRoleActivity;
import com.cyvovex.carrier.activity.login.CompanyInfoActivity;
import com.cyvovex.carrier.activity.login.DriverInfoActivity;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.activity.login.LoginIntroduceActivity;
import com.cyvovex.carrier.activity.login.RegisterActivity;
import com.cyvovex.carrier.activity.login.RegisterAddWatcherActivity;
import com.cyvovex.carrier.activity.login.TrailerInfoActivity;
import com.cyvovex.carrier.activity.login.UserInfoActivity;
import com.cyvovex.carrier.activity.login.VehicleCompanyInfoActivity;
import com.cyvovex.carrier.activity.login.VehicleInfoActivity;
import com.cyvovex.carrier.activity.login.VehicleRoadPermitActivity;
import com.cyvovex.common.layout.ListItemLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a carrier, from the login screen to the first login of the new account. */
public class RegisterTest extends AppTestSupport {
    /**
     * The mobile every registration here uses. toVehicleInfo reads the SMS code the backend
     * recorded for it, and the tests that finish registering fetch the new account from
     * backend.accounts by it.
     */
    private static final String NEW_MOBILE = "13700000001";
    /**
     * Typed into both password fields on the register screen, and used again for the first login
     * after registering.
     */
    private static final String NEW_PASSWORD = "abc123";


    /** An individual carrier with a trailer, the vehicle licence and the ID card scanned. */
    @Test
    public void registersIndividualCarrierWithTrailerAndLogsIn() throws Exception {
        Activity vehicle = toVehicleInfo(R.id.llPerson);
        // The licence transcription gives the engine number and the vehicle identification code in
        // lower case; the assertions below check that the screen shows them upper-cased.
        scan(vehicle, R.id.ivID1, "{\"words_result\":{\"号牌号码\":{\"words\":\"云A66666\"},\"品牌型号\":{\"words\":\"东风牌DFH4250\"},"
                + "\"发动机号码\":{\"words\":\"e7654321\"},\"车辆识别代号\":{\"words\":\"lgax3a1234567891\"}}}");
        assertEquals("云A66666", info(vehicle, R.id.lilID));
        assertEquals("E7654321", info(vehicle, R.id.lilEngineCode));
        assertEquals("LGAX3A1234567891", info(vehicle, R.id.lilVehicleID));
        // Arguments 0, 1, 0 choose entry 0 in the cargo list, then entry 1 and entry 0 in the two
        // vehicle-type lists. With these choices the permit screen leads on to UserInfoActivity.
        Activity owner = fillPermit(fillVehicle(vehicle, 0, 1, 0), UserInfoActivity.class);

        scan(owner, R.id.ivIDFront, idCard("张三", "530102198001010015"));
        assertEquals("张三", info(owner, R.id.lilName));
        assertEquals("530102198001010015", info(owner, R.id.lilID));
        // A null transcription leaves no transcription file beside the picture, so nothing is read
        // from the back of the card.
        scan(owner, R.id.ivIDBack, null);
        photo(owner, R.id.ivAuthorize);
        click(owner, R.id.btnDone);

        // The trailer list opens only after the owner's Done. Its add screen is started from the
        // list, and its result is handed back before the list's own Done.
        Activity trailers = next(owner, TrailerInfoActivity.class);
        click(trailers, R.id.llAdd);
        AddTrailerActivity trailer = next(trailers, AddTrailerActivity.class);
        scan(trailer, R.id.ivID1, "{\"words_result\":{\"号牌号码\":{\"words\":\"云A6666挂\"}}}");
        fill(trailer, R.id.lilWeight, "30");
        date(trailer, R.id.lilLimitTime);
        date(trailer, R.id.lilLimitTime2);
        // Six photo rows, filled one after another. Each photo() call waits for its upload dialog
        // to close before the next tap.
        for (int id : new int[]{R.id.ivID2, R.id.ivID3, R.id.ivID4, R.id.ivID21, R.id.ivID22, R.id.ivID23}) {
            photo(trailer, id);
        }
        click(trailer, R.id.btnDone);
        handBack(trailers, trailer);
        click(trailers, R.id.btnDone);

        Activity drivers = next(trailers, DriverInfoActivity.class);
        addDriver(drivers, "孙七", "530102198808080057");
        click(drivers, R.id.btnDone);
        // Registration completes on the driver list's Done: the toast comes first, and then the
        // started intent must name LoginActivity.
        waitForToast("注册成功");
        assertEquals(LoginActivity.class.getName(), waitForStarted(drivers).getComponent().getClassName());

        // The stored account is keyed by the mobile. ownerType 1 goes with the llPerson role (the
        // enterprise test expects 2 for llCompany), and the owner's ID-card front is stored as an
        // uploaded URL on localhost.
        JSONObject account = backend.accounts.get(NEW_MOBILE);
        assertEquals(1, account.getInt("ownerType"));
        assertEquals("张三", account.getString("name"));
        assertEquals(0, account.getInt("whetherTrailer"));
        assertEquals("云A6666挂", account.getJSONArray("trailers").getJSONObject(0).getString("carLicenseNumber"));
        assertEquals("孙七", account.getJSONArray("drivers").getJSONObject(0).getString("name"));
        assertTrue(account.getJSONObject("owner").getString("idCardFront").startsWith("http://localhost"));
        // login() with the new mobile and password must reach IndexActivity, which shows that the
        // stored account signs in.
        assertEquals("com.cyvovex.carrier.activity.IndexActivity", login(NEW_MOBILE, NEW_PASSWORD).getClass().getName());
    }

    /** An enterprise carrier, its business licence scanned and its vehicle drawing no trailer. */
    @Test
    public void registersEnterpriseCarrier() throws Exception {
        Activity vehicle = toVehicleInfo(R.id.llCompany);
        // This scan reads nothing, so the four licence fields are typed by hand instead.
        scan(vehicle, R.id.ivID1, null);
        fill(vehicle, R.id.lilID, "云A77777");
        fill(vehicle, R.id.lilBrand, "解放牌CA1180");
        fill(vehicle, R.id.lilEngineCode, "E7777777");
        fill(vehicle, R.id.lilVehicleID, "LFV2A21K7777777");
        // Choices 0, 0, 0 take the permit screen to CompanyInfoActivity rather than
        // UserInfoActivity, and the driver list follows it directly with no trailer list.
        Activity company = fillPermit(fillVehicle(vehicle, 0, 0, 0), CompanyInfoActivity.class);

        // The business-licence transcription fills the credit code, the company name and the
        // contact row, as the three assertions check.
        scan(company, R.id.ivIDFront, "{\"words_result\":{\"社会信用代码\":{\"words\":\"91530100MA6K000039\"},"
                + "\"单位名称\":{\"words\":\"昆明远航物流有限公司\"},\"法人\":{\"words\":\"周八\"}}}");
        assertEquals("91530100MA6K000039", info(company, R.id.etCompanyID));
        assertEquals("昆明远航物流有限公司", info(company, R.id.etCompanyName));
        assertEquals("周八", info(company, R.id.lilContact));
        photo(company, R.id.ivAuthorize);
        // Shows a company the server knows, then puts the scanned code and name back. The account
        // checks below then prove that the scanned values shown were sent, not the looked-up ones.
        typeBackOverKnownCode(company, "91530100MA6K000013", "昆明顺达运输有限公司");
        click(company, R.id.btnDone);

        Activity drivers = next(company, DriverInfoActivity.class);
        addDriver(drivers, "吴九", "530102199202020062");
        click(drivers, R.id.btnDone);
        waitForToast("注册成功");

        JSONObject account = backend.accounts.get(NEW_MOBILE);
        assertEquals(2, account.getInt("ownerType"));
        assertEquals("昆明远航物流有限公司", account.getString("name"));
        assertEquals("91530100MA6K000039", account.getJSONObject("enterprise").getString("certificateCode"));
        // No trailer was added, so the trailers array is present but empty.
        assertEquals(0, account.getJSONArray("trailers").length());
    }

    /** Dangerous cargo adds the affiliated enterprise and the escort, both known to the server, before registering. */
    @Test
    public void dangerousCargoAddsEscortBeforeRegistering() throws Exception {
        // Cargo choice 1 in toAffiliatedEnterprise sends the permit screen on to the
        // affiliated-enterprise screen.
        Activity affiliated = toAffiliatedEnterprise();

        // Typing a credit code starts the look-up after the screen's pause. lookup waits until the
        // company name arrives, and the same answer supplies the validity date checked next.
        fill(affiliated, R.id.etCompanyID, "91530100MA6K000026");
        lookup(() -> "云南危货物流有限公司".equals(info(affiliated, R.id.etCompanyName)));
        assertEquals("2030-12-31", info(affiliated, R.id.lilLimitedTime));
        click(affiliated, R.id.btnDone);

        Activity owner = next(affiliated, UserInfoActivity.class);
        scan(owner, R.id.ivIDFront, idCard("钱十", "530102199505150083"));
        scan(owner, R.id.ivIDBack, null);
        photo(owner, R.id.ivAuthorize);
        click(owner, R.id.btnDone);

        Activity drivers = next(owner, DriverInfoActivity.class);
        addDriver(drivers, "钱十", "530102199505150083");
        // With dangerous cargo the driver list's button reads 下一步 rather than finishing, because
        // the escort screen still follows.
        assertEquals("下一步", text(drivers, R.id.btnDone));
        click(drivers, R.id.btnDone);

        Activity escort = next(drivers, RegisterAddWatcherActivity.class);
        // An escort's ID number, looked up on the server, fills the name and the phone.
        fill(escort, R.id.lilID, "530102197503030046");
        lookup(() -> "赵六".equals(info(escort, R.id.lilName)));
        assertEquals("13900000002", info(escort, R.id.lilPhone));
        click(escort, R.id.btnDone);
        waitForToast("注册成功");

        JSONObject account = backend.accounts.get(NEW_MOBILE);
        // rootCargoType 1 records the dangerous-cargo choice. The escort and the affiliated
        // enterprise are stored under the ids the server already had for them.
        assertEquals(1, account.getInt("rootCargoType"));
        assertEquals("escort-1", account.getJSONArray("escorts").getJSONObject(0).getString("id"));
        assertEquals("affiliated-1", account.getJSONObject("affiliatedEnterprise").getString("id"));
    }

    /** An affiliated enterprise that the server does not know, typed over one it knows, goes on with the fields shown at each Done. */
    @Test
    public void affiliatedEnterpriseFormSendsWhatItShows() throws Exception {
        Activity affiliated = toAffiliatedEnterprise();
        scan(affiliated, R.id.ivIDFront, "{\"words_result\":{\"社会信用代码\":{\"words\":\"91530100MA6K000039\"},"
                + "\"单位名称\":{\"words\":\"昆明远航物流有限公司\"}}}");
        // The licence photos and the date are set by hand so that the form passes Done. The scan
        // fills only the code and the name.
        photo(affiliated, R.id.ivID1);
        photo(affiliated, R.id.ivID2);
        date(affiliated, R.id.lilLimitedTime);
        typeBackOverKnownCode(affiliated, "91530100MA6K000026", "云南危货物流有限公司");
        click(affiliated, R.id.btnDone);
        // The first Done starts the next screen; waitForStarted takes that intent off the queue so
        // the second Done can be checked on its own.
        waitForStarted(affiliated);

        // After a name the server does not know is typed, Done must send it in the
        // carrierRegisterValidateVO extra. That extra is a JSON string whose enterpriseName is
        // checked.
        fill(affiliated, R.id.etCompanyName, "昆明远帆物流有限公司");
        click(affiliated, R.id.btnDone);
        assertEquals("昆明远帆物流有限公司", new JSONObject(waitForStarted(affiliated)
                .getStringExtra("carrierRegisterValidateVO")).getString("enterpriseName"));
    }

    /** Leaving the register screen before the server's links come back shows no policy dialog over it. */
    @Test
    public void policyDialogStaysOffClosedRegisterScreen() throws Exception {
        // Only the intent is taken here. The activity is built by hand after the executor is
        // overridden, so that its background tasks queue up in held.
        Intent started = toRegister(R.id.llPerson);
        List<Runnable> held = new ArrayList<>();
        // From here on, each AsyncTask body goes to held.add instead of running. Nothing runs
        // until the forEach below.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        // The title's back button closes the screen before any held task has run.
        click(register, R.id.llTitleLeft);
        // The held tasks run only now, and idling then delivers their results to the screen that
        // has already closed.
        held.forEach(Runnable::run);
        idle();
        // The private mPhotoDialog, read through field(), must not be showing after those late
        // results.
        assertFalse(((Dialog) field(register, "mPhotoDialog")).isShowing());
    }

    /** A known ID number or plate fills the owner, the trailer and the driver from the server. */
    @Test
    public void knownIdNumberAndPlateFillRecords() throws Exception {
        Activity vehicle = toVehicleInfo(R.id.llPerson);
        scan(vehicle, R.id.ivID1, null);
        fill(vehicle, R.id.lilID, "云A55555");
        fill(vehicle, R.id.lilBrand, "东风牌DFH4250");
        fill(vehicle, R.id.lilEngineCode, "E5555555");
        fill(vehicle, R.id.lilVehicleID, "LGAX3A5555555555");
        Activity owner = fillPermit(fillVehicle(vehicle, 0, 1, 0), UserInfoActivity.class);

        // Typing a known ID number, rather than scanning one, starts the owner look-up. lookup
        // waits past the typing pause until the name comes back.
        fill(owner, R.id.lilID, "530102198505050029");
        lookup(() -> "李四".equals(info(owner, R.id.lilName)));
        photo(owner, R.id.ivAuthorize);
        click(owner, R.id.btnDone);

        Activity trailers = next(owner, TrailerInfoActivity.class);
        click(trailers, R.id.llAdd);
        AddTrailerActivity trailer = next(trailers, AddTrailerActivity.class);
        // A known plate brings the trailer's weight and validity date from the server.
        fill(trailer, R.id.lilID, "云A1234挂");
        lookup(() -> "30".equals(info(trailer, R.id.lilWeight)));
        assertEquals("2030-05-31", info(trailer, R.id.lilLimitTime));
        click(trailer, R.id.btnDone);
        handBack(trailers, trailer);
        click(trailers, R.id.btnDone);

        Activity drivers = next(trailers, DriverInfoActivity.class);
        click(drivers, R.id.llAdd);
        AddDriverActivity driver = next(drivers, AddDriverActivity.class);
        fill(driver, R.id.lilID, "530102199009090034");
        lookup(() -> "王五".equals(info(driver, R.id.lilName)));
        assertEquals("13900000001", info(driver, R.id.lilPhone));
        assertEquals("2030-06-30", info(driver, R.id.lilLimitTime));

        // an ID number typed afterwards that finds no record adds a new driver, not the one found
        scan(driver, R.id.ivID1, idCard("王五", "530102199009090034"));
        // This licence transcription has a name and an end date but no licence-number entry, so
        // the ID number comes only from the card and the typing below.
        scan(driver, R.id.ivDriver1, "{\"words_result\":{\"姓名\":{\"words\":\"王五\"},\"至\":{\"words\":\"20301231\"}}}");
        // An ID number with no server record replaces the one that was found.
        fill(driver, R.id.lilID, "530102199202020062");
        // Waits until no loading dialog is showing, so that the answer for the unknown number has
        // arrived before Done.
        lookup(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && saying(d, "加载中...")));
        click(driver, R.id.btnDone);
        waitFor(driver::isFinishing);
        // The driver handed back must not carry driver-1, the id of the record found earlier.
        assertNotEquals("driver-1", shadowOf(driver).getResultIntent().getStringExtra("id"));
    }

    /** The vehicle screen's rules: a malformed plate, then a form without the licence scans. */
    @Test
    public void vehicleScreenRefusesBadPlateAndMissingScans() throws Exception {
        Activity vehicle = toVehicleInfo(R.id.llPerson);
        fill(vehicle, R.id.lilBrand, "东风牌DFH4250");
        // A plate without the leading province character fails the format check when Done is
        // pressed.
        fill(vehicle, R.id.lilID, "A12345");
        click(vehicle, R.id.btnDone);
        waitForToast("车牌号格式错误");

        fill(vehicle, R.id.lilID, "云A12345");
        fill(vehicle, R.id.lilEngineCode, "E1111111");
        fill(vehicle, R.id.lilVehicleID, "LGAX3A1111111111");
        // Every field is now valid but no licence photo was added, so Done asks for the scans
        // instead.
        fillVehicleFields(vehicle, 0, 0, 0);
        click(vehicle, R.id.btnDone);
        waitForToast("请上传扫描件");
    }

    // ---- the steps a user takes ----

    /** From the launcher through 注册说明 and the role: the register screen's intent. */
    private Intent toRegister(int role) throws Exception {
        // launch() opens the launcher activity, which the start test shows to be LoginActivity.
        // Its register link leads through the introduction screen to the role screen.
        Activity login = launch();
        click(login, R.id.tvUserLoginRegister);
        Activity introduce = next(login, LoginIntroduceActivity.class);
        click(introduce, R.id.llNext);
        Activity choose = next(introduce, ChooseRoleActivity.class);
        // role is the id of the role row tapped, R.id.llPerson or R.id.llCompany in these tests.
        click(choose, role);
        click(choose, R.id.llNext);
        // Returns the intent rather than an open screen, so a caller can build RegisterActivity
        // itself, as the policy-dialog test does.
        Intent register = waitForStarted(choose);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        return register;
    }

    /** On from the role, with the SMS-checked mobile and password, to the vehicle screen. */
    private Activity toVehicleInfo(int role) throws Exception {
        Activity register = open(RegisterActivity.class, toRegister(role));
        type(register, R.id.etUserLoginName, NEW_MOBILE);
        click(register, R.id.btnSendVerificationCode);
        // The code is read only after the sent toast. backend.lastSms returns the code recorded
        // for the mobile, and it goes into etUserLoginPassword.
        waitForToast("短信验证码已发送");
        type(register, R.id.etUserLoginPassword, backend.lastSms(NEW_MOBILE));
        type(register, R.id.etPwd1, NEW_PASSWORD);
        type(register, R.id.etPwd2, NEW_PASSWORD);
        // rbAgree is ticked before llUserLogin submits the form.
        click(register, R.id.rbAgree);
        click(register, R.id.llUserLogin);
        return next(register, VehicleInfoActivity.class);
    }

    /** An individual carrier's vehicle for dangerous cargo, its licence scanned, on to the affiliated enterprise screen. */
    private Activity toAffiliatedEnterprise() throws Exception {
        Activity vehicle = toVehicleInfo(R.id.llPerson);
        scan(vehicle, R.id.ivID1, "{\"words_result\":{\"号牌号码\":{\"words\":\"云A99999\"},\"品牌型号\":{\"words\":\"陕汽牌SX5250\"},"
                + "\"发动机号码\":{\"words\":\"E9999999\"},\"车辆识别代号\":{\"words\":\"LZGJL9999999999\"}}}");
        // Choices 1, 2, 0 pick the dangerous-cargo entry and a vehicle type whose permit screen
        // leads to VehicleCompanyInfoActivity.
        return fillPermit(fillVehicle(vehicle, 1, 2, 0), VehicleCompanyInfoActivity.class);
    }

    /** The typed weight, the three pickers, the validity and licence photos 2-4; then on to the permit screen. */
    private Activity fillVehicle(Activity vehicle, int cargo, int type, int detail) throws Exception {
        fillVehicleFields(vehicle, cargo, type, detail);
        // Licence photos 2 to 4; photo 1 is expected to have come from the caller's scan of ivID1.
        for (int id : new int[]{R.id.ivID2, R.id.ivID3, R.id.ivID4}) photo(vehicle, id);
        click(vehicle, R.id.btnDone);
        return next(vehicle, VehicleRoadPermitActivity.class);
    }

    /**
     * Fills the weight, one choice in the cargo list, a choice and a sub-choice in the
     * vehicle-type lists, and the validity date, but no photos. The bad-plate test relies on this
     * to reach the missing-scans check.
     */
    private void fillVehicleFields(Activity vehicle, int cargo, int type, int detail) {
        fill(vehicle, R.id.lilWeight, "30");
        pick(vehicle, R.id.lilType, cargo);
        pick(vehicle, R.id.lilVehicleType, type, detail);
        date(vehicle, R.id.lilLimitedTime);
    }

    /**
     * Sets the permit's date and its three photos, then presses Done. The screen that opens
     * depends on the vehicle choices made earlier, so the caller names it in then, and next fails
     * if another one opens.
     */
    private <T extends Activity> T fillPermit(Activity permit, Class<T> then) throws Exception {
        date(permit, R.id.lilLimitedTime);
        for (int id : new int[]{R.id.ivID1, R.id.ivID2, R.id.ivID3}) photo(permit, id);
        click(permit, R.id.btnDone);
        return next(permit, then);
    }

    /** AddDriverActivity from the driver list: both cards scanned (same name), the photos, dates and mobile. */
    private void addDriver(Activity drivers, String name, String idNumber) throws Exception {
        click(drivers, R.id.llAdd);
        AddDriverActivity driver = next(drivers, AddDriverActivity.class);
        // Both sides of the ID card are scanned; the back carries no transcription.
        scan(driver, R.id.ivID1, idCard(name, idNumber));
        scan(driver, R.id.ivID2, null);
        // The licence transcription repeats the name and the ID number. Its end-date entry is in
        // compact form, and the screen shows it with dashes, as the assertion after it checks.
        scan(driver, R.id.ivDriver1, "{\"words_result\":{\"姓名\":{\"words\":\"" + name + "\"},\"证号\":{\"words\":\""
                + idNumber + "\"},\"至\":{\"words\":\"20301231\"}}}");
        assertEquals("2030-12-31", info(driver, R.id.lilLimitTime));
        for (int id : new int[]{R.id.ivDriver2, R.id.ivCard1, R.id.ivCard2}) photo(driver, id);
        date(driver, R.id.lilLimitTime2);
        fill(driver, R.id.lilPhone, "13600000009");
        click(driver, R.id.btnDone);
        handBack(drivers, driver);
    }

    // ---- helpers ----

    private static String idCard(String name, String number) {
        // Builds the OCR answer for the front of an ID card, with words_result entries for the
        // name and the ID number. The values are pasted in unescaped, so they must contain no
        // quote or backslash.
        return "{\"words_result\":{\"姓名\":{\"words\":\"" + name + "\"},\"公民身份号码\":{\"words\":\"" + number + "\"}}}";
    }

    private static String info(Activity activity, int id) {
        // Reads a row's shown text. The cast throws ClassCastException if the id is not a
        // ListItemLayout.
        return ((ListItemLayout) activity.findViewById(id)).getInfoText();
    }

    /** Types into a row's edit field. */
    private static void fill(Activity activity, int id, String text) {
        ((ListItemLayout) activity.findViewById(id)).setInfoText(text);
        idle();
    }

    /** Lets the screens' 2-second pause after typing pass, then waits for the look-up's answer. */
    private static void lookup(BooleanSupplier filled) {
        // Advancing 2100 ms, 100 ms past the 2-second pause, makes the delayed look-up due.
        // waitFor then polls until the answer has been applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor(filled);
    }

    /**
     * A credit code the server knows fills in its company; then the code and name shown before are typed back
     * over it, and the next step comes before the screen's 2-second pause is over.
     */
    private static void typeBackOverKnownCode(Activity screen, String knownCode, String knownName) {
        // The shown code and name are saved first so they can be typed back after the known
        // company has filled in.
        String code = info(screen, R.id.etCompanyID), name = info(screen, R.id.etCompanyName);
        fill(screen, R.id.etCompanyID, knownCode);
        lookup(() -> knownName.equals(info(screen, R.id.etCompanyName)));
        // No lookup() follows the restore, so the caller's next step runs inside the pause that
        // the retyped code started.
        fill(screen, R.id.etCompanyID, code);
        fill(screen, R.id.etCompanyName, name);
    }

    /** Taps a list row and chooses an entry in each list the server's answer brings up. */
    private static void pick(Activity activity, int id, int... entries) {
        // Remembers the newest alert before the tap, so that each wait below can tell a newly
        // shown list from an older one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, id);
        for (int entry : entries) {
            // A separate local holds the previous alert because shown changes in the loop, and the
            // lambda needs an effectively final variable.
            AlertDialog before = shown;
            // Each list arrives with a server answer, so the wait ends only when a different alert
            // is showing. For pick(vehicle, R.id.lilVehicleType, 1, 0), entry 1 is chosen in the
            // first list and entry 0 in the list that the first choice brings up.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            shown = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(shown).clickOnItem(entry);
            idle();
        }
    }

    /** Picks a validity date well ahead. */
    private static void date(Activity activity, int id) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) shown(d -> d instanceof DatePickerDialog);
        // DatePickerDialog counts months from zero, so 11 is the last month of the year.
        dialog.updateDate(2030, 11, 31);
        // Only the positive button applies the date to the row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The newest dialog shown that matches (a look-up's loading dialog may have come up after it). */
    private static Dialog shown(Predicate<Dialog> matching) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards and returns the first match. If none matches,
        // the test fails with an AssertionError.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (matching.test(dialogs.get(i))) return dialogs.get(i);
        }
        throw new AssertionError("no such dialog shown");
    }

    /**
     * A photo picked from the gallery through the screen's photo dialog, uploaded before the next step. (The dialog's
     * camera choice inserts MediaStore's _data column, which the emulated Android refuses, as Android 10+ does.)
     */
    private static void photo(Activity activity, int id) throws Exception {
        // Empties both start queues so that the gallery intent read below is the one started by
        // this tap.
        forgetStarted(activity);
        click(activity, id);
        // The newest showing dialog that has a tvLocalPhoto view is the screen's photo dialog.
        // Tapping that view starts the gallery pick.
        shown(d -> d.isShowing() && d.findViewById(R.id.tvLocalPhoto) != null).findViewById(R.id.tvLocalPhoto).performClick();
        idle();
        // The pick is queued both as a plain start and for a result. The plain entry is dropped,
        // and the for-result entry is kept for its request.
        shadowOf(activity).getNextStartedActivity();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore makes an image row. Its _data path is read back and filled
        // with a real JPEG, so the screen can open the picked file.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = activity.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA},
                null, null, null)) {
            cursor.moveToFirst();
            writePicture(new File(cursor.getString(0)));
        }
        // Returns the picked URI as the gallery's OK result. The screen then uploads it, and
        // awaitUpload waits for that upload to end.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        awaitUpload();
    }

    /** A card scanned with the OCR camera; transcription is what the OCR stand-in reads (null: none). */
    private static void scan(Activity activity, int id, String transcription) throws Exception {
        forgetStarted(activity);
        click(activity, id);
        // When no camera start is queued, the tap showed an alert first, and its negative button
        // goes on to the camera.
        if (shadowOf(activity).peekNextStartedActivityForResult() == null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        shadowOf(activity).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The camera activity is really built from the screen's intent, so the result code and
        // intent passed back are the ones it sets.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        // The transcription file sits at outputFilePath plus .json. Any old file is deleted so
        // that a null transcription leaves none.
        File picture = new File(started.intent.getStringExtra("outputFilePath") + ".json");
        picture.delete();
        if (transcription != null) Files.write(picture.toPath(), transcription.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(),
                shadowOf(camera.get()).getResultIntent());
        awaitUpload();
        // a scanned ID number or plate starts the screen's look-up: run it now, not amid later steps
        lookup(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && saying(d, "加载中...")));
    }

    /** Drops the record of screens started so far (plain starts are also listed as started for a result). */
    private static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) continue;
        while (shadowOf(activity).getNextStartedActivity() != null) continue;
    }

    private static void awaitUpload() {
        // Takes the newest upload dialog and waits until it is hidden. The test fails if no upload
        // dialog was ever shown.
        Dialog uploading = shown(d -> saying(d, "正在上传..."));
        waitFor(() -> !uploading.isShowing());
    }

    private static boolean saying(Dialog dialog, String text) {
        // Dialogs without a tvDialogText view never match.
        TextView view = dialog.findViewById(R.id.tvDialogText);
        return view != null && text.equals(view.getText().toString());
    }

    /** Returns what a finished add screen set as its result to the list screen that opened it. */
    private static void handBack(Activity list, Activity added) {
        // Waits for the add screen to finish, then gives its result code and intent to the list as
        // if the screen had returned. The request intent only names the add screen's class.
        waitFor(added::isFinishing);
        shadowOf(list).receiveResult(new Intent(list, added.getClass()), shadowOf(added).getResultCode(),
                shadowOf(added).getResultIntent());
        idle();
    }

    private static void writePicture(File file) throws Exception {
        // Parent folders are created before writing. A light-grey 64 by 40 JPEG at quality 90
        // gives the screen a real image to decode and upload.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
