/*
 * Shows a non-cancelable two-button dialog whose layout is looked up by name. Callers set the
 * button texts, the left button's visibility and the click handlers through chained setters before
 * showing it. initView reads those values once, so setters called after the view exists do not
 * change it. A button without a handler just dismisses the dialog, and show does nothing when a
 * fragment with the same tag is already visible.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class MiUIGuidelineDialog extends BaseDialogFragment {

    public static MiUIGuidelineDialog getInstance() {
        return new MiUIGuidelineDialog();
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_miui_guideline";
    }

    @Override
    public void initView(View view) {
        // Back presses and outside taps do not close it, so the user must pick a button.
        setCancelable(false);

        // The id is resolved by name at runtime through RUtils rather than from a generated R
        // constant.
        leftButton = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_tv_dialog_left"));
        leftButton.setVisibility(leftBtnVisibility);
        leftButton.setText(leftBtnText);

        rightButton = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_tv_dialog_right"));
        rightButton.setText(rightBtnText);
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (leftClickListener != null) {
            leftButton.setOnClickListener(leftClickListener);
        } else {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private String leftBtnText = "已设置";
    private String rightBtnText = "前往设置";
    /**
     * Defaults to 0, which equals View.VISIBLE, so the left button shows unless a caller hides it.
     */
    private int leftBtnVisibility;
    private TextView leftButton;
    private TextView rightButton;

    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }
    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }
    public MiUIGuidelineDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }
    public MiUIGuidelineDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }
    public MiUIGuidelineDialog setLeftBtnVisibility(int leftBtnVisibility) {
        this.leftBtnVisibility = leftBtnVisibility;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Keeps a second copy from stacking on top when show is called again with the same tag
        // while the first is on screen; a fragment with that tag that is not visible does not
        // block it.
        if (manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).isVisible()) {
            return;
        }
        super.show(manager, tag);
    }


}
