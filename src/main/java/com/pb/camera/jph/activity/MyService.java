/*
 * Switches devices between home and away modes from the phone's position, using one of two sources
 * picked by a string tag. With tag "0" it listens for location updates and measures the distance
 * from a stored point. With any other tag it registers a connectivity receiver, and that receiver
 * runs a one-shot timer task comparing the current Wi-Fi SSID with a stored name. onStartCommand
 * sets the tag before the framework's default handling calls onStart, which sets up the chosen
 * source. Mode requests go to HomeModeManager, which reports each device through onSucess or
 * onFail; isInHome, isNotHomeSetSuccess and gateIdList are shared by the location callback, the
 * timer task and those reports.
 */
package com.pb.camera.jph.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.HomeModeManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.setwifi.WifiAdmin;
import com.pb.camera.utils.Logger;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.LocationManagerBd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class  MyService extends Service implements LocationUtil.LocationHelper,MyBdLoactionListener.DistanceIsParshing,HomeModeManager.StartHomeModeManagerListener{

    private LocationUtil locationUtil;
    private  static  String TAG="MyService";
    /**
     * Mode selector read by onStart: "0" selects location mode, and any other value, including
     * null, selects Wi-Fi mode.
     */
    private String isGpsTag;
    public static String  ISGPSORWIFI = "isgpsorwifi";
    //地球半径（米）
    private static final double EARTH_RADIUS = 6378137.0;
    //百度客户端
    private LocationClient locationClient;
    private LocationManagerBd locationManagerBaidu;
    private MyBdLoactionListener myBdLoactionListener;
    //wifi管理类
    private WifiAdmin wifiAdmin;
    private WifiInfo connectionInfo;
    //网络状态改变的广播
    private  BroadcastReceiver mReceiver = null;
    /**
     * Last mode requested. It starts true, so the first far location reading or non-matching
     * network sends away mode; it also picks the wording of result notifications.
     */
    private  boolean isInHome=true;
    private WifiManager mWifiManager;
    private HttpUtils httpUtils;
    //通知的id
    private int noticeId=0;
    /**
     * Set once every gateway camera has confirmed away mode. While it is true, later away triggers
     * from the network task send nothing, and a return to the home network clears it.
     */
    private  boolean isNotHomeSetSuccess=false;
    /**
     * Device ids of gateway cameras that confirmed away mode, without duplicates; the network task
     * clears it on each decision so the count starts over.
     */
    private List<String> gateIdList = new ArrayList<String>();

    @Override
    public void onCreate() {
        Logger.d(TAG,"MyService_onCreate");
        super.onCreate();
        //初始化
        mWifiManager = (WifiManager)getSystemService (Context.WIFI_SERVICE);
        httpUtils=new HttpUtils();

    }

    /**
     * 展示通知栏的消息
     * @param notice
     */
    public void showNoticefaction(String notice,int noticeId) {


            // 创建通知
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.camera_logo)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(notice)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                        .setDefaults(Notification.DEFAULT_SOUND);


        // 发送通知
        NotificationManager mNotificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification; callers pass an
        // increasing id so each device result stays visible separately.
        mNotificationManager.notify(noticeId, mBuilder.build());


    }
    public PendingIntent getDefalutIntent(int flags) {
        // Wraps an Intent with no target component; the given flags go straight to
        // PendingIntent.getActivity with request code 1.
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.d(TAG,"MyService_onStart");
        super.onStart(intent,startId);
        Logger.d(TAG,"MyService_onStart开启信息"+isGpsTag);
        if("0".equals(isGpsTag)){
            //通过位置进行判断
            if (locationUtil != null) {
                locationUtil.removeLocationListener();
            }
            locationUtil = new LocationUtil(this, this);
            locationUtil.initLocationListener();
        }else{
            //通过wifi名称进行判断
            gateIdList=new ArrayList<String>();
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            mReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(
                            ConnectivityManager.CONNECTIVITY_ACTION))
                    {
                        // Each connectivity broadcast makes a new Timer that runs QunXTask once,
                        // immediately, on the timer's own thread, so the SSID check and mode
                        // request run off the main thread.
                        Timer timer = new Timer();
                        timer.schedule(new QunXTask(getApplicationContext()), new Date());
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, mFilter);

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG,"MyService_onStartCommand");
        if (intent!=null) {

            isGpsTag = intent.getStringExtra(ISGPSORWIFI);

        }else{
            // With a null intent, the mode is taken from the saved preference instead: "1" gives
            // GPS and "2" gives Wi-Fi. With neither, the service stops without running either mode.
            SharedPreferences pre = getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
            String locationinfo = pre.getString("locationinfo", "");
            if("1".equals(locationinfo)){
                isGpsTag="0";

            }else if("2".equals(locationinfo)){
                isGpsTag="1";

            }else{
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // The default implementation calls onStart, which acts on isGpsTag, and returns a sticky
        // result; if the process is killed, the service can be restarted with a null intent and
        // fall into the preference branch above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG,"MyService_onDestroy");
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; the catch keeps that from
        // escaping onDestroy.
        try {
            if(locationUtil!=null) {
                locationUtil.removeLocationListener();
            }
            if(mReceiver!=null) {
                unregisterReceiver(mReceiver);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG,"MyService_onBind");
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void UpdateLocation(Location location) {
        Logger.d(TAG,"位置信息更新了");
        Toast.makeText(this,"位置信息更新了",Toast.LENGTH_LONG).show();
        Logger.d(TAG,"位置精度"+location.getLatitude()+"位置纬度"+location.getLongitude());
        //获取基准位置信息并进行比对
        SharedPreferences pre = getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
        String locationinfo = pre.getString("locationinfogps", "");
        Logger.d(TAG,"基准位置精度纬度"+locationinfo);
        // The reference point is stored as "latitude,longitude" and split at the first comma. A
        // value without a comma is ignored, and text that does not parse makes Double.valueOf
        // throw.
        if (locationinfo.length()>0&&locationinfo.contains(",")) {
            int iL = locationinfo.indexOf(",");
            double laSet = Double.valueOf(locationinfo.substring(0, iL));
            double llSet = Double.valueOf(locationinfo.substring(iL + 1));
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            //与基准位置的距离
            double distance = getDistance(laSet, llSet, latitude, longitude);
            Logger.d(TAG, "两次的经纬度结果" + distance);
            Toast.makeText(this,"距离基准点的距离"+distance,Toast.LENGTH_LONG).show();
            // Two thresholds give a dead band: above 130 m switches to away, below 100 m switches
            // back to home, and 100 to 130 m keeps the current mode. For example, 115 m after
            // going away leaves isInHome false and sends nothing.
            if (distance > 130) {
                //距离超过了130米
                if(isInHome){
                    Toast.makeText(this,"距离超过指定距离设置离家模式"+distance,Toast.LENGTH_LONG).show();
                    isInHome=false;
                    HomeModeManager.getInsatance().startAllEquipmentHomeMode(HomeModeManager.remove_home,this);
                }
            }else if (distance < 100){
                if (!isInHome) {
                    isInHome=true;
                    //距离减少到了100米内
                    Toast.makeText(this,"回到指定距离设置在家模式"+distance,Toast.LENGTH_LONG).show();
                    HomeModeManager.getInsatance().startAllEquipmentHomeMode(HomeModeManager.go_home,this);
                }

            }


        }



    }

    /**
     * 被回调的
     * @param provider  来自哪个提供商
     * @param status
     * @param extras
     */
    @Override
    public void UpdateStatus(String provider, int status, Bundle extras) {
        Logger.d(TAG,"位置状态更新了"+status);

        // Only logs; provider status changes never affect the mode.
        switch (status) {
            // GPS状态为可见时
            case LocationProvider.AVAILABLE:
                Logger.d(TAG,"当前GPS状态为可见状态");
                break;
            // GPS状态为服务区外时
            case LocationProvider.OUT_OF_SERVICE:
                Logger.d(TAG,"当前GPS状态为服务区外状态");
                break;
            // GPS状态为暂停服务时
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Logger.d(TAG,"当前GPS状态为暂停服务状态");
                break;
        }
    }

    @Override
    public void UpdateGPSStatus(GpsStatus pGpsStatus) {

    }
    /**
     * 通过经纬度获取距离(单位：米)
     *
     * @param latitude1
     * @param longitude1
     * @param latitude2
     * @param longitude2
     * @return 距离 单位：米
     */
    public double getDistance(double latitude1, double longitude1, double latitude2,
                              double longitude2) {
        // Haversine distance on a sphere of EARTH_RADIUS. For example, two points 0.001° apart in
        // latitude at the same longitude give a ≈ 1.745e-5 rad and b = 0, so s ≈ a and the arc is
        // about 111.32 m before rounding.
        double Lat1 = rad(latitude1); // 纬度
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(longitude1) - rad(longitude2); //经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1)
                * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));//计算两点距离的公式
        s = s * EARTH_RADIUS;//弧长乘地球半径（半径为米）
        // Math.round returns a long and the division is integer division, so the result is whole
        // meters: 111.32 m becomes 1113195 / 10000 = 111.
        s = Math.round(s * 10000) / 10000;//精确距离的数值
        return s;
    }

    /**
     * 转化为弧度(rad)
     */
    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    @Override
    public void LocationParshHome(BDLocation location) {
//比较距离
        SharedPreferences pre = getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
        String locationinfo = pre.getString("locationinfogps", "");
        if (locationinfo.length()>0&&locationinfo.contains(",")) {
            //经纬度的比对
            int iL = locationinfo.indexOf(",");
            double laSet = Double.valueOf(locationinfo.substring(0, iL));
            double llSet = Double.valueOf(locationinfo.substring(iL + 1));
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            //与基准位置的距离
            double distance = getDistance(laSet, llSet, latitude, longitude);
            Logger.d(TAG, "两次的经纬度结果" + distance);
            double lalo=getDistance(39.957513,116.426568,39.957364,116.427578);
            Logger.d(TAG, "00的经纬度结果" +lalo);
            // Distances are whole meters, so any reading of at least one meter shows the toast.
            if (distance > 0) {

                Toast.makeText(this,"位置信息更新了"+distance,Toast.LENGTH_LONG).show();
            }

    }
    }

    @Override
    public synchronized void onFail(Equipment equipment) {
        Log.i(TAG,"开始失败"+equipment.getDalias());
        if(isInHome){
            showNoticefaction("房间"+equipment.getGroupname()+"设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败",noticeId);
        }else{
            showNoticefaction("房间"+equipment.getGroupname()+"设置离家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败设置回家模式失败",noticeId);
        }
        noticeId++;
    }

    @Override
    public synchronized void onSucess(Equipment equipment) {
        Log.i(TAG,"开始成功"+equipment.getDalias()+isInHome);
        if(isInHome){
            showNoticefaction("房间"+equipment.getGroupname()+"设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功",noticeId);
        }else{
            showNoticefaction("房间"+equipment.getGroupname()+"设置离家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功设置回家模式成功",noticeId);
            //把离线成功的网关添加到网关的集合中
            if (!gateIdList.contains(equipment.getDids()) && DeviceType.isGateCamera(equipment.getDtypes())){
                gateIdList.add(equipment.getDids());
            }
        }
        noticeId++;
        // Completion is a size match against the current gateway count, checked on every success.
        // With zero gateways and an empty list the sizes already match, so the flag is set on the
        // first success.
        int gateNum = selectGateCameraDevices();
        if (gateIdList.size()==gateNum){
            //表示设置完成了
            isNotHomeSetSuccess=true;

        }
        Logger.d(TAG,"网关摄像头的个数"+gateNum+"设置离线模式的个数"+gateIdList.size());
    }

    /**
     * Counts the cameras from GlobalRoomDeviceManager whose type string is "11" or "13"; an empty
     * list gives 0.
     */
    private int selectGateCameraDevices() {

        int gateNum=0;
        List<Equipment> equipments = GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices();
        Logger.d(TAG,"摄像头的个数"+equipments.size());
        if(equipments.size()==0){

        }else{
            for (int i = 0; i < equipments.size(); i++) {
                Equipment equipment = equipments.get(i);
                String dtypes = equipment.getDtypes();
                Logger.d(TAG,"摄像头的类型"+dtypes);
                //网关摄像头
                if("11".equals(dtypes)||"13".equals(dtypes)){
                gateNum++;
                }
            }
        }
        return  gateNum;

    }

    /**
     * 进行定时任务处理离家与在家模式
     */
    class QunXTask extends TimerTask {
        private Context context;

        @Override
        public void run() {
            if(isWifiConnected(context)){
                /**
                 * 判断wifi
                 */
                if(mWifiManager!=null){
                    WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                    String ssid = connectionInfo.getSSID();
                    int length = ssid.length();
                    // getSSID returns a known name wrapped in double quotes, so the first and last
                    // characters are dropped before comparing.
                    String ssidName = ssid.substring(1, length - 1);
                    Logger.d(TAG,"服务中的网络变化为" + ssid);
                    //通过比对wifi判断是否处于离家或者回家模式
                    SharedPreferences pre = getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
                    String locationinfo = pre.getString("locationinfowifi", "");
                    Logger.d(TAG,"服务中长度"+ssidName.length()+"--"+locationinfo.length());
                    Logger.d(TAG,"服务中的网络指定基准wifi" + ssid);
                    // With no stored Wi-Fi name, no mode is sent.
                    if (locationinfo.length() > 0) {
                         if (!ssidName.equals(locationinfo)) {
                            //判断比对结果
                            Logger.d(TAG,"服务中的网络与指定网络不同"+isNotHomeSetSuccess+ssidName+"--"+locationinfo +isInHome);
                            // Away: the list is cleared so confirmations are counted again, but
                            // once isNotHomeSetSuccess is true, further changes away from home
                            // send nothing.
                            isInHome=false;
                            gateIdList.clear();//清空离线设置成功的集合，进行统计
                            //当摄像头离家模式设置完毕后，不进行网关摄像头设置离线模式
                            if (!isNotHomeSetSuccess) {
                                //未设置完毕就去进行网关离线模式设置
                                HomeModeManager.getInsatance().startAllEquipmentHomeMode(HomeModeManager.remove_home, MyService.this);
                            }

                        } else {
                            Logger.d(TAG,"服务中的网络相同"+isNotHomeSetSuccess+ssidName+"--"+locationinfo +isInHome);
                            // Back on the home network the completion flag is reset so the next
                            // departure sends away mode again; go_home is sent on every match,
                            // even if the mode was already home.
                            isInHome=true;
                            gateIdList.clear();//清空已经离线模式设置的网关摄像头的集合
                            isNotHomeSetSuccess=false;
                            HomeModeManager.getInsatance().startAllEquipmentHomeMode(HomeModeManager.go_home, MyService.this);
                        }
                    }
                }

            }else if(isNetworkConnected(context)){
                Logger.d(TAG, "有3g流量");
                //当前为3g网络
                isInHome=false;//默认为离家模式
                gateIdList.clear();//清空已经离线模式设置的网关摄像头的集合
                if (!isNotHomeSetSuccess) {
                    //未设置完毕就去进行网关离线模式设置
                    HomeModeManager.getInsatance().startAllEquipmentHomeMode(HomeModeManager.remove_home, MyService.this);
                }
            }
        }
        public QunXTask(Context context) {
            super();
            this.context = context;
        }


        /**
         * True only for an active network that reports itself available; it is consulted only
         * after the Wi-Fi check returns false.
         */
        private boolean isNetworkConnected(Context context)
        {
            if (context != null)
            {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null)
                {
                    return mNetworkInfo.isAvailable();
                }
            }
            return false;
        }


        /**
         * Reports the Wi-Fi network's isAvailable state; a null context or missing Wi-Fi info
         * gives false.
         */
        public boolean isWifiConnected(Context context)
        {
            if (context != null)
            {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWiFiNetworkInfo != null)
                {
                    return mWiFiNetworkInfo.isAvailable();
                }
            }
            return false;
        }

    }
}
