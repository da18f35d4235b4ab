/*
 * IHandleSelectWifi strategy that asks for the picked network's password and shows a QR code of
 * SSID and password in a dialog. handleWifi puts a password field with a show/hide toggle in a
 * non-cancelable dialog. Confirming passes the text to checkSaved, which builds the bitmap on a
 * TaskHelper task. On success it shows the bitmap with a button that recycles it and opens
 * HomePageActivity. The WifiAdmin argument is unused, the lifecycle hooks are empty, and
 * getAvailableWifi returns the scan list unchanged.
 */
package com.pb.camera.setwifi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.HomePageActivity;
import com.pb.camera.R;
import com.pb.camera.more.utils.UIUtils;
import com.pb.camera.utils.GenerateDinCode;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.widgets.PasswordEditText;

import java.util.ArrayList;

public class HandleGenerateWifi implements IHandleSelectWifi {
    private Activity mActivity;
    /**
     * One dialog is created in the constructor and reused, so each show and dismiss acts on the
     * same instance.
     */
    private ProgressDialog progressDialog;

    public HandleGenerateWifi(Activity mActivity) {
        this.mActivity = mActivity;
        progressDialog = new ProgressDialog(mActivity,false);
    }

    @Override
    public void handleWifi(final ScanResult scanResult, WifiAdmin instance) {
        View contentView = View.inflate(mActivity, R.layout.edit_wifi_password, null);
        final PasswordEditText passwordEditText = (PasswordEditText) contentView.findViewById(R.id.edit_password);


        final View seeImageWrapper = contentView.findViewById(R.id.see_password);
        seeImageWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the field between masked and plain text.
                passwordEditText.reverseHiddenStatus();
            }
        });
        // Because the dialog is non-cancelable, it closes only through the confirm button.
        new HDAlertDialogBuilder(mActivity).setCancelable(false).setView(contentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkSaved(scanResult, passwordEditText.getText());
                dialog.dismiss();
            }
        }).show();
    }

    private void checkSaved(final ScanResult scanResult, final Editable text) {
        progressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            Bitmap bitmap;

            @Override
            public void execute() throws Exception {
                progressDialog.setMessage(R.string.generating_code);
                // Null text shows a toast and leaves bitmap null, so the callback then takes its
                // error branch too.
                if (text == null) {
                    Toast.makeText(mActivity, R.string.unkonw_error, Toast.LENGTH_SHORT).show();
                } else {
                    String password = text.toString();
                    String ssid = scanResult.SSID;

                    int widthPixels = UIUtils.getWindowWidth(mActivity);
                    int heightPixels = UIUtils.getWindowWidth(mActivity);

                    int outPutSize;
                    if (widthPixels > heightPixels) {
                        outPutSize = UIUtils.getWindowHegiht(mActivity);
                    } else {
                        outPutSize = UIUtils.getWindowHegiht(mActivity);
                    }
                    // Square bitmap whose side is the window height from UIUtils.
                    bitmap = GenerateDinCode.createQRImage(ssid, password, outPutSize, outPutSize, null);
                }

            }

            @Override
            public void callback(Exception e) {
                progressDialog.dismiss();
                // An exception thrown by execute, or a missing bitmap, ends here with a toast, and
                // no QR dialog appears.
                if (e != null || bitmap == null) {
                    Toast.makeText(mActivity, R.string.unkonw_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                ImageView imageView = new ImageView(mActivity);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                new HDAlertDialogBuilder(mActivity).setView(imageView).setCancelable(false).setPositiveButton(R.string.scan_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // recycle frees the pixel memory before leaving; the dialog's ImageView
                        // still refers to the recycled bitmap.
                        bitmap.recycle();
                        backToHomePage();
                    }
                }).show();

            }
        });
    }

    protected void backToHomePage() {
        Intent intent = new Intent(mActivity, HomePageActivity.class);
        // NEW_TASK is set on the home intent, and the current activity is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * This handler registers nothing, so the three lifecycle hooks have nothing to release.
     */
    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityResume() {

    }

    /**
     * No filtering: every scanned network is offered for QR generation.
     */
    @Override
    public ArrayList<ScanResult> getAvailableWifi(ArrayList<ScanResult> mScanResults) {
        return mScanResults;
    }
}
