/*
 * Reuses the base web screen, but takes its address from a different extra, keeps a fixed title
 * and swaps in a chrome client that answers the page's file input by opening the system picker for
 * images. The page's pending ValueCallback is kept in mFilePathCallback from onShowFileChooser
 * until onActivityResult answers it and clears it.
 */
package com.sobot.h5;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pb.camera.webview.WebViewActivity;

/**
 * 智齿（Sobot）H5 在线客服：在 WebView 里打开 extra "address" 的聊天页，聊天页选图片时打开系统相册。
 */
public class SobotMainActivity extends WebViewActivity {

    private static final int REQUEST_CHOOSE_FILE = 1;
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("address");
    }

    @Override
    protected String getTitleText() {
        // This constant is neither empty nor one of the page-title keywords, so the page's own
        // titles never replace it.
        return "在线客服";
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new PageChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // If an earlier request is still waiting, it is answered with null before it is
                // replaced, so the page is not left waiting on a callback that nobody will answer.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
                return true;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && mFilePathCallback != null) {
            // A cancelled pick, or a result with no data, gives null, which WebView treats as a
            // cancelled choice.
            Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Clearing the field means a repeated or late result with this request code cannot
            // answer the same callback twice.
            mFilePathCallback = null;
        }
    }
}
