/*
 * Process-wide store, keyed by string, that holds a Boolean flag and an optional Bundle of details
 * per device. getInstance creates the store lazily and clearInfo discards it.
 */
package com.pb.camera.roommanager;

import android.os.Bundle;

import java.util.HashMap;

/*
 * 保存设备的标识信息和描述信息
 */
public class CameraHardWareInfoManager {
    /**
     * Details Bundle per key; written only when both the key and the Bundle are non-null.
     */
    private HashMap<String,Bundle> mUpdateInfo;
    private HashMap<String,Boolean> mUpdateMap;
    private static CameraHardWareInfoManager cameraHardWareInfoManager;

    private CameraHardWareInfoManager(){
        mUpdateInfo = new HashMap<String, Bundle>();
        mUpdateMap = new HashMap<String, Boolean>();
    }

    public static CameraHardWareInfoManager getInstance(){
        if(cameraHardWareInfoManager == null)
            cameraHardWareInfoManager = new CameraHardWareInfoManager();
        return cameraHardWareInfoManager;
    }
    /**
     * 将相应的标识信息保存（key不能为空）
     */
    public Boolean addItem(String key, Boolean value){
        // Returns the flag previously stored for the key, or null when the key is null or was
        // absent.
        return key == null ? null:mUpdateMap.put(key,value);
    }

    /**
     * 将相应的标识信息和描述信息保存（key不能为空）
     */
    public void addItem(String key, Boolean value, Bundle info){
        if(key != null){
            mUpdateMap.put(key,value);
            if(info != null)
                mUpdateInfo.put(key,info);
        }
    }

    /**
     * 只保存描述信息（key不能为空）
     */
    public void addItemInfo(String key, Bundle info){
        if(key != null && info != null)
            mUpdateInfo.put(key,info);
    }

    /**
     * 获取标识信息
     */
    public Boolean getItem(String key){
        return key == null ? null: mUpdateMap.get(key);
    }

    /**
     * 获取描述信息
     */
    public Bundle getItemInfo(String key){
        // Adds never store a null key, so a null key yields null here.
        return mUpdateInfo.get(key);
    }

    /**
     * Only the flag map is emptied. Dropping the singleton makes the next getInstance start with
     * empty maps, while references already held keep the old Bundle map.
     */
    public void clearInfo(){
        mUpdateMap.clear();
        cameraHardWareInfoManager = null;
    }
}
