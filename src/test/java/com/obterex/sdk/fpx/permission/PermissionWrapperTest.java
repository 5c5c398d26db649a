/*
 * Drives the permission module and its permission page under Robolectric. A test asks for
 * permissions, nextPage() picks up the page activity the SDK started, and answer() plays the
 * system's reply to that page's last request. The test then checks which callbacks ran and whether
 * the page finished. Before each test the game activity is built fresh with the "unity" extra, and
 * the queue of started activities is cleared so nextPage() sees only what the test set off.
 * answer() must be called in the order the page asks, because it asserts that the last request
 * named exactly that one permission.
 */
package com.obterex.sdk.fpx.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.FunPermissionsUtil;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The example game has started (a Unity start, so FPX.init is left out here); the permission
 * page is driven as the system would answer it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PermissionWrapperTest {

    /**
     * Aliases for the platform's grant results; answer() passes one of them as the only entry of
     * the results array.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * The Robolectric application; its shadow holds the queue of started activities and the
     * granted permissions that every helper reads and changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra("unity", true)).setup().get();
        // Starting the game may itself queue activities; clearing the queue keeps them from being
        // taken as a permission page.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Builds the PermissionInfo that wrapper.init takes. A necessary permission that is denied is
     * asked again, and its reason is shown as the dialog message, as the second test checks.
     */
    private static PermissionInfo info(String permission, boolean necessary, String reason) {
        PermissionInfo info = new PermissionInfo();
        info.permission = permission;
        info.necessary = necessary;
        info.reason = reason;
        return info;
    }

    /** Shows the permission page the SDK started; null when none was started. */
    private FPPermissionActivity nextPage() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the system's permission dialog
            next = shadowOf(app).getNextStartedActivity();
        }
        // null means the SDK started no page; the second init call in the first test relies on
        // this.
        if (next == null) return null;
        // Any started activity that has a component must be the permission page; anything else
        // fails here, not later.
        assertEquals(FPPermissionActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the page through create, start and resume, so it makes its first request,
        // which answer() then reads.
        return Robolectric.buildActivity(FPPermissionActivity.class, next).setup().get();
    }

    /** The system's answer to the page's last request; a denial with rationale may be asked again. */
    private void answer(FPPermissionActivity page, String permission, int result, boolean rationale) {
        // Fails unless the page asked for just this one permission, so a change in the page's
        // asking order shows up here.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // A denial needs no step here, since a permission not granted on the shadow app stays
        // denied.
        if (result == GRANTED) shadowOf(app).grantPermissions(permission);
        // The rationale flag is set for both results; in the tests, DENIED without rationale is
        // what the page treats as final.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Idling 10 ms lets posted work run, such as the next request, the reason dialog or
        // finish().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void permissionModuleAsksForTheProvidedPermissionsThenInitGoesOn() {
        // The wrapper is taken from the manager's cache under "permission"; the cast fails if that
        // key holds another wrapper type.
        PermissionBaseWrapper wrapper = (PermissionBaseWrapper) BaseWrapperManager.getInstance().getWrappersCache().get("permission");
        List<String> done = new ArrayList<>();

        wrapper.init(Arrays.asList(info(Manifest.permission.CAMERA, true, "to scan codes")), () -> done.add("init"));
        FPPermissionActivity page = nextPage();
        answer(page, Manifest.permission.CAMERA, GRANTED, false);

        // After the grant the page finishes and the init callback runs once. A second init for a
        // permission already granted starts no page and calls back at once.
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("init"), done);
        wrapper.init(Arrays.asList(info(Manifest.permission.CAMERA, true, "to scan codes")), () -> done.add("again"));
        assertNull(nextPage());
        assertEquals(Arrays.asList("init", "again"), done);
    }

    @Test
    public void aDeniedNecessaryPermissionIsAskedAgainWithItsReasonUntilDeniedForGood() {
        PermissionBaseWrapper wrapper = (PermissionBaseWrapper) BaseWrapperManager.getInstance().getWrappersCache().get("permission");
        List<String> done = new ArrayList<>();
        wrapper.init(Arrays.asList(info(Manifest.permission.CAMERA, true, "to scan codes"),
                info(Manifest.permission.READ_PHONE_STATE, false, "to tell devices apart")), () -> done.add("init"));

        FPPermissionActivity page = nextPage();
        // Both permissions are denied with rationale; the callback has not run because the
        // necessary one is still missing.
        answer(page, Manifest.permission.CAMERA, DENIED, true);
        answer(page, Manifest.permission.READ_PHONE_STATE, DENIED, true);
        assertTrue(done.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the necessary permission's reason, not the optional one's.
        assertEquals("to scan codes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button and idling starts a new page that asks only for CAMERA.
        // Denying it without rationale counts as denied for good and lets init go on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        answer(nextPage(), Manifest.permission.CAMERA, DENIED, false);
        assertEquals(Arrays.asList("init"), done);
    }

    @Test
    public void permissionPageReportsGrantedDeniedAndDeniedForGoodToTheCaller() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Map<FPermissionType, Integer>> results = new ArrayList<>();

        // CAMERA is granted beforehand, so the page asks only for PHONE, then STORAGE; answer()
        // asserts that STORAGE is requested as READ_MEDIA_IMAGES.
        FunPermissionsUtil.requestPermissions(game,
                new FPPermissionParam(FPermissionType.CAMERA, FPermissionType.PHONE, FPermissionType.STORAGE), results::add);
        FPPermissionActivity page = nextPage();
        answer(page, Manifest.permission.READ_PHONE_STATE, DENIED, true);
        // The page stays open between requests and finishes only after the last answer.
        assertFalse(page.isFinishing());
        answer(page, Manifest.permission.READ_MEDIA_IMAGES, DENIED, false);

        assertTrue(page.isFinishing());
        // One map reports every type: 1 for the granted CAMERA, 0 for PHONE denied with rationale,
        // and -1 for STORAGE denied without it.
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(1), results.get(0).get(FPermissionType.CAMERA));
        assertEquals(Integer.valueOf(0), results.get(0).get(FPermissionType.PHONE));
        assertEquals(Integer.valueOf(-1), results.get(0).get(FPermissionType.STORAGE));
    }
}
