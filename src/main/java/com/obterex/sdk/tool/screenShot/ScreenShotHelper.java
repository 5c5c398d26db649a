package com.obterex.sdk.tool.screenShot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Screenshots of the game's window: {@link #screenShot()} draws it into a PNG in the tools' cache
 * dir and hands the path to the registered listener.
 */
public final class ScreenShotHelper {

    public interface OnScreenShotListener {
        void onScreenShot(String imagePath);
    }

    private static final ScreenShotHelper INSTANCE = new ScreenShotHelper();

    private OnScreenShotListener mListener;

    private ScreenShotHelper() { }

    public static ScreenShotHelper getInstance() {
        return INSTANCE;
    }

    /** Replaces the listener registered before. */
    public void registerScreenShotListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    /** On the main thread; nothing is handed on when there is no game window or the PNG fails. */
    public void screenShot() {
        ThreadUtil.runOnUi(() -> {
            Activity activity = FunSdk.getActivity();
            if (activity == null) {
                FunLog.w("[ScreenShotHelper|screenShot] no game activity");
                return;
            }
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(FPPictureSelector.getCacheDir(activity), System.currentTimeMillis() + "_screenshot.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                FunLog.w("[ScreenShotHelper|screenShot] failed", e);
                return;
            } finally {
                bitmap.recycle();
            }
            OnScreenShotListener listener = mListener;
            if (listener != null) listener.onScreenShot(file.getAbsolutePath());
        });
    }

    /**
     * The game's activity results; the window is drawn directly, so no capture permission result
     * is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
