/*
 * Builds loading dialogs from the buer_dialog_loading layout with a message and an optional
 * back-key cancel. showDialogForLoading and cancelDialogForLoading share one static dialog, so at
 * most one tracked dialog exists at a time. showDialogForLoading2 returns an untracked dialog that
 * its caller must dismiss.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BeDialog;
import com.obmenia.sdk.utils.RUtils;

public class LoadingDialog {
    /**
     * The one tracked dialog; it is null before the first show and after a cancel.
     */
    private static BeDialog loadingDialog;

    @Deprecated
    public static Dialog showDialogForLoading(Activity activity, String text, boolean cancelable) {
        // A null or finishing Activity gets null instead of a dialog, so callers must check the
        // result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(
                RUtils.addRInfo(activity, "layout", "buer_dialog_loading"), null);
        TextView msgTv = (TextView) view.findViewById(RUtils.addRInfo(activity, "id", "tv_loadview_msg"));
        msgTv.setText(text);
        // A visible earlier dialog is cancelled first; one that exists but is not showing is
        // simply replaced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            cancelDialogForLoading();
        }

        loadingDialog = new BeDialog(activity,
                RUtils.addRInfo(activity, "style", "buer_CustomDialog"));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Ties the dialog to this Activity; cancelDialogForLoading reads that owner back through
        // getOwner.
        loadingDialog.attach(activity);
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (loadingDialog != null && loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setWindowAnimations(
                    RUtils.addRInfo(activity, "style", "buer_sec_dialog_animations"));// 添加动画
        }
        // An exception from show is ignored and the dialog is still returned.
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
        return loadingDialog;
    }

    @Deprecated
    public static void cancelDialogForLoading() {
        if (loadingDialog != null) {
            // When the owner is a finishing Activity the dialog is only released, not cancelled.
            // Both paths clear the owner and the static reference.
            if (loadingDialog.getOwner() instanceof Activity && ((Activity) (loadingDialog.getOwner())).isFinishing()) {
                loadingDialog.setOwner(null);
                loadingDialog = null;
            } else {
                loadingDialog.setOwner(null);
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }


    public static Dialog showDialogForLoading2(Activity activity, String text, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(
                RUtils.addRInfo(activity, "layout", "buer_dialog_loading"), null);
        TextView msgTv = (TextView) view.findViewById(RUtils.addRInfo(activity, "id", "tv_loadview_msg"));
        msgTv.setText(text);

        // This dialog is neither attached nor stored, so cancelDialogForLoading cannot reach it.
        BeDialog dialog = new BeDialog(activity,
                RUtils.addRInfo(activity, "style", "buer_CustomDialog"));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(
                    RUtils.addRInfo(activity, "style", "buer_sec_dialog_animations"));// 添加动画
        }
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }
        return dialog;
    }
}
