package com.obterex.sdk.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;

import java.io.File;

/**
 * Picks a picture from the documents or takes one with the camera (PictureActivity), cropped to
 * width x height when both are above 0; the callback gets the file's path.
 */
public final class FPPictureSelector {

    private static final String CALLBACK_KEY = "FPPictureSelector";

    private FPPictureSelector() { }

    /** The library's temporary pictures (shared through FPFileProvider). */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "fp_tools");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static void camera(Activity activity, int width, int height, Callback<String> callback) {
        start(activity, PictureActivity.TAKE_PICTURE, width, height, callback);
    }

    public static void selectPicture(Activity activity, int width, int height, Callback<String> callback) {
        start(activity, PictureActivity.PICK_IMAGE, width, height, callback);
    }

    // a new selection replaces the callback of one still open
    private static void start(Activity activity, int type, int width, int height, Callback<String> callback) {
        PictureActivity.registerSelectCallback(CALLBACK_KEY, new Callback<File>() {
            @Override
            public void onSuccess(File file) {
                callback.onSuccess(file.getAbsolutePath());
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
        activity.startActivity(new Intent(activity, PictureActivity.class)
                .putExtra(PictureActivity.IMAGE_FROM_TYPE, type)
                .putExtra(PictureActivity.OUTPUT_WIDTH, width)
                .putExtra(PictureActivity.OUTPUT_HEIGHT, height));
    }
}
