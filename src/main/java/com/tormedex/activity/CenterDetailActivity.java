/*
 * Loads one web page in an in-screen WebView. The title comes from the intent, and the entries of
 * the optional priMap extra are added to the address as query parameters.
 */
package com.tormedex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;

import java.util.Map;

/**
 * 网页: 标题 notiTitle, 地址 url; priMap 的各项(如 phoneNum)作为参数带给页面.
 */
public class CenterDetailActivity extends AbsSkinActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_detail);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("notiTitle"));
        webView = (WebView) findViewById(R.id.webview_center_detail);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // With no url, the page stays blank.
        if (url == null) {
            return;
        }
        Map<?, ?> priMap = (Map<?, ?>) getIntent().getSerializableExtra("priMap");
        if (priMap != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<?, ?> e : priMap.entrySet()) {
                // Entries with null values are skipped. Keys and values are turned into strings
                // and encoded by the builder, so phoneNum 123 becomes phoneNum=123, added after
                // any query the address already has.
                if (e.getValue() != null) {
                    builder.appendQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            url = builder.build().toString();
        }
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
