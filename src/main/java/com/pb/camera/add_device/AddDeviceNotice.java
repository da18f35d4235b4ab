/*
 * Runs the scan step of adding a device for a host Activity, which must forward its
 * onActivityResult and onRequestPermissionsResult calls here. startCapture builds the scanner
 * intent and either launches it or first asks for camera permission; in the second case
 * onRequestPermissionsResult launches that same stored intent once permission is granted. The
 * scanner can hand off to manual code entry or image choice. Those screens are started under the
 * same request code, so their results come back into the same branch. A valid code is split into a
 * device id and a type, then sent with the room position to the naming screen.
 */
package com.pb.camera.add_device;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.jph.activity.InputCodeActivity;
import com.pb.camera.setwifi.ChooseImageActivity;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.PermissionRequest;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.zijunlin.Zxing.Demo.CaptureActivity;

public class AddDeviceNotice {


    /**
     * Request codes. CALL_UP_CAMERA is reused for every screen that can return a scanned code.
     */
    private static final int CALL_UP_CAMERA = 2;
    private static final int CHOOSE_IMAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private Activity mActivity;
    /**
     * Built in startCapture and reused by onRequestPermissionsResult, so a permission result only
     * makes sense after startCapture has run.
     */
    private Intent mIntent;
    /**
     * Room index forwarded to the naming screen. It stays 0 until setRoomPosition is called.
     */
    private int mPosition = 0;

    public AddDeviceNotice(Activity activity) {
        this.mActivity = activity;
    }

    public void startCapture() {
        mIntent = new Intent(mActivity, CaptureActivity.class);
        // Runtime permissions exist only from API 23. Older devices, and devices that already
        // granted the permission, open the scanner at once.
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            mActivity.startActivityForResult(mIntent, CALL_UP_CAMERA);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. A null data intent ends handling here.
        if (data != null) {
            switch (requestCode) {
                case CALL_UP_CAMERA:
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.getBoolean("jumpToInput", false)) {
                        Intent intent = new Intent(mActivity, InputCodeActivity.class);
                        mActivity.startActivityForResult(intent, CALL_UP_CAMERA);
                    } else if (bundle != null && bundle.getBoolean("chooseImage", false)) {
                        Intent intent = new Intent(mActivity, ChooseImageActivity.class);
                        mActivity.startActivityForResult(intent, CALL_UP_CAMERA);
                    } else {
                        if (bundle != null) {
                            if (bundle.getString("code") == null) {
                                Toast.makeText(
                                        mActivity,
                                        R.string.scan_failed,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(mActivity, SettingCameraNameActivity.class);
                                DeviceMode devicemode = new DeviceMode();
                                String string = bundle.getString("code");
                                // The last four characters become the type and the rest become the
                                // id, both upper-cased. For "12345678abcd" the type is "ABCD" and
                                // the id is "12345678". An invalid code gets a dialog instead, and
                                // nothing is started.
                                if (isContentsValid(string)) {
                                    devicemode.setDevtype(string.substring(string.length() - 4, string.length()).toUpperCase());
                                    devicemode.setDevid(string.substring(0, string.length() - 4).toUpperCase());
                                    intent.putExtra("device", devicemode);
                                    // The key is spelled "roonPosition", and
                                    // SettingCameraNameActivity reads it under that name.
                                    intent.putExtra("roonPosition", mPosition);
                                    mActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                    break;

            }
        }
    }

    private boolean isContentsValid(String contents) {
        // Callers must pass a non-null code. On failure the rejected text is appended to the
        // message so the user sees what was scanned.
        Assert.notNull(contents);
        if (RegexValidateUtil.checkValidIdCode(contents)) {
            return true;
        } else {
            String msg = mActivity.getResources().getString(R.string.wrong_scaned_code) + contents;
            new HDAlertDialogBuilder(mActivity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
            return false;
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mActivity.startActivityForResult(mIntent, CALL_UP_CAMERA);
                }else {
                    // A denial, or a cancelled request with empty arrays, ends here without
                    // launching the scanner.
                    showPermissionFailed();
                }
            }
            break;
        }
    }

    /**
     * Confirm calls PermissionRequest.gotoSecurityCenter with the host activity.
     */
    private void showPermissionFailed(){
        new HDAlertDialogBuilder(mActivity)
                .setMessage(R.string.request_camera_permission_failed)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionRequest.gotoSecurityCenter(mActivity);
                    }
                }).show();
    }

    /**
     * Must be called before the scan result arrives, because the value is read when the naming
     * screen is started.
     */
    public void setRoomPosition(int currentItem) {
        mPosition = currentItem;
    }
}
