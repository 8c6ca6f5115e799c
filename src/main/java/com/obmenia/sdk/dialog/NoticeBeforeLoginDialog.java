/*
 * Shows a web page in a dialog, with the page address passed in as the fragment tag given to show.
 * initView wires the close button and a WebViewClient that decides where each link goes, then
 * initWebView configures the WebView and loads url. A link equal to url stays in this WebView. A
 * link containing ".apk", or any WebView download, goes to the system through an ACTION_VIEW
 * intent, and any other link opens in CommonWebActivity.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

public class NoticeBeforeLoginDialog extends BaseDialogFragment {
    private WebView webView;
    private ImageView closeView;
    private TextView titleView;
    /**
     * Set in show from the tag argument; initWebView loads it and the link handler compares links
     * against it.
     */
    private String url;

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice_beforelogin";
    }

    @Override
    public void initView(View view) {

        webView = view.findViewById(RUtils.addRInfo("id", "buer_webview_notice"));
        closeView = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                // Matching is by exact string equality, so the same page with a different query or
                // fragment counts as a different link and is sent to CommonWebActivity.
                if (urls.equals(url)) {
                    view.loadUrl(urls);
                }else if (urls.contains(".apk")){
                    openUri(urls);
                }else {
                    // When the fragment is detached there is no activity, so the link is dropped.
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(), CommonWebActivity.class).putExtra("url", urls));
                    }
                }
                // Returning true for every link means the WebView never follows a link by itself;
                // each branch above decides instead.
                return true;
            }
        });
        titleView = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("公告");
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //启用内置缩放装置
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); //自适应屏幕
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i("DownloadListener url : " + url);
                openUri(url);
            }
        });

        // setAllowUniversalAccessFromFileURLs and setAllowFileAccessFromFileURLs exist from API
        // 16, the first level above ICE_CREAM_SANDWICH_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);
    }
    private void openUri(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Uses the fragment's startActivity, so the dialog must still be attached when a download
        // or .apk link arrives.
        startActivity(intent);
    }
    @Override
    public void show(FragmentManager manager,String tag){
        super.show(manager,tag);
        // super.show only commits a fragment transaction, which runs later, so url is already set
        // when initView and initWebView read it.
        this.url = tag;
        Log.e(tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("news dialog dismiss");
    }
}
