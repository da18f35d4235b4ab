/*
 * Hosts one WebView screen. onCreate reads the address, the label and the chrome client through
 * the overridable getUrl, getTitleText and createChromeClient, so a subclass can change them
 * without repeating the setup. The label choice is made once into mUsePageTitle, and the chrome
 * client reads it later, each time the page reports a title. The page-start and page-finish
 * callbacks show and hide the progress bar, and the chrome client fills it in between.
 */
package com.pb.camera.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pb.camera.R;

/**
 * 网页页面：打开 extra "url"，标题取 extra "title"；"environment"/"default" 或没有标题时显示网页自己的标题。
 * Links open inside the page; back goes back in the page history first.
 */
public class WebViewActivity extends AppCompatActivity {

    protected WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleText;
    private boolean mUsePageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleText = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_webview);
        mWebView = (WebView) findViewById(R.id.wv_webview);

        String title = getTitleText();
        // For example, a title of "default" sets the flag, so the label stays blank until the page
        // sends its own title; a title of "Help" is shown as it is, and later page titles are
        // ignored.
        mUsePageTitle = TextUtils.isEmpty(title) || "environment".equals(title) || "default".equals(title);
        if (!mUsePageTitle) {
            mTitleText.setText(title);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The WebViewClient only drives the progress bar's visibility; the bar's value comes from
        // the chrome client set below.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded in this same view; returning true tells WebView that the host
                // has handled it, so the system does not pass the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // This is called through the hook, so a subclass's client replaces PageChromeClient here,
        // before the first load starts.
        mWebView.setWebChromeClient(createChromeClient());

        String url = getUrl();
        // With no "url" extra, or an empty one, nothing is loaded and the screen shows only the
        // toolbar.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /** Callers pass it with putExtra or inside a Bundle with putExtras: both land in the extras. */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    protected WebChromeClient createChromeClient() {
        return new PageChromeClient();
    }

    protected class PageChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Pages can report a null title, and that would clear a label that is already set, so
            // null is skipped. When a fixed title was given, page titles never replace it.
            if (mUsePageTitle && title != null) {
                mTitleText.setText(title);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is no earlier page does it
        // fall through, and the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before destroy, so no page callback runs against the view while it is
        // being torn down.
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
