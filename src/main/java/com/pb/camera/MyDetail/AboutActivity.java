/*
 * Shows the about screen with the installed version, then asks an update helper for the latest
 * version while a progress dialog is shown. When the helper answers, the dialog is dismissed and
 * the latest version is added below the current one. The update icon's selected state shows
 * whether a newer version exists, and tapping it opens the download page in a browser only in that
 * case.
 */
package com.pb.camera.MyDetail;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.UpdateAppUtils;
import com.pb.camera.view.ProgressDialog;

public class AboutActivity extends AppCompatActivity {

    TextView mTvVersion;
    private UpdateAppUtils updateAppUtils;
    private ImageView mUpdateImageView;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //加载dialog,并且不可用关闭
        progressDialog = new ProgressDialog(this,false);
        progressDialog.setMessage("正在获取最新版本...");
        progressDialog.show();

        // 初始化标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.about);

        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mUpdateImageView = (ImageView) findViewById(R.id.update_app_update);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // The prefix "2.3." is fixed and versionCode is added as the last part, e.g.
            // versionCode 15 shows as ": 2.3.15".
            mTvVersion.setText(getString(R.string.current_version) + ": 2.3." + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //检查是否有新版本
        checkVersion();
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        updateAppUtils = new UpdateAppUtils(this);
        String url = Constants.updateApp();
        updateAppUtils.setVersionListener(new UpdateAppUtils.HasNewVersionListener() {
            @Override
            public void onHasNewVersion(String version, String info,final boolean isNew) {
                // The listener result is applied on the UI thread, because it changes views.
                runInUi(new Runnable() {
                    @Override
                    public void run() {
                        deleteProgresDialog();
                        // Appends to the text already shown, so every callback adds one more
                        // "latest version" line.
                        String currentVersion = mTvVersion.getText().toString();
                        mTvVersion.setText(currentVersion+"\r\n最新版本: "+version);
                        if (isNew){
                            mUpdateImageView.setSelected(true);
                        }
                        else {
                            mUpdateImageView.setSelected(false);
                        }
                        mUpdateImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When there is no new version the tap does nothing.
                                if (isNew) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse("https://downloads.example/download/app/app-android.jsp");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });

            }

        });
        updateAppUtils.getTheLatestVersion(url);
    }

    /**
     * Posts the runnable to the UI thread, ignores a null runnable and swallows any exception
     * thrown while posting.
     */
    private void runInUi(final Runnable runnable) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (runnable != null)
                        runnable.run();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 取消进度条
     */
    private void deleteProgresDialog() {
        // Dismisses only a showing dialog, so repeated callbacks do no harm.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
