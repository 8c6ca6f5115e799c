/*
 * Reusable two-button message dialog configured by chained setters before it is shown. initView
 * reads the stored title, content, button texts and listeners once, so setter calls after the view
 * exists have no effect on it. A button without a listener closes the dialog. onStart replaces the
 * base sizing with fixed ratios, and show skips a second display under the same tag while visible.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

public class CommonDialog extends BaseDialogFragment {
    private TextView titleView;
    private String title;
    private String content;
    private TextView contentView;
    private TextView leftView;
    private TextView rightView;
    /**
     * When true, the right button is hidden and only the left one remains.
     */
    private boolean showOneBtn = false;
    private String leftText = "取消";
    private String rightText = "确定";
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    private View.OnClickListener titleClickListener;

    @Override
    public void onStart() {
        // super.onStart sizes the window first and the setLayout below overrides it: landscape
        // 1920x1080 gives 702x486, portrait 1080x1920 gives 864x648.
        super.onStart();
        //让弹窗的尺寸适配屏幕
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {

            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.65), (int) (dm.heightPixels * 0.45));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.6));
            }
        }
    }

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static CommonDialog getInstance(){
        return new CommonDialog();
    }

    public CommonDialog setDiaCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn){
        this.showOneBtn = showOneBtn;
        return this;
    }

    public CommonDialog setTitle(String title){
        this.title = title;
        return this;
    }
    public CommonDialog setContent(String content){
        this.content = content;
        return this;
    }

    public CommonDialog setLeftClickListener(View.OnClickListener leftClickListener){
        this.leftListener = leftClickListener;
        return this;
    }

    public CommonDialog setLeftText(String text){
        this.leftText = text;
        return this;
    }

    public CommonDialog setRightText(String text){
        this.rightText = text;
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener){
        this.rightListener = rightClickListener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_commom";
    }

    public CommonDialog setTitleClickListener(View.OnClickListener titleClickListener){

        this.titleClickListener = titleClickListener;
        return this;

    }
    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_dialog_title"));
        // A null or empty title keeps the layout's own title text.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if (titleClickListener != null) {
            titleView.setOnClickListener(titleClickListener);
        }
        contentView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_dialog_content"));
        contentView.setText(content);
        leftView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_dialog_lift"));
        leftView.setText(leftText);
        if (leftListener != null){
            leftView.setOnClickListener(leftListener);
        } else {
            // The default left action calls dismissAllowingStateLoss directly, while the default
            // right action goes through BaseDialogFragment.dismiss, which picks the form by saved
            // state.
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismissAllowingStateLoss();
                }
            });
        }
        rightView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_dialog_right"));
        rightView.setText(rightText);
        if (rightListener != null){
            rightView.setOnClickListener(rightListener);
        } else {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                }
            });
        }

        // Hidden after listeners are attached, so a right listener set here stays attached but
        // can't be clicked.
        if (showOneBtn){
            rightView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returns early when this instance is visible and the manager already holds a fragment
        // under the tag; otherwise BaseDialogFragment.show applies its saved-state check.
        if (isVisible() && manager.findFragmentByTag(tag) != null)
            return;
        super.show(manager, tag);
    }
}
