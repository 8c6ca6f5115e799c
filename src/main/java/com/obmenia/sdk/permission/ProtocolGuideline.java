/*
 * Holds back a caller's Runnable until the user gives consent in dialogs. show displays the
 * protocol dialog whenever the SDK params hold a non-empty BUER_PROTOCOL_GUIDELINE URL, and runs
 * the Runnable only after the user agrees. showOnlyBySdk first passes through the MIUI network
 * guideline step, then shows the protocol dialog only until agreement has been stored under
 * GUIDELINE. Without a guideline URL the Runnable runs at once. Agreement flags are kept through
 * SPUtils, which lets later calls skip the dialogs.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

@Keep
public class ProtocolGuideline {
    @Keep
    public static void show(@NonNull final Activity activity, @NonNull final Runnable runnable){
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if(sdkParams != null){
            String guideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            if(!TextUtils.isEmpty(guideline)){
                final ProtocolDialog dialog = ProtocolDialog.getInstance().setGuideline(guideline);
                // Agreeing stores GUIDELINE as true before running the Runnable; refusing ends the
                // process inside ProtocolDialog, so the Runnable then never runs.
                dialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SPUtils.put(activity, "GUIDELINE", true);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
                // The return makes the Runnable wait for the agree click instead of running
                // immediately below.
                dialog.show(activity.getFragmentManager(),"ProtocolGuideline");
                return;
            }
        }
        if(runnable != null){
            runnable.run();
        }
    }
    @Keep
    public static void showOnlyBySdk(final Activity activity, final Runnable runnable){
        // The protocol check runs only as the MIUI step's continuation, so on MIUI with Android 12
        // or later it waits until the user presses the MIUI dialog's left button.
        requestMiUINetworkCompatApi31(activity, true, ()->{
            // Once GUIDELINE is stored as true, the protocol dialog is skipped and the Runnable
            // runs directly.
            if(!((boolean) SPUtils.get(activity, "GUIDELINE", false))){
                SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
                if(sdkParams != null){
                    String guideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
                    if(!TextUtils.isEmpty(guideline)){
                        final ProtocolDialog dialog = ProtocolDialog.getInstance().setGuideline(guideline);
                        dialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                SPUtils.put(activity, "GUIDELINE", true);
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                        dialog.show(activity.getFragmentManager(),"ProtocolGuideline");
                        return;
                    }
                }
            }
            if(runnable != null){
                runnable.run();
            }
        });

    }

    /**
     * Shows the MIUI dialog only when the activity is non-null, the device runs API 31 or later,
     * HardWareUtils reports MIUI, and either checkSp is false or MIUI_GUIDELINE is not yet stored;
     * otherwise the Runnable runs at once. With checkSp false the dialog shows even if the user
     * confirmed it before.
     */
    public static void requestMiUINetworkCompatApi31(final Activity activity, boolean checkSp, final Runnable runnable){
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && HardWareUtils.isMIUI()
                && (!checkSp || !((boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false)))){
            final MiUIGuidelineDialog dialog = MiUIGuidelineDialog.getInstance();
            // The left button confirms: it stores MIUI_GUIDELINE and continues with the Runnable.
            // The right button opens this app's system details page and leaves the dialog open, so
            // the Runnable still waits for the left button.
            dialog.setLeftBtnVisibility(View.VISIBLE).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SPUtils.put(activity, "MIUI_GUIDELINE", true);
                    if(runnable != null){
                        runnable.run();
                    }
                }
            }).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // 202204 is the request code the activity receives in onActivityResult when
                    // the settings screen returns.
                    activity.startActivityForResult(intent, 202204);
                }
            });
            dialog.show(activity.getFragmentManager(),"MiuiGuideline");
        }else {
            if(runnable != null){
                runnable.run();
            }
        }
    }
}
