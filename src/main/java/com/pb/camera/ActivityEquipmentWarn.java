/*
 * Lets the user confirm a set of devices chosen in a list and sends them to the server as one
 * alarm rule. initView wires the toolbar back button, the confirm image and a vertical
 * RecyclerView whose adapter holds the chosen devices. On confirm, uploadWarnEquipemt reads that
 * list and turns it into three strings with getProducts, getCs and getAs. It adds fixed rule
 * settings, gets the request URL from Constants and sends a GET through HttpUtils. A progress
 * dialog, created once and reused, covers the request, and a toast reports success or failure.
 */
package com.pb.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.adapter.MyRecycleAdapter;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.utils.Constants;
import com.pb.camera.view.DividerItemDecoration;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEquipmentWarn extends Activity implements View.OnClickListener {

    /**
     * Created on first use by showProgressDialog and kept for later uploads.
     */
    private Dialog mProgressDialog;

    private RecyclerView mRecycleView;
    private MyRecycleAdapter mAdapter;
    private LinearLayoutManager mManager;
    private ImageView mImageCertain;

    private HttpUtils httpUtils;
    /**
     * Passed unchanged as the mode id on each upload.
     */
    private String mModeId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_warn);
        initView();
    }

    private void initView(){
        Toolbar toolBar=(Toolbar)findViewById(R.id.toolbar_title);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImageCertain=(ImageView)findViewById(R.id.activity_equipment_warn_certain);
        mImageCertain.setOnClickListener(this);
        mRecycleView=(RecyclerView)findViewById(R.id.activity_equipment_warn_recycle);
        // The adapter holds the user's device choices; uploadWarnEquipemt reads them back with
        // getWarnEquipment.
        mAdapter=new MyRecycleAdapter(getLayoutInflater());
        mManager=new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(mManager);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm image is registered with this listener; any other id falls through to
        // default.
        switch (view.getId()){
            case R.id.activity_equipment_warn_certain:
                uploadWarnEquipemt();
                break;
            default:break;
        }
    }

    private void uploadWarnEquipemt(){
        String uid=App.getInstance().getUserId_2();
        List<Equipment> warnEquipment=mAdapter.getWarnEquipment();
        // A null or empty choice stops here with a toast, before any URL is built or dialog shown.
        if (warnEquipment==null||warnEquipment.size()==0){
            Toast.makeText(this,"条件设备不能是空",Toast.LENGTH_SHORT).show();
            return;
        }
        // All three builders walk the list in the same order, so position k of each colon-joined
        // field in cs and as refers to the same device.
        String cs=getCs(warnEquipment);
        String as=getAs(warnEquipment);
        String preUrl=getProducts(warnEquipment);
        // The rule is named with the sleep-mode string resource.
        String modeName=getResources().getString(R.string.home_mode_sleep);
        String enable="1";//恒传1
        String repeat="1";//恒传1
        String startTime="0000";//恒传0000
        String endTime="2359";//恒传2359
        String triggerDid="1";
        String weekRepeat="11111111";//恒传11111111
        String modeType="0";
        String shortUrl= Constants.uploadWarnMessage(uid, mModeId, modeName, enable, repeat, preUrl, startTime,
                endTime, triggerDid, weekRepeat, modeType, cs, as);
        // A null URL ends the upload quietly; this check comes before showProgressDialog, so no
        // dialog is left open.
        if (shortUrl==null){
            return;
        }
        Log.i("123","告警设置"+shortUrl);
        // Built on the first upload and reused after that.
        if (httpUtils==null) httpUtils=new HttpUtils();
        showProgressDialog();
        httpUtils.send(HttpRequest.HttpMethod.GET, shortUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // The dialog is dismissed in both the success and failure callbacks, so it goes
                // away whichever way the request ends.
                dismissProgressDialog();
                Log.i("123","告警返回结果"+responseInfo.result.toString());
                // The toast is posted through runOnUiThread so it is shown on the main thread
                // whatever thread runs the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityEquipmentWarn.this,"提交成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityEquipmentWarn.this,"网络访问失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Builds a JSON object keyed by device type, each entry holding its device's id, separated by
     * commas. For example, types "9","5" and ids "a","b" give {"9":"a","5":"b"}.
     */
    protected String getProducts(List<Equipment> httpEquipments){
        StringBuilder builder=new StringBuilder();
        builder.append("{");
        for (int j=0;j<httpEquipments.size();j++){
            Equipment equipment=httpEquipments.get(j);
            builder.append("\"");     //双引号
            builder.append(equipment.getDtypes());
            builder.append("\"");     //双引号

            builder.append(":");

            builder.append("\"");     //双引号
            builder.append(equipment.getDids());
            builder.append("\"");     //双引号
            // The comma is left off after the last entry, so one device gives {"type":"id"} and an
            // empty list gives {}.
            if (j!=httpEquipments.size()-1){
                builder.append(",");
            }
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Builds the condition part: a one-element JSON array whose object holds seven fields, each a
     * colon-joined list with one position per device. Each device adds fixed values (operation 0,
     * value 1, time 1, timeOper 0), and attr comes from getAttrByDeviceType. For type "9" id "a"
     * then type "5" id "b" it gives operation "0:0", value "1:1", attr "7:9", devId "a:b", time
     * "1:1", timeOper "0:0", productType "9:5".
     */
    public String getCs(List<Equipment> equipmentList){
        JSONArray ja=new JSONArray();
        try{
            JSONObject jo=new JSONObject();
            String operation="";
            String value="";
            String attr="";
            String time="";
            String timeOpera="";
            String productType="";
            String devId="";
            for (int j=0;j<equipmentList.size();j++){
                Equipment equipment=equipmentList.get(j);
                // The first device starts each field and later ones append ":" plus their value,
                // so no separator leads or trails.
                if (j==0){
                    operation="0";
                    value="1";
                    attr=getAttrByDeviceType(equipment.getDtypes(),0);
                    devId=equipment.getDids();
                    time="1";
                    timeOpera="0";
                    productType=equipment.getDtypes();
                }else {
                    operation+=":0";
                    value+=":1";
                    attr+=":"+getAttrByDeviceType(equipment.getDtypes(),0);
                    devId+=":"+equipment.getDids();
                    time+=":1";
                    timeOpera+=":0";
                    productType+=":"+equipment.getDtypes();
                }
            }
            jo.put("operation", operation);
            jo.put("time", time);
            jo.put("attr", attr);
            jo.put("timeOper", timeOpera);
            jo.put("value", value);
            jo.put("devId", devId);
            jo.put("productType", productType);
            // The object always goes at index 0; an empty list leaves every field as "".
            ja.put(0, jo);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return ja.toString();
    }

    /**
     * Builds the action part the same way as getCs, with time fixed at 0 per device and ctrl from
     * getCtrlByEquipmentType. For type "9" id "a" then type "11" id "b" it gives time "0:0", ctrl
     * "7:12", devId "a:b", productType "9:11".
     */
    public String getAs(List<Equipment> equipmentList){
        JSONArray ja=new JSONArray();
        try{
            JSONObject jo=new JSONObject();
            String time="";
            String ctrl="";
            String deviceId="";
            String productType="";
            for (int i=0;i<equipmentList.size();i++){
                Equipment equipment=equipmentList.get(i);
                if (i==0){
                    time="0";
                    productType=equipment.getDtypes();
                    deviceId=equipment.getDids();
                    ctrl=getCtrlByEquipmentType(productType);
                }else {
                    time+=":0";
                    productType+=":"+equipment.getDtypes();
                    deviceId+=":"+equipment.getDids();
                    ctrl+=":"+getCtrlByEquipmentType(equipment.getDtypes());
                }
            }
            jo.put("time", time);
            jo.put("ctrl", ctrl);
            jo.put("devId", deviceId);
            jo.put("productType", productType);
            ja.put(0, jo);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return ja.toString();
    }

    /**
     * Maps a device type to a ctrl code: "9" gives "7", "8" gives "8", "11" and "5" both give
     * "12", and any other type returns null.
     */
    private String getCtrlByEquipmentType(String type){
        if (type.equals("9"))//窗帘
            return "7";
            //触摸板
        else if (type.equals("8"))
            return "8";
            //壁挂，智能红外
        else if (type.equals("11"))
            return "12";
            //空调
        else if (type.equals("5"))
            return "12";
        return null;
    }

    /**
     * mode==0 条件语句
     * mode==1 行动语句
     * */
    private String getAttrByDeviceType(String type,int mode){
        // The mode argument is not read; "9" and "8" give "7", "5" and "11" give "9", and every
        // other type gives "none".
        if (type.equals("9"))
            return "7";
        else if (type.equals("8"))
            return "7";
        else if (type.equals("5"))
            return "9";
        else if (type.equals("11"))
            return "9";
        return "none";

    }

    /**
     * mode==0 条件语句
     * mode==1 行动语句
     * */
    private String getOperationByDeviceType(String type,int mode){
        // As in getAttrByDeviceType, mode is not read; "9" and "8" give "0" and every other type
        // gives "4".
        if (type.equals("9"))
            return "0";
        else if (type.equals("8"))
            return "0";
        return "4";
    }

    public void createProgressDialog(){
        // The new dialog is shown at once, so the first showProgressDialog call needs no separate
        // show.
        mProgressDialog=new ProgressDialog(this,false);
        mProgressDialog.show();
    }

    public void showProgressDialog(){
        // Keeps a single dialog: it is built the first time, and after that it is shown again only
        // if it is hidden, so repeated calls never stack dialogs.
        if (mProgressDialog==null)
            createProgressDialog();
        else if(!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog(){
        // Does nothing before the first show or when the dialog is already hidden.
        if (mProgressDialog!=null&&mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

}
