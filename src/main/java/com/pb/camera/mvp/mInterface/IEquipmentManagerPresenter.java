/*
 * Actions a presenter offers on a device: rename, delete with a forgeDelete flag, refresh by id.
 */
package com.pb.camera.mvp.mInterface;

import com.pb.camera.bean.Equipment;

public interface IEquipmentManagerPresenter {
	public void renameEquipment(final Equipment equipment,final String newName);
	public void deleteEquipmet(final Equipment equipment, boolean forgeDelete);
	public void refreshEquipment(String device_id);
}
