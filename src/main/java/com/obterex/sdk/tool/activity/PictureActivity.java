/*
 * Runs one image selection, either a document pick or a camera capture, optionally followed by a
 * system crop, and reports the resulting file to every callback in the shared static map. onCreate
 * reads the source and output size from the intent, picks the cache file cropImage that every step
 * writes into, registers the four result launchers, and on first creation starts the picker or
 * camera once the activity resumes. Pick and capture results either go straight to callback with
 * cropImage or, when both output dimensions are nonzero, pass a FileProvider URI of that file to
 * the crop launcher. callback finishes the activity before notifying, and onDestroy unregisters
 * the launchers and clears the map when finishing.
 */
package com.obterex.sdk.tool.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureActivity extends AppCompatActivity {

    /**
     * Values of the IMAGE_FROM_TYPE extra; any other value makes startSelector start nothing.
     */
    public static final int PICK_IMAGE                  = 0;
    public static final int TAKE_PICTURE                = 1;
    public static final String IMAGE_FROM_TYPE  = "image_from_type";
    public static final String OUTPUT_WIDTH     = "output_width";
    public static final String OUTPUT_HEIGHT    = "output_height";
    /**
     * Bundle key for the absolute path of cropImage, so a recreated instance writes to and reports
     * the same file the camera or cropper was already told to use.
     */
    private static final String SAVE_CROP_FILE  = "SAVE_CROP_FILE";
    private ActivityResultLauncher<String[]>    selectPictureLauncher;
    private ActivityResultLauncher<String[]>    requestPermissionLauncher;
    private ActivityResultLauncher<Uri>         takePicture;
    private ActivityResultLauncher<Uri>         cropImageLauncher;


    /**
     * Single destination shared by all steps: the copied pick, the camera output and the crop
     * output all land here, and it is the File passed to onSuccess.
     */
    private File                                cropImage;
    private int                                 mImageFromType  = PICK_IMAGE;
    /**
     * These defaults are overwritten in onCreate, which reads the extras with a default of 0; a 0
     * in either dimension means no crop.
     */
    private int                                 mOutputWidth    = 128;
    private int                                 mOutputHeight   = 128;

    /**
     * Static so registrations outlive any one activity instance; keyed so a caller can replace or
     * remove its own entry. Every entry receives every result.
     */
    private final static Map<String, Callback<File>> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * An empty key or null callback is ignored. The put is handed to ThreadUtil.runOnUiAfter
     * rather than done inline; a second registration under the same key replaces the first.
     */
    public static void registerSelectCallback(final String key, final Callback<File> callback) {
        if (TextUtils.isEmpty(key) || callback == null) return;
        ThreadUtil.runOnUiAfter(() -> {
            CALLBACKS.put(key, callback);
        });
    }

    /**
     * Empty keys are ignored; removing a key that is absent changes nothing.
     */
    public static void unregisterCallback(final String key) {
        if (TextUtils.isEmpty(key)) return;
        ThreadUtil.runOnUiAfter(() -> {
            CALLBACKS.remove(key);
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onSaveInstanceState]==> recreate after low memory killed");
        outState.putString(SAVE_CROP_FILE, cropImage.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunLog.i("PictureActivity onCreate" + hashCode());
        Intent data = getIntent();
        // Without an intent there is nothing to select, so the failure is reported and the
        // launchers are never registered.
        if (data == null) {
            callback(-1, "data is empty", null);
            return;
        }

        mImageFromType = data.getIntExtra(IMAGE_FROM_TYPE, PICK_IMAGE);
        // The default is 0 here, so missing size extras disable cropping.
        mOutputWidth = data.getIntExtra(OUTPUT_WIDTH, 0);
        mOutputHeight = data.getIntExtra(OUTPUT_HEIGHT, 0);
        // On recreation the saved path wins; the fresh timestamped file is only the fallback when
        // the bundle lacks the key.
        if (savedInstanceState != null) {
            FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> recreate after low memory killed");
            File cacheDir = FPPictureSelector.getCacheDir(this);
            String name = System.currentTimeMillis() + "_crop.png";
            File temp = new File(cacheDir, name);
            String restoreCropImage = savedInstanceState.getString(SAVE_CROP_FILE, cropImage != null ? cropImage.getAbsolutePath() : temp.getAbsolutePath());
            cropImage = new File(restoreCropImage);
        } else {
            File cacheDir = FPPictureSelector.getCacheDir(this);
            String name = System.currentTimeMillis() + "_crop.png";
            cropImage = new File(cacheDir, name);
            FunLog.d("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> create PictureActivity");
        }

        // The only UI is a centered hint label that fills the screen while the picker, camera or
        // cropper is in front.
        RelativeLayout tempContainer = new RelativeLayout(this);
        ViewGroup.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView cameraIcon = new TextView(this);
        cameraIcon.setText(R.string.fp_tools__take_picture_upload);
        cameraIcon.setTextSize(10);
        cameraIcon.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempContainer.addView(cameraIcon, params);
        setContentView(tempContainer, containerParams);
        // registerForActivityResult must run during creation, before the activity is started, and
        // again after recreation so a pending result can still be delivered.
        registerActivityResult();
        // A recreated activity gets the result of the picker or camera it had already opened.
        if (savedInstanceState == null) startSelector();
    }

    /**
     * Also re-entered from the permission result once every permission is granted; an unknown
     * source type leaves the activity open.
     */
    private void startSelector() {
        switch (mImageFromType) {
            case PICK_IMAGE:
                pickImage();
                break;
            case TAKE_PICTURE:
                takePicture();
                break;
        }
    }

    /**
     * Without CAMERA permission, checkPermission shows the rationale dialog and returns false;
     * capture then restarts from the permission result via startSelector.
     */
    private void takePicture() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            Uri uri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
            // The launch waits for the next onResume, and the observer removes itself first so it
            // fires only once.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onResume(owner);
                    getLifecycle().removeObserver(this);
                    try {
                        takePicture.launch(uri);
                    } catch (Exception e) {
                        callback(-1, "takePicture onResume is error :" + e.getMessage(), null);
                    }
                }
            });
        }
    }

    /**
     * Same one-shot onResume deferral as takePicture; no permission is checked because
     * OpenDocument returns a URI this activity may already read.
     */
    private void pickImage() {
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                selectPictureLauncher.launch(new String[]{"image/*"});
            }
        });
    }

    /**
     * If the launcher is null this only logs, and the activity stays open without notifying
     * anyone.
     */
    private void cropImage(Uri uri) {
        if (cropImageLauncher != null) {
            try {
                cropImageLauncher.launch(uri);
            } catch (Exception e) {
                callback(-1, "cropImage is error :" + e.getMessage(), null);
            }
        } else {
            FunLog.w("cropImageLauncher is null");
        }
    }

    /**
     * Finishes first, then notifies each callback from a copy of the values, so a callback may
     * register or unregister while being called. A non-null file means success whatever err is;
     * otherwise onFail gets -1 for failures, -2 for cancel or -3 for denied permission. With no
     * callbacks registered the result is dropped.
     */
    private void callback(int err, String msg, File file) {
        finish();
        if (!CALLBACKS.isEmpty()) {
            ArrayList<Callback<File>> tempCallbacks = new ArrayList<>(CALLBACKS.values());
            for (Callback<File> callback : tempCallbacks) {
                if (file != null) {
                    callback.onSuccess(file);
                } else {
                    callback.onFail(err, msg);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (requestPermissionLauncher != null) {
            requestPermissionLauncher.unregister();
        }
        if (selectPictureLauncher != null) {
            selectPictureLauncher.unregister();
        }
        if (takePicture != null) {
            takePicture.unregister();
        }
        if (cropImageLauncher != null) {
            cropImageLauncher.unregister();
        }
        super.onDestroy();
        FunLog.i("=tool=  PictureSelector  onDestroy" + hashCode());
        // All callbacks are dropped when the activity finishes, so callers must register again
        // before each new selection. A recreated activity still answers them.
        if (isFinishing()) CALLBACKS.clear();
    }

    /**
     * Guarded so launchers are created once per instance. All four read cropImage and the output
     * size fields when their results arrive, not when they are registered.
     */
    private void registerActivityResult() {
        if (selectPictureLauncher != null) {
            return;
        }
        // A null URI means the user closed the picker without choosing.
        selectPictureLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri == null) {
                callback(-2, "user cancel", null);
                FunLog.i("=tool=  PictureSelector selectPicture isEmpty" + hashCode());
                return;
            }
            FunLog.i("=tool=  PictureSelector selectPicture" + uri);
            // The copy runs through ThreadUtil.exec; every outcome is posted back with
            // ThreadUtil.runOnUi because callback finishes the activity.
            ThreadUtil.exec(() -> {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    OutputStream outputStream = new FileOutputStream(cropImage);
                    boolean isCopySuccess = FPIOUtil.copyStreamToFile(inputStream, outputStream);
                    // Success needs the copy to report true and a non-empty file. With output
                    // 0x128 the file is returned uncropped; with 128x128 it goes to the cropper
                    // through a FileProvider URI.
                    if (isCopySuccess && cropImage.exists() && cropImage.length() > 0) {
                        if (mOutputWidth == 0 || mOutputHeight == 0) {
                            ThreadUtil.runOnUi(() -> {
                                callback(0, "success", cropImage);
                            });
                        } else {
                            ThreadUtil.runOnUi(() -> {
                                Uri imageUri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
                                cropImage(imageUri);
                            });
                        }
                    } else {
                        ThreadUtil.runOnUi(() -> {
                            callback(-1, "copy file failed", null);
                        });
                    }
                } catch (Exception e) {
                    // If opening or copying throws, the selection fails; the picked document is
                    // never handed to the cropper.
                    ThreadUtil.runOnUi(() -> {
                        callback(-1, "copy file failed :" + e.getMessage(), null);
                    });
                }

            });
        });
        // A null or empty result is ignored and the activity waits. Any entry not mapped to TRUE
        // counts as denied; with none denied the selection restarts, and the camera then passes
        // the permission check.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (result == null || result.isEmpty()) return;
            List<String> deniedList = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if (!Boolean.TRUE.equals(entry.getValue())) {
                    deniedList.add(entry.getKey());
                }
            }

            if (deniedList.isEmpty()) {
                startSelector();
            } else {
                Toast.makeText(this, getText(R.string.fp_tools__take_picture_permission_failed), Toast.LENGTH_LONG).show();
                callback(-3, "user denied permission ", null);
            }
        });

        takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
            FunLog.i("=tool=  PictureSelector  takePicture:" + result);
            // With nobody to notify the capture result is ignored and the activity is not finished
            // here.
            if (CALLBACKS.isEmpty()) {
                return;
            }
            // TakePicture reports TRUE when the camera saved its image into cropImage.
            if (Boolean.TRUE.equals(result)) {
                if (mOutputWidth == 0 || mOutputHeight == 0) {
                    callback(0, "success", cropImage);
                } else {
                    Uri imageUri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
                    cropImage(imageUri);
                }
            } else {
                callback(-2, "user cancel", null);
            }
        });

        cropImageLauncher = registerForActivityResult(new ActivityResultContract<Uri, File>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Uri input) {
                // Uses the implicit crop action with its crop extras; aspect and output both use
                // the requested size, so 200x100 asks for a 2:1 crop scaled to 200 by 100 pixels.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(input, "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", mOutputWidth);
                intent.putExtra("aspectY", mOutputHeight);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", mOutputWidth);
                intent.putExtra("outputY", mOutputHeight);
                // The output URI is the input URI, so the cropper overwrites cropImage in place;
                // both flags let it read and write that FileProvider URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            public File parseResult(int resultCode, @Nullable Intent intent) {
                // On RESULT_OK the existing cropImage is returned; otherwise the bitmap in the
                // data extra is saved into it. The catch covers a null intent or missing extras.
                if (resultCode == RESULT_OK) {
                    if (cropImage.exists()) {
                        return cropImage;
                    }
                    try {
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                        if (bitmap != null && saveBitmapToFile(bitmap, cropImage)) {
                            return cropImage;
                        }
                    } catch (Exception e) {
                        callback(-1, "get bitmap failed", null);
                        FunLog.w("[PictureActivity|onActivityResult]==> get bitmap failed", e);
                        return null;
                    }
                }
                // Reached for a non-OK result and for an OK result with no usable bitmap; both are
                // reported as a cancel.
                callback(-2, "user cancel", null);
                return null;
            }
        }, result -> {

            // parseResult has already reported every failure itself, so a null result needs
            // nothing more here.
            if (result == null) return;
            callback(0, null, result);
        });
    }

    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 100; any exception is
     * logged and returns false.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File outputFile) {
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            FPIOUtil.close(out);
            return true;
        } catch (Exception e) {
            FunLog.w("[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + outputFile, e);
            return false;
        }
    }

    /**
     * Returns true only when every permission is granted. At the first missing one it shows a
     * non-cancelable rationale dialog whose OK requests the whole array, and returns false; a null
     * array returns false without a dialog.
     */
    private boolean checkPermission(String... permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setMessage(R.string.fp_tools__take_picture_permission_desc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissionLauncher.launch(permissions);
                    })
                    .setCancelable(false)
                    .create().show();
                return false;
            }
        }
        return true;
    }
}
