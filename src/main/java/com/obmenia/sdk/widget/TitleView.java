/*
 * Title bar that inflates the buer_slide_menu_banner layout into itself and keeps its centre title
 * and its left and right image buttons. Constructors given an AttributeSet then read the title,
 * text size, text colour and two show flags, using attribute ids looked up by name at run time.
 * The one-argument constructor skips that step, so the buttons keep the layout's own visibility.
 * Click handling is attached afterwards through setDismiss or the two callback setters.
 */
package com.obmenia.sdk.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

public class TitleView  extends RelativeLayout {


    private FrameLayout doingLayout;
    private ImageView start;
    private ImageView icon;
    private ImageView tip;
    private TextView title_tv;
    private ImageView leftBack_iv;
    private ImageView rightClose_iv;

    //左侧返回按钮点击回调
    public interface LeftBackCallback {
        public void onBackClick();
    }
    //右侧按钮关闭点击回调
    public interface RightCloseCallback {
        public void onCloseClick();
    }

    public TitleView(Context context) {
        super(context);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context, attrs);
    }

    /**
     * An empty string leaves the current title as it is.
     */
    public void setText(String txt){
        if (txt.isEmpty()){
            return;
        }
        title_tv.setText(txt);
    }

    private void initAttrs(Context context,AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{
                        RUtils.addRInfo(context,"attr","banner_title"),
                        RUtils.addRInfo(context,"attr","banner_text_size"),
                        RUtils.addRInfo(context,"attr","banner_text_color"),
                        RUtils.addRInfo(context,"attr","banner_show_left_btn"),
                        RUtils.addRInfo(context,"attr","banner_show_right_btn")}
        );

        // Indices 0 to 4 follow the order of the attribute array above.
        String title = typedArray.getString(0);
        // The default is 12 sp converted to pixels; it is applied with COMPLEX_UNIT_PX below so it
        // is not scaled a second time.
        float text_size = typedArray.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        int text_color = typedArray.getColor(2, Color.BLACK);
        boolean show_left_btn = typedArray.getBoolean(3, false);
        boolean show_right_btn = typedArray.getBoolean(4, false);


        // Size and colour are applied only together with a non-empty title.
        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
            title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            title_tv.setTextColor(text_color);
        }
        // Each button is hidden unless its attribute is true; INVISIBLE keeps the space it takes
        // in the layout.
        if (!show_left_btn) {
            leftBack_iv.setVisibility(View.INVISIBLE);
        }
        if (!show_right_btn) {
            rightClose_iv.setVisibility(View.INVISIBLE);
        }
        // After recycle, no further values may be read from the array.
        typedArray.recycle();
    }

    private void initView(Context context) {
        //将布局引入
        View mView = LayoutInflater.from(context).inflate(RUtils.addRInfo(context,"layout","buer_slide_menu_banner"), this);
        title_tv = (TextView) mView.findViewById(RUtils.addRInfo(context,"id","buer_banner_title_center_tv"));
        leftBack_iv = (ImageView) mView.findViewById(RUtils.addRInfo(context,"id","buer_banner_title_left_iv"));
        rightClose_iv = (ImageView) mView.findViewById(RUtils.addRInfo(context,"id","buer_banner_title_right_iv"));

    }

    /**
     * Sets the same left-button listener as setLeftBackCallback, so whichever of the two is called
     * last decides what a back click does.
     */
    public void setDismiss(DialogFragment dialog) {
           this.leftBack_iv.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                   dialog.dismiss();
               }
           });
    }

    public void setLeftBackCallback(LeftBackCallback leftBackCallback){
        this.leftBack_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                leftBackCallback.onBackClick();
            }
        });
    }

    public void setRightCloseCallback(RightCloseCallback rightCloseCallback){
        this.rightClose_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rightCloseCallback.onCloseClick();
            }
        });
    }

}
