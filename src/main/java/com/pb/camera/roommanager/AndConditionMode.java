/*
 * Serializes a scene whose conditions must all hold. getCs folds every selected condition device
 * into one JSON object, and each field of that object joins the per-device values with ":". getAs
 * emits a single camera action. Both methods read state kept by ConditionMode, where
 * mSelectedEquipments and mTimeList are parallel by index, so each selected device needs a time
 * entry before getCs runs. The resulting strings are consumed by ConditionMode.getUploadUrl.
 */
package com.pb.camera.roommanager;

import android.util.Log;

import com.pb.camera.bean.Action;
import com.pb.camera.bean.Equipment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndConditionMode extends ConditionMode {

    /**
     * The no-argument form leaves the base lists unset; they are filled when changeConditionMode
     * copies another mode.
     */
    public AndConditionMode() {
        this.mModeDescribe = "满足全部条件";
    }

    /**
     * Throws IllegalStateException through the base constructor when the device is not a gateway
     * camera or its room is unknown.
     */
    public AndConditionMode(Equipment cameraEquipment) {
        super(cameraEquipment);
        this.mModeDescribe = "满足全部条件";
    }

    @Override
    public String getCs() {
        JSONArray jsonArray = new JSONArray();
        try {
            // With no condition devices there is nothing to upload, so null is returned rather
            // than an empty array.
            if (mSelectedEquipments.size() == 0) {
                return null;
            }
            final List<String> timeList = mTimeList;
            JSONObject object = new JSONObject();
            String operation = "";
            String time = "";
            String value = "";
            String attr = "";
            String timeOpera = "";
            String productType = "";
            String deviceId = "";

            // Example: two devices with times "30秒内" and "10秒后" give time "30:10" and timeOper
            // "2:1". The first device starts each string and later ones are appended after a
            // colon, so positions line up across all seven fields.
            for (int i = 0; i < mSelectedEquipments.size(); i++) {
                final Equipment equipment = mSelectedEquipments.get(i);
                if (i == 0) {
                    time = getTimeValue(timeList.get(i));
                    operation = getOperation(equipment);
                    value = getValue(equipment);
                    attr = getAttr(equipment);
                    deviceId = getDeviceId(equipment);
                    timeOpera = getTimeOper(equipment.getDtypes(), timeList.get(i));
                    productType = equipment.getDtypes();
                } else {
                    time = time + ":" + getTimeValue(timeList.get(i));
                    operation = operation + ":" + getOperation(equipment);
                    value = value + ":" + getValue(equipment);
                    attr = attr + ":" + getAttr(equipment);
                    deviceId = deviceId + ":" + getDeviceId(equipment);
                    timeOpera = timeOpera + ":" + getTimeOper(equipment.getDtypes(), timeList.get(i));
                    productType = productType + ":" + equipment.getDtypes();
                }
            }
            object.put("operation", operation);
            object.put("time", time);
            object.put("attr", attr);
            object.put("timeOper", timeOpera);
            object.put("value", value);
            object.put("devId", deviceId);
            object.put("productType", productType);
            // All conditions go into element 0 as one combined condition.
            jsonArray.put(0, object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the exception is printed and whatever array was built so far is
        // returned.
        return jsonArray.toString();
    }

    @Override
    public String getAs() {
        // The action fires with time fixed at "1". Its ctrl defaults to "1" when no action is
        // selected, and only the first selected action's ctrl is used.
        String conTime = "1";
        JSONArray jsonArray = new JSONArray();
        String ctrl;
        if (mSelectedAction == null || mSelectedAction.size() == 0) {
            ctrl = "1";
        } else {
            ctrl = mSelectedAction.get(0).getCtrl();
        }
        try {
            JSONObject object = new JSONObject();
            // The action always targets the gateway camera, identified by its uid rather than a
            // did.
            Equipment cameraEquipment = mCameraEquipment;
            object.put("time", conTime);
            object.put("ctrl", ctrl);
            object.put("devId", cameraEquipment.getUids());
            object.put("productType", cameraEquipment.getDtypes());
            jsonArray.put(0, object);
            Log.i("123", "size0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    @Override
    public void analyseHomeActionJson(List<Action> actionList) {
        super.analyseHomeActionJson(actionList);
        // An action is kept only if its device is in this room and setActionCtrlName accepts it.
        // The contains check prevents the same action from being listed twice.
        if(actionList == null || actionList.size() == 0){
            return;
        }
        int size = actionList.size();
        for(int i = 0; i < size; i++){
            Action action = actionList.get(i);
            String deviceId = action.getDevId();
            Equipment equipment = judgeIfEuqipmentEsitx(deviceId);
            if(equipment != null && equipment.setActionCtrlName(action)){
                if(!mSelectedAction.contains(action)){
                    mSelectedAction.add(action);
                }
            }
        }
    }

    @Override
    public void changeConditionMode(ConditionMode conditionMode) {
        // After the base copy, any entry still holding "或者" is reset to the default display time
        // "30秒内".
        super.changeConditionMode(conditionMode);
        for (int i = 0;i < mTimeList.size();i++){
            if(mTimeList.get(i).contains("或者"))
                mTimeList.set(i,getDefaultDisplayIntervalTime());
        }
    }

    /**
     * Keeps the base answer, which is true.
     */
    @Override
    public boolean canSetConditionIntervalTime() {
        return super.canSetConditionIntervalTime();
    }
}
