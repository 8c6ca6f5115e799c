package com.obmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The web pay page: shows the "pay_url" page, opened from the "sU" site, and hands weixin:// and
 * alipays:// links to the pay app. Back (or "返回游戏") returns to the pay dialog, which queries
 * the order because Constants.ISWEBPAY is set.
 */
public class WebReActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(BaseInfo.screenOrientation);
        Constants.ISWEBPAY = true;
        String payUrl = getIntent().getStringExtra("pay_url");
        String site = getIntent().getStringExtra("sU");
        Log.i("web pay " + payUrl + " now=" + getIntent().getStringExtra("now"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回游戏");
        back.setTextSize(16);
        back.setPadding(30, 20, 30, 20);
        back.setBackgroundColor(Color.parseColor("#FF2F80ED"));
        back.setTextColor(Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(back);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                // weixin://, alipays:// ...: the pay app takes over
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtils.toastShow(WebReActivity.this, "未安装对应的支付应用");
                }
                return true;
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // H5 pay checks that the page is opened from the merchant's site
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(site)) {
            headers.put("Referer", site);
        }
        webView.loadUrl(payUrl, headers);
    }
}
