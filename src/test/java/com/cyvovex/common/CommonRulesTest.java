/*
 * Tests the validation helpers the screens rely on and MPermission's dispatch of permission
 * results, under Robolectric. The rule tests pass fixed strings to IdCardVerificationUtils and
 * ValueUtils and compare the result with the success message or a boolean. The permission test
 * drives one Screen activity through two back-to-back requests and three results. It reads the
 * order of the annotated methods that ran from the screen's calls list, and the open request from
 * the shadow activity.
 */
package com.cyvovex.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.cyvovex.common.permission.MPermission;
import com.cyvovex.common.permission.annotation.OnMPermissionDenied;
import com.cyvovex.common.permission.annotation.OnMPermissionGranted;
import com.cyvovex.common.permission.annotation.OnMPermissionNeverAskAgain;
import com.cyvovex.common.util.IdCardVerificationUtils;
import com.cyvovex.common.util.ValueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the screens' checks rest on: ID numbers, unified social credit codes, mobile numbers,
 * plates, and the permission results handed to the annotated methods.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /**
     * idCardValidate returns a message rather than a boolean; only this exact text means valid, so
     * any other message counts as a rejection.
     */
    private static final String VALID = "该身份证有效！";

    @Test
    public void idNumberRule() throws Exception {
        assertEquals(VALID, IdCardVerificationUtils.idCardValidate("440308199901010012"));
        assertEquals(VALID, IdCardVerificationUtils.idCardValidate("11010519491231002X"));
        // wrong check character
        assertNotEquals(VALID, IdCardVerificationUtils.idCardValidate("440308199901010013"));
        // 30 February, with the check character that the other 17 characters give
        assertNotEquals(VALID, IdCardVerificationUtils.idCardValidate("440308199902300011"));
        // empty and partly typed input give a message, no exception
        assertNotEquals(VALID, IdCardVerificationUtils.idCardValidate(""));
        assertNotEquals(VALID, IdCardVerificationUtils.idCardValidate("4403081999"));
        assertFalse(ValueUtils.isValidUserIdentity("440308199901010013"));
        assertTrue(ValueUtils.isValidUserIdentity("440308199901010012"));
    }

    @Test
    public void creditCodeRule() {
        assertTrue(ValueUtils.isValidUnifiedSocialCreditIdentifier("91350100M000100Y43"));
        // weighted sum divisible by 31: check character 0
        assertTrue(ValueUtils.isValidUnifiedSocialCreditIdentifier("91440300MA50001470"));
        // The same code as the valid one above but with the last character changed, so the check
        // character no longer matches.
        assertFalse(ValueUtils.isValidUnifiedSocialCreditIdentifier("91350100M000100Y44"));
    }

    @Test
    public void mobileNumberRule() {
        assertTrue(ValueUtils.isPhoneRight("13912345678"));
        assertTrue(ValueUtils.isPhoneRight("19912345678"));
        assertFalse(ValueUtils.isPhoneRight("1|912345678"));
        assertFalse(ValueUtils.isPhoneRight("12912345678"));
    }

    @Test
    public void plateRule() {
        assertTrue(ValueUtils.isValidCarNumber("云A12345"));
        assertTrue(ValueUtils.isValidCarNumber("云A1234挂"));
        // new-energy plates have eight characters
        assertTrue(ValueUtils.isValidCarNumber("云AD12345"));
        assertTrue(ValueUtils.isValidCarNumber("云A12345F"));
        assertFalse(ValueUtils.isValidCarNumber("A12345"));
        // Nine characters, one more than the eight-character new-energy plate accepted above.
        assertFalse(ValueUtils.isValidCarNumber("云A1234567"));
    }

    /** Annotated as BaseActivity is; the screens are subclasses of it. */
    public static class Host extends Activity {
        /**
         * Each annotated method appends its label here, so the list records which result methods
         * ran and in what order.
         */
        final List<String> calls = new ArrayList<String>();

        @OnMPermissionGranted(7)
        public void granted() {
            calls.add("granted");
        }

        @OnMPermissionDenied(7)
        public void denied() {
            calls.add("denied");
        }

        @OnMPermissionNeverAskAgain(7)
        public void neverAskAgain() {
            calls.add("never");
        }

        /**
         * This is a granted method for another code; MPermission.invoke skips annotations whose
         * value differs from the request code, so "other" never appears in the asserted lists for
         * code 7.
         */
        @OnMPermissionGranted(8)
        public void otherCode() {
            calls.add("other");
        }
    }

    /**
     * Screen declares no methods of its own; MPermission.invoke scans getClass().getMethods(),
     * which includes inherited public methods, so this checks that a subclass still gets its
     * parent's annotated methods called.
     */
    public static class Screen extends Host {
    }

    @Test
    public void permissionResultReachesAnnotatedMethod() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        String[] camera = {Manifest.permission.CAMERA};
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // two requests in a row: the second waits for the first one's answer
        MPermission.with(screen).setRequestCode(7).permissions(camera).request();
        // Neither permission is granted here, so both calls go past the immediate granted path;
        // the first left an entry in the waiting map, so this one is only queued, and the last
        // requested permission is still the camera.
        MPermission.with(screen).setRequestCode(7).permissions(location).request();
        assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        // The result removes the waiting entry, calls granted, then replays the queued location
        // request, which becomes the new open request.
        MPermission.onRequestPermissionsResult(screen, 7, camera, granted);
        assertEquals(Arrays.asList("granted"), screen.calls);
        assertArrayEquals(location, shadow.getLastRequestedPermission().requestedPermissions);

        // With the rationale still shown, isNeverAskAgain returns false, so the denial goes to the
        // OnMPermissionDenied method.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MPermission.onRequestPermissionsResult(screen, 7, location, denied);
        assertEquals(Arrays.asList("granted", "denied"), screen.calls);

        // With no rationale left, the same denial counts as refused for good and reaches the
        // OnMPermissionNeverAskAgain method instead.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        MPermission.with(screen).setRequestCode(7).permissions(location).request();
        MPermission.onRequestPermissionsResult(screen, 7, location, denied);
        assertEquals(Arrays.asList("granted", "denied", "never"), screen.calls);
    }
}
