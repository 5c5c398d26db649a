package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.tool.activity.PictureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device around the game under Robolectric: the apps that the SDK's screens
 * start for a result (the document picker, which picks PICTURE_FILE, made by the run, by a
 * content URI; the camera, which writes a picture; the cropper, which scales the picture to
 * outputX x outputY in place), the home screen, a web browser, the user's taps on the permission
 * dialogs, and folding the screen ({@link #fold}). No other app (QQ, say) is installed.
 * System property example.device: "ok" (default), "cancel" (every app is cancelled) or "deny"
 * (permissions are denied).
 */
public final class ExampleDevice {

    private static final String CROP = "com.android.camera.action.CROP";
    // the apps: the first three answer through their activity result
    private static final List<String> APPS = Arrays.asList(Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, CROP,
            PackageManager.ACTION_REQUEST_PERMISSIONS, Intent.ACTION_MAIN, Intent.ACTION_VIEW);
    /** The picture the picker picks; calls may name it too. */
    public static final File PICTURE_FILE = new File(System.getProperty("java.io.tmpdir"), "fpx-example-picture.png");
    private static final Uri PICTURE = Uri.parse("content://com.obterex.lproject.documents/picture.png");

    private static final List<ActivityController<PictureActivity>> screens = new ArrayList<>();
    private static final List<Object> answered = new ArrayList<>();

    private ExampleDevice() { }

    public static String mode() {
        return System.getProperty("example.device", "ok");
    }

    /** The apps above, a picture for the picker; starting anything else fails. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.clear();
        answered.clear();
        shadowOf(app).checkActivities(true);
        for (String action : APPS) {
            ComponentName component = new ComponentName(action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    ? app.getPackageManager().getPermissionControllerPackageName() : "com.obterex.lproject.device", action);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(action);
            if (action.equals(Intent.ACTION_MAIN)) filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            if (action.equals(Intent.ACTION_OPEN_DOCUMENT) || action.equals(CROP)) filter.addDataType("*/*");
            if (action.equals(Intent.ACTION_VIEW)) {
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
                filter.addDataScheme("http");
                filter.addDataScheme("https");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        File picture = PICTURE_FILE;
        File made = File.createTempFile("fpx-example-picture", ".png");
        try (OutputStream out = new FileOutputStream(made)) {
            bitmap(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // whole at once: other runs may be reading it
        Files.move(made.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> {
            try {
                return new FileInputStream(picture);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Opens the screens the game started and answers what they ask for; call it repeatedly. */
    public static void step() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && PictureActivity.class.getName().equals(started.getComponent().getClassName())) {
                screens.add(Robolectric.buildActivity(PictureActivity.class, started).setup());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && !answered.contains(dialog)) {
            answered.add(dialog);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        for (ActivityController<PictureActivity> screen : new ArrayList<>(screens)) {
            Activity activity = screen.get();
            if (activity.isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
                continue;
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) {
                answered.add(asked);
                boolean grant = "ok".equals(mode());
                if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            if (request != null && APPS.subList(0, 3).contains(request.intent.getAction())) {
                shadowOf(activity).receiveResult(request.intent, "cancel".equals(mode()) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer(request.intent));
            }
        }
    }

    /**
     * Folds (smallest width 400dp) or unfolds (700dp) the screen: the game activity, which handles
     * the change itself, hears the new configuration.
     */
    public static void fold(boolean fold) {
        Activity game = FunSdk.getActivity();
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.smallestScreenWidthDp = fold ? 400 : 700;
        game.onConfigurationChanged(config);
    }

    private static Intent answer(Intent request) throws Exception {
        if ("cancel".equals(mode())) return null;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction())) {
            return new Intent().setData(PICTURE);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture;
        if (CROP.equals(request.getAction())) {
            try (InputStream in = resolver.openInputStream(request.getData())) {
                picture = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in),
                        request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0), true);
            }
        } else {
            picture = bitmap(640, 480);
        }
        try (OutputStream out = resolver.openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent();
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }
}
