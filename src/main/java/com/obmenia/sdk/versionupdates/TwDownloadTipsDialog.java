/*
 * A tips dialog whose single confirm button only dismisses it. State loss is allowed so it can
 * close even after the activity has saved its state.
 */
package com.obmenia.sdk.versionupdates;

import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class TwDownloadTipsDialog extends BaseDialogFragment {
    private TextView btn_confirm;
    @Override
    public String getLayoutId() {
        return "buer_dialog_download_tips";
    }

    @Override
    public void initView(View root) {
        btn_confirm = root.findViewById(RUtils.addRInfo("id", "buer_tv_confirm"));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
