/*
 * Asks a server for the latest app version and shows a dialog offering an update now or later, but
 * only when that version is higher than the installed one. showDilog stores the fragment manager
 * and context and starts a GET request. On a valid response, the latest version and feature notes
 * are stored, and checkVersion compares the version part by part with the installed version name.
 * When the server's version is higher, showing the dialog is posted to the UI thread through the
 * context, which must be an Activity. The version and notes are saved in the instance state, so a
 * re-created dialog still shows them.
 */
package com.pb.camera.fragment.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.Map;

/**
 * 展示是否更行APP
 */
public class UpdateAppDialogFragment extends DialogFragment {

    /**
     * A fixed tag, so showing the dialog again replaces any earlier copy.
     */
    private String tag = "updateAppDialog";
    private String info;
    private String version;
    private FragmentManager fg;
    private Context mContext;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After re-creation, the fields that the network callback filled are empty, so they are
        // restored from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            version = savedInstanceState.getString("version");
            info = savedInstanceState.getString("info");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_updata_app,null);
        builder.setView(contentView);

        View view = contentView;

        TextView text_version = (TextView) view.findViewById(R.id.update_app_version);
        // If version is null, string concatenation puts the literal text "null" into the label.
        text_version.setText("小鹏生活Android"+version+"版本");
        ImageView image_put_off = (ImageView) view.findViewById(R.id.update_app_put_it_off);
        image_put_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the "later" button close the dialog even after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
        // The notes keep the layout's default text when they are missing or when the server sent
        // the strings "null" or "default".
        if (info != null && !info.equals("null") && !info.equals("default")){
            TextView text_info = (TextView) view.findViewById(R.id.update_app_new_feature);
            text_info.setText(info);
        }
        ImageView image_now_update = (ImageView) view.findViewById(R.id.update_app_now_update);
        image_now_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download page with ACTION_VIEW; the dialog itself stays open.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://downloads.example/app/android.jsp");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        return builder.create();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore at the top of onCreateDialog.
        super.onSaveInstanceState(outState);
        outState.putString("version", version);
        outState.putString("info", info);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses only when the activity is finishing, not on a plain background stop. State
        // loss is allowed because state may already be saved by this point.
        if(getActivity().isFinishing()){
            dismissAllowingStateLoss();
        }
    }

    private void getTheLatestVersion(final String url){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("123","获取最新版本的信息"+ responseInfo.result);
                // The update info is read only when jsonAnalyse accepts the response; otherwise
                // nothing is stored and no dialog appears.
                boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result.toString(),null,null,null);
                if (flag){
                    Map<String,Object> dataMap = JsonAnalyle.getUpdateAPPInfo(responseInfo.result.toString());
                    // version is stored before the comparison, so a dialog shown afterwards
                    // displays the server's version.
                    version = dataMap.get("version").toString();
                    String currentVersion = getVersionName();

                    info = dataMap.get("info").toString();

                    //必须在主线程更新
                    checkVersion(currentVersion,version);

                }

            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.i("123","获取最新版本的信息失败"+exception.getMessage());
            }
        });
    }

    /**
     * Uses the fragment manager that showDilog saved. Any old fragment under the tag is removed in
     * the same transaction that shows this one.
     */
    private void showDialog(){
        FragmentTransaction ft = fg.beginTransaction();
        Fragment fragment =  fg.findFragmentByTag(tag);
        if (fragment != null){
            ft.remove(fragment);
        }

        show(ft,tag);

    }

    /**
     * Entry point. It shows nothing by itself: the dialog appears later, and only if the request
     * succeeds and reports a higher version.
     */
    public void showDilog(FragmentManager fragmentManager,Context context){
        fg =  fragmentManager;
        mContext = context;
        String url = Constants.updateApp();
        getTheLatestVersion(url);

    }

    //获取应用版本
    private String getVersionName(){
        // Returns null when the package lookup fails, and checkVersion then returns false.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(),0);
            versionName =packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private boolean checkVersion(String oldVersion, String newVersion){
        Log.i("123","new"+newVersion+"old"+oldVersion);
        if (oldVersion == null || newVersion == null){
            return false;
        }

        // The dot is escaped because split takes a regular expression.
        String[] olds = oldVersion.split("\\.");
        String[] nver = newVersion.split("\\.");

        // 获取最小长度值
        int minLen = Math.min(olds.length,nver.length);


        try {
            // Compares numeric parts from left to right, and the first part that differs decides.
            // Example: old "1.2.9" against new "1.3.0" gives 1 equal to 1, then 3 greater than 2,
            // so the dialog is scheduled and true is returned. Only the shared length is compared,
            // so "1.2" against "1.2.1" gives false. A non-numeric part throws
            // NumberFormatException, which the catch below turns into false.
            for (int i=0; i<minLen; i++){
                int oldIndex = Integer.parseInt(olds[i]);
                int nverIndex = Integer.parseInt(nver[i]);

                if (nverIndex > oldIndex){
                    runInUi(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    });
                    return true;
                }
                if (nverIndex < oldIndex){
                    return false;
                }


            }
            // Every shared part was equal, so there is no newer version.
            return false;
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Posts the task to the activity's UI thread. If mContext is not an Activity, nothing runs,
     * and any exception thrown while posting is swallowed.
     */
    private void runInUi(final Runnable runnable){
        try{
            if (mContext instanceof  Activity){
                Activity ac = (Activity) mContext;
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (runnable != null)
                        runnable.run();

                    }
                });

            }
        } catch (Exception e){

        }
    }


}
