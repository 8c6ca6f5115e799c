/*
 * An update prompt that reads its text, download URL, update type and download type from its
 * arguments and starts one of two update paths when confirmed. Download type "1" opens the URL in
 * a browser and adds TwDownloadTipsDialog. Any other download type starts DownLoadService with the
 * URL and, for update types "2" and "3", also adds DownLoadDialog to show progress. Update type
 * "3" hides the close button and keeps the prompt open after the browser path.
 */
package com.obmenia.sdk.versionupdates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.RUtils;

public class VersionUpdateDialog extends BaseDialogFragment {
    public static final String KEY_UPDATE_TIP = "UpdateTip";
    public static final String KEY_DOWNLOAD_PATH = "downloadPath";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_UPDATE_TYPE = "UpdateType";
    private TextView btn_confirm, tv_version_upgrade;
    private ImageView iv_close;
    public static String KEY_DOWNLOAD_TYPE = "downloadType";

    @Override
    public String getLayoutId() {
        return "buer_view_versionundate";
    }

    @Override
    public void initView(View root) {
        setCancelable(false);//设置点击外部不消失
        tv_version_upgrade = root.findViewById(RUtils.addRInfo("id", "buer_tv_version_upgrade"));
        tv_version_upgrade.setText(getArguments().getString(KEY_UPDATE_TIP));
        btn_confirm = root.findViewById(RUtils.addRInfo("id", "buer_tv_confirm"));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing type string throws inside this try and is caught, so in that case
                    // the dialog is not dismissed.
                    if (getArguments().getString(KEY_DOWNLOAD_TYPE).equals("1")) {
                        openDownloadPage();
                        if (!getArguments().getString(KEY_UPDATE_TYPE).equals("3")) {
                            //如果不是强升就消除掉dialog
                            dismissAllowingStateLoss();
                        }
                    } else {
                        startDownloadService();
                        // The download path always dismisses the prompt, even for type "3"; for
                        // types "2" and "3", DownLoadDialog, which cannot be cancelled either,
                        // takes its place.
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_close = root.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Unlike the click handler, this check is outside any try, so arguments without
        // KEY_UPDATE_TYPE make initView throw.
        if (getArguments().getString(KEY_UPDATE_TYPE).equals("3")) {
            iv_close.setVisibility(View.GONE);
        }
    }

    public void openDownloadPage() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(getArguments().getString(KEY_DOWNLOAD_PATH));
            intent.setData(content_url);
            // Opening the URL comes before the tips dialog, so an exception from startActivity
            // skips the tips dialog as well.
            getActivity().startActivity(intent);
            TwDownloadTipsDialog twTipsDialog = new TwDownloadTipsDialog();
            if (!twTipsDialog.isAdded() && !twTipsDialog.isVisible() && !twTipsDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(twTipsDialog, "tipsDialog").commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDownloadService() {
        String type = getArguments().getString(KEY_UPDATE_TYPE);
        // Only types "2" and "3" show progress; any other type, including null, downloads with no
        // visible dialog.
        if (type != null && (type.equals("2") || type.equals("3"))) {
            DownLoadDialog downLoadDialog = new DownLoadDialog();
            downLoadDialog.setHintText(getArguments().getString(KEY_UPDATE_TIP));
            if (!downLoadDialog.isAdded() && !downLoadDialog.isVisible() && !downLoadDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(downLoadDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.putExtra(DownloadTaskManager.EXTRA_TASK_ID, getArguments().getString(KEY_DOWNLOAD_PATH));
        // a silent update ("1") is never installed by itself; its dialog, shown once the file is there, installs it
        intent.putExtra(DownloadTaskManager.EXTRA_TASK_TYPE, "1".equals(type) ? "2" : type);
        mContext.startService(intent);
    }
}
