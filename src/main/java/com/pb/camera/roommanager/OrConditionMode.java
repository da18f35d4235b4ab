/*
 * Condition mode where any one of the selected conditions triggers the scene. It builds the
 * condition (getCs) and action (getAs) JSON arrays from the selected equipment, time list and
 * action list kept by ConditionMode. It also rebuilds the selected actions from parsed Action
 * objects.
 */
package com.pb.camera.roommanager;

import com.pb.camera.bean.Action;
import com.pb.camera.bean.Condition;
import com.pb.camera.bean.Equipment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrConditionMode extends ConditionMode {

	public OrConditionMode(Equipment cameraEquipment) {
		super(cameraEquipment);
		mModeDescribe="满足任一条件";
	}
	
	public OrConditionMode(){
		mModeDescribe="满足任一条件";
	}

	@Override
	public boolean canSetConditionIntervalTime() {
		return false;
	}

	@Override
	public String getCs() {
		// {"operation":4,"attr":4,"value":"2","devId":"XXXX","productType":"S1","time":"7_8_"}，
		JSONArray ja = new JSONArray();
		List<Equipment> eqList = mSelectedEquipments;
		// No selected equipment gives null instead of an empty array.
		if(eqList.size()==0){
			return null;
		}
		for (int i = 0; i < mSelectedEquipments.size(); i++) {
			try {
				// mTimeList is read in step with mSelectedEquipments by index, so it must hold at
				// least as many entries as there are selected devices.
				List<String> sl =mTimeList;
				Equipment eq = eqList.get(i);
				JSONObject jo = new JSONObject();
				// 获取操作符
				String operation = getOperation(eq);
				// 获取触发条件
				String value = getValue(eq);
				// 获取触发条件的属性
				String attr = getAttr(eq);
				// 获取时间
				String time = getTimeValue(sl.get(i));
				// 获取时间操作符
				String timeOpera = getTimeOper(eq.getDtypes(),sl.get(i));

				// 获取设备的类型
				String productType = eq.getDtypes();
				// 获取设备的id
				String devId = getDeviceId(eq);
				jo.put("operation", operation);
				jo.put("time", time);
				jo.put("attr", attr);
				jo.put("timeOper", timeOpera);
				jo.put("value", value);
				jo.put("devId", devId);
				jo.put("productType", productType);
				// Put at an explicit index: if an earlier entry threw JSONException, org.json
				// fills the skipped slot with null.
				ja.put(i, jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return ja.toString();
	}
	
	@Override
	public String getAs() {
		//[{"time":"22_9_","devId":"XXXX","ctrl":5,"productType":"PB820"}]其中time随便写
		JSONArray ja = new JSONArray();
		String ctrl=null;
		// With no selected action the control value defaults to "1"; otherwise only the first
		// action's ctrl is used for every entry.
		if(mSelectedAction==null||mSelectedAction.size()==0){
			ctrl="1";
		}else{
			ctrl=mSelectedAction.get(0).getCtrl();
		}
			for (int i = 0; i < mSelectedEquipments.size(); i++) {
				try {
					JSONObject jo = new JSONObject();
					// Every entry is built from the camera equipment, so the array holds one
					// identical object per selected device; three selected sensors give three
					// copies.
					Equipment eq =mCameraEquipment;
					jo.put("time", "1");
					jo.put("ctrl",ctrl);
					jo.put("devId", eq.getUids());
					jo.put("productType", eq.getDtypes());
					ja.put(i, jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
			}
		return ja.toString();
	}

	@Override
	public void changeConditionMode(ConditionMode conditionMode) {
		super.changeConditionMode(conditionMode);
	}
	
	@Override
	public List<Equipment> analyseHomeConditionJson(List<Condition> cl) {
		return super.analyseHomeConditionJson(cl);
	}
	
	@Override
	public void analyseHomeActionJson(List<Action> actionList) {
		super.analyseHomeActionJson(actionList);
		if (actionList == null || actionList.size() == 0) {
			return;
		}
		// 获取状态
		int size = actionList.size();
		for (int i = 0; i < size; i++) {
			Action action = actionList.get(i);
			String deviceId = action.getDevId();
			Equipment equipment = judgeIfEuqipmentEsitx(deviceId);
			// 设备已经移除则跳过
			if (equipment == null) {
				continue;
			}
			// 1、增加选择的条件
			if (equipment.setActionCtrlName(action)
					&& !mSelectedAction.contains(action)) {
				mSelectedAction.add(action);
			}

		}
	}
	
	
}
