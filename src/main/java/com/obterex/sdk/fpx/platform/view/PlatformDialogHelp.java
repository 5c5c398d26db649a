/*
 * Static helpers that build transparent dialogs from layout, style and id resources looked up by
 * name through ResourcesUtils, with each window sized by setDialogLp to wrap its content. The
 * single-button dialog's confirm button runs the caller's listener, dismisses the dialog and then
 * exits the app through exitApp; its cancel button only dismisses. The pay-tips dialog shows the
 * given text with one dismiss button. The dialogs are returned unshown, so the caller must call
 * show.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ResourcesUtils;

import java.util.List;

public class PlatformDialogHelp {
    /**
     * onClickListener is called without a null check when the player confirms. The order is:
     * listener, then dismiss, then exitApp. The listener therefore runs before the process is
     * ended.
     */
    public static Dialog getDialogSingleButton(Context context, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "fpx__dialog_singlebutton"), null);
        Dialog dialog = new Dialog(context, ResourcesUtils.getStyle(context, "FPX_Dialog_Transparent"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        setDialogLp(dialog);
        TextView sure = view.findViewById(ResourcesUtils.getId(context, "fpx_btn_ok"));
        TextView cancel = view.findViewById(ResourcesUtils.getId(context, "fpx_btn_cancel"));
        cancel.setOnClickListener(v -> dialog.dismiss());
        sure.setOnClickListener(v -> {
            onClickListener.onClick(v);
            dialog.dismiss();
            exitApp(context);
        });
        return dialog;
    }

    public static Dialog getDialogPayTips(Context context,String desc) {
        View view = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "fpx__dialog_pay_tips"), null);
        Dialog dialog = new Dialog(context, ResourcesUtils.getStyle(context, "FPX_Dialog_Transparent"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        setDialogLp(dialog);
        TextView content = view.findViewById(ResourcesUtils.getId(context, "fpx__pay_content"));
        // The only button in the pay-tips layout is found by the "fpx_btn_cancel" id, and it
        // simply dismisses the dialog.
        TextView sure = view.findViewById(ResourcesUtils.getId(context, "fpx_btn_cancel"));
        content.setText(desc);
        sure.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }


    /**
     * Does nothing for a null context. Otherwise it sends a home intent through FunSdk's activity
     * rather than the given context, finishes and removes every task of the app, kills its own
     * process and calls System.exit. Any throwable is logged and swallowed, so if an early step
     * fails, the later steps are skipped.
     */
    public static void exitApp(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FunSdk.getActivity().startActivity(intent);
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                for (ActivityManager.AppTask task:tasks) {
                    task.finishAndRemoveTask();
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            } catch (Throwable throwable) {
                FunLog.e("exitApp", throwable);
            }
        }
    }

    /**
     * Removes the decor view's default padding and makes the window wrap its content. It does
     * nothing when the dialog has no window.
     */
    private static void setDialogLp(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }
}
