/*
 * Adds six preset-position actions to the camera type. Control codes 18 to 23 map to names
 * numbered 1 to 6, and the same mapping works in reverse to name an existing action from its
 * control code.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;

import com.pb.camera.bean.Action;

/**
 * 智能摄像头 带有云台
 */
@SuppressLint("ParcelCreator")
public class CloudGateCamera extends GateCamera {
	@Override
	public Action[] getDefaultAction() {
		int lenght = 6;
		int ctrl = 18;// 预设位是从18开始到23
		Action actions[] = new Action[lenght];
		for (int i = 0; i < lenght; i++) {
			String ctrName = "旋转到预定位置" + (i + 1);
			// Addition runs before string concatenation, so for i = 2 this gives (18 + 2) + "" =
			// "20".
			String ctrlValue = ctrl + i + "";
			actions[i] = new Action(getDtypes(), getDtypes(), ctrlValue, "1");
			actions[i].setCtrlName(ctrName);
		}
		return actions;
	}

	/**
	 * 云台camera设置命令名字
	 */
	@Override
	public boolean setActionCtrlName(Action action) {
		boolean setSucess;
		// Only actions whose device id equals this camera's uid get a name; a null action or null
		// id returns false.
		if (action != null && action.getDevId() != null && action.getDevId().equals(getUids())) {
			String name = getCtrlNname(action.getCtrl());
			if (name != null) {
				action.setCtrlName(name);
				setSucess = true;
				return setSucess;
			}
		}
		setSucess = false;
		return setSucess;
	}

	public String getCtrlNname(String ctrl) {
		try {
			int value = Integer.parseInt(ctrl);
			// Only 18 to 23 are preset codes, so "20" gives 20 - 17 = 3. Non-numeric or null input
			// is caught and yields null.
			if (value > 17 && value < 24) {
				int real = value - 17;// 该设备还有其他命令，真正的预设位是从1开始的
				return "旋转到预定位置" + (real);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
