/*
 * A dialog the user cannot cancel that shows APK download progress received over EventBus. Once
 * the download is done, it offers a button that asks DownloadTaskManager to install the file. It
 * subscribes in initView and unsubscribes in onDestroy, so events arrive only while its view
 * exists. installApk itself posts a 100% DownloadProgress, which switches this dialog to its
 * finished state.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;
import com.obmenia.sdk.widget.LoadingProgress;
import de.greenrobot.event.EventBus;

public class DownLoadDialog extends BaseDialogFragment implements View.OnClickListener {
    private LoadingProgress progressBar;
    private TextView btn_confirm, tv_hint, tvPercent, tv_size;
    /**
     * Must be set through setHintText before the dialog's view is created; initView copies it into
     * the hint view once.
     */
    private String hintText;
    private LinearLayout llProgress;

    @Override
    public String getLayoutId() {
        return "buer_dialog_download";
    }

    @Override
    public void initView(View root) {
        EventBus.getDefault().register(this);
        llProgress = root.findViewById(RUtils.addRInfo("id", "buer_ll_progress"));
        progressBar = root.findViewById(RUtils.addRInfo("id", "buer_progress"));
        btn_confirm = root.findViewById(RUtils.addRInfo("id", "buer_tv_confirm"));
        tv_hint = root.findViewById(RUtils.addRInfo("id", "buer_tv_hint"));
        tvPercent = root.findViewById(RUtils.addRInfo("id", "buer_tv_percent"));
        tv_size = root.findViewById(RUtils.addRInfo("id", "buer_zise"));
        tv_hint.setText(hintText);
        btn_confirm.setOnClickListener(this);
        setCancelable(false);
    }

    /**
     * progressBar is null until initView runs, so updates that arrive earlier are dropped.
     */
    public void onEventMainThread(DownloadProgress update) {
        if (progressBar != null) {
            if (update != null) {
                progressBar.setProgress(update.getProgress());
                tvPercent.setText(update.getProgress() + "%");
                // Multiplying by 100 before dividing and dividing by 100 after keeps up to two
                // decimal places. For example, 5,767,168 bytes gives 550, then 5.5.
                float downloadedMB = update.getDownloadedBytes() * 100 / 1024 / 1024;
                downloadedMB = downloadedMB / 100;
                // The total is truncated to whole megabytes, so the downloaded figure is capped at
                // it: 10.5M of a 10.7 MB file shows as 10.0M/10M.
                int totalMB = (int) (update.getTotalBytes() / 1024 / 1024);
                if (downloadedMB > totalMB) {
                    downloadedMB = totalMB;
                }
                String sizeText = downloadedMB + "M" + "/" + totalMB + "M";
                tv_size.setText(sizeText);
                // Either signal is enough, so the 100% event posted by installApk also reveals the
                // confirm button.
                if (update.getStatus() == DownloadManager.STATUS_SUCCESSFUL || update.getProgress() == 100) {
                    progressBar.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setHintText(String text) {
        this.hintText = text;
    }

    @Override
    public void onClick(View view) {
        if (view == btn_confirm) {
            DownloadTaskManager.getInstance().installApk();
        }
    }
}
