/*
 * Base for the SDK's dialog fragments: a subclass names a layout through getLayoutId and binds its
 * views in initView, which onCreateView calls after styling the dialog window. onStart then sizes
 * the window from the shorter screen side, using ratios that SDKParams may override. show and
 * dismiss switch to their state-loss-tolerant forms once the FragmentManager has saved its state.
 * onInflateFinishReport registers a layout listener that sends LogReporter events once the dialog
 * is laid out while visible. mContext is set in onAttach and read by the later callbacks, so those
 * depend on attach having run first.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * <p>
 * 描述：弹窗父类
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Host activity captured in onAttach; onCreateView, onStart and the subclasses use it for
     * resource lookup, toasts and display metrics.
     */
    public Activity mContext;
    //设置对话框的宽度占比
    public float panelWidthRatio = 0.82f;
    //设置对话框的高度占比
    public float panelHeightRatio = 0.88f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BeDialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The window stays null when there is no dialog, and all window styling below is then
        // skipped.
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (getDialog() != null && window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setWindowAnimations(RUtils.addRInfo(mContext, "style", "buer_sec_dialog_animations"));
            }
            // A transparent window background means only the inflated layout draws, not a default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the window may extend past the system bar limits and, with
                // SHORT_EDGES, into the display cutout area.
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
        }

        if (getDialog() != null) {
            // The title feature must be dropped before the dialog gets its content view, which
            // DialogFragment sets after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The layout name from the subclass is resolved to an id at runtime through RUtils;
        // initView runs on the root before it is returned, so subclasses can bind views using
        // fields set before show.
        View rootView = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, turning off showsDialog makes the base onActivityCreated skip putting
        // the view into one; any exception it still throws is printed and swallowed.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SDKParams params = BeSdk.getInstance().getSDKParams();
        // Ratios from SDKParams replace the current values, but a value of 0.0 keeps the existing
        // ratio.
        if (params != null) {
            float width = params.getFloat("BUER_PANEL_WIDTH_RATIO");
            panelWidthRatio = (width == 0.0f) ? panelWidthRatio : width;
            float height = params.getFloat("BUER_PANEL_HEIGHT_RATIO");
            panelHeightRatio = (height == 0.0f) ? panelHeightRatio : height;
        }

        //横屏按屏幕高度、竖屏按屏幕宽度计算弹窗尺寸
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both sides are scaled from the shorter screen side, so the size doesn't change with
            // orientation: with 0.82 and 0.88, a 1080x1920 portrait screen gives 885x950
            // (fractions truncated), and 1920x1080 landscape gives the same 885x950.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * panelWidthRatio), (int) (dm.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * panelWidthRatio), (int) (dm.widthPixels * panelHeightRatio));
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // After state is saved, the normal show commit would throw IllegalStateException, so the
        // fragment is added with commitAllowingStateLoss instead.
        if (isStateSaved(manager)) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // Same state check for closing; a null manager counts as saved, so
        // dismissAllowingStateLoss is used.
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * 判断当前fragment是否已经存储
     *
     * @param fragmentManager fragmentManager
     * @return 是否已经存储
     */
    private boolean isStateSaved(FragmentManager fragmentManager) {
        // Starts as true, so a null manager or a failed reflection read counts as saved and
        // callers take the state-loss-tolerant path.
        boolean fragmentState = true;
        if (null != fragmentManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                fragmentState = fragmentManager.isStateSaved();
            } else {
                // Below O, isStateSaved isn't available, so the manager's private mStateSaved
                // field is read by reflection.
                try {
                    Field field = fragmentManager.getClass().getDeclaredField("mStateSaved");
                    field.setAccessible(true);
                    fragmentState = field.getBoolean(fragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragmentState;
    }

    /**
     * Reports each action once the view is laid out while the dialog is visible; this overload
     * passes a null extension and uses report rather than reportNow.
     */
    protected void onInflateFinishReport(final View view, final String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutReporter(view, action));
    }

    protected void onInflateFinishReport(final View view, final JSONObject extension, final String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutReporter(view, extension, action));
    }

    protected void onInflateFinishReport(final View view,
                                         boolean reportNow, final JSONObject extension, final String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutReporter(view, reportNow, extension, action));
    }

    /**
     * 布局加载完毕后上报日志
     */
    private class GlobalLayoutReporter implements ViewTreeObserver.OnGlobalLayoutListener {
        String[] actions;
        View view;
        /**
         * 是否立即上报
         */
        boolean reportNow = false;
        JSONObject extension;
        /**
         * 是否已经上报过
         */
        boolean reported;

        public GlobalLayoutReporter(View view, JSONObject extension, String... actions) {
            this.view = view;
            this.actions = actions;
            this.extension = extension;
        }

        public GlobalLayoutReporter(View view, boolean reportNow, JSONObject extension, String[] actions) {
            this.view = view;
            this.reportNow = reportNow;
            this.actions = actions;
            this.extension = extension;
        }

        public GlobalLayoutReporter(View view, String... actions) {
            this.view = view;
            this.actions = actions;
        }

        @Override
        public void onGlobalLayout() {
            // Layout passes while the fragment isn't visible are ignored and the listener stays
            // registered, so reporting waits for the first visible layout.
            if (!BaseDialogFragment.this.isVisible()) {
                return;
            }

            // From JELLY_BEAN the listener removes itself after reporting, so the actions are sent
            // once; on older versions it stays registered and the reported flag stops repeats.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Each action becomes its own LogReporter call, all sharing the same extension.
                for (String operation : actions) {
                    if (reportNow) {
                        LogReporter.getInstance().reportNow(operation, extension);
                    } else {
                        LogReporter.getInstance().report(operation, extension);
                    }
                }
                if (view != null) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                if (!reported) {
                    for (String operation : actions) {
                        if (reportNow) {
                            LogReporter.getInstance().reportNow(operation, extension);
                        } else {
                            LogReporter.getInstance().report(operation, extension);
                        }
                    }
                }
            }
            reported = true;
        }
    }

    @Keep
    public abstract void initView(View view);

    @Keep
    public abstract String getLayoutId();

}
