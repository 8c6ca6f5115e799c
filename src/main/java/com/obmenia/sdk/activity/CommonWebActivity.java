package com.obmenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.webview.js.WebJs;

/**
 * Shows the web page of the "url" extra: the user agreement, a notice's links, the online
 * customer service. The page reaches the SDK through WebJs; the "action" extra, if given, is
 * reported once the page opens.
 */
public class CommonWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(BaseInfo.screenOrientation);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new WebJs(this, null), "WebJs");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
        String action = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(action)) {
            LogReporter.getInstance().report(action);
        }
    }
}
