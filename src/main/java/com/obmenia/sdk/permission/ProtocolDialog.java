/*
 * Shows a non-cancelable dialog that loads the guideline URL into a WebView and offers refuse and
 * agree buttons. Loading starts one second after initView, and once the page reports full progress
 * the content layout shows and the progress bar goes away. Refusing finishes the activity and
 * exits the process. Agreeing runs the caller's listener, or just dismisses the dialog when none
 * is set. onStart sizes the window from the screen metrics every time the dialog starts.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {

    public static ProtocolDialog getInstance() {
        return new ProtocolDialog();
    }

    private String guideline;
    /**
     * There is no setter for a left listener; the left button's behaviour is fixed in initView.
     */
    private View.OnClickListener rightClickListener;

    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    public ProtocolDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ProtocolDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }
    public ProtocolDialog setLeftBtnVisibility(int leftBtnVisibility) {
        this.leftBtnVisibility = leftBtnVisibility;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            // In landscape both sizes come from the screen height, so a 2400x1080 screen gives a
            // width of 1080 times panelWidthRatio. In portrait the height is fixed at 0.618 of the
            // screen height, for example (int)(2400*0.618) = 1483 px.
            if(dm.widthPixels > dm.heightPixels){
                getDialog().getWindow().setLayout((int) (dm.heightPixels*panelWidthRatio), (int)(dm.heightPixels*panelHeightRatio));
            }else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels*panelWidthRatio), (int)(dm.heightPixels*0.618));
            }
        }
    }

    private View contentLayout;
    private View progressBar;

    @Override
    public void initView(View view) {
        setCancelable(false);
        contentLayout = view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_ll_protocol"));
        progressBar = view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_pb_wv"));

        webView = (WebView) view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_wb_dialog_content"));

        /*支持javascript*/
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links clicked in the page load inside this WebView instead of leaving for
                // another app, and returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // LOAD_NO_CACHE fetches the page from the network every time, so each opening shows the
        // current page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // guideline is read only when this task runs one second later, so a setGuideline call made
        // before then still takes effect.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(guideline);
            }
        }, 1000);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The content layout becomes visible and the progress bar goes away only at 100;
                // if the page never finishes loading, neither changes.
                if (newProgress == 100)
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });



        leftButton = (TextView) view.findViewById(RUtils.addRInfo(getActivity(),"id","buer_tv_dialog_left"));
        leftButton.setVisibility(leftBtnVisibility);
        leftButton.setText(leftBtnText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity and then ends the whole process with status 0, so
                // nothing waiting on the agree path ever runs.
                getActivity().finish();
                System.exit(0);
            }
        });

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
    }

    private String leftBtnText = "拒绝";
    private String rightBtnText = "同意";
    /**
     * 0 equals View.VISIBLE, so the refuse button shows by default.
     */
    private int leftBtnVisibility;
    private WebView webView;
    private TextView leftButton;
    private TextView rightButton;

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).isVisible()) {
            return;
        }
        super.show(manager, tag);
    }
}
