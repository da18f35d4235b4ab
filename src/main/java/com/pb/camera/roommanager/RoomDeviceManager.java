/*
 * Keeps the device list of one room and splits it into camera devices and all other devices, with
 * mRoomDevices holding every entry of both. Each instance registers itself with the
 * GlobalRoomDeviceManager singleton on construction and subscribes that singleton as its first
 * change listener. As a result, addDevice, renameDevice and deleteDevice reach the global manager
 * through onDeviceAdd, onDeviceRenme and onDeviceDelete. intiDevices fills the lists at load time
 * and resetDeviceState changes a device's state, and neither notifies anyone. Two managers are
 * equal when their rooms share an id.
 */
package com.pb.camera.roommanager;

import android.util.Log;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.minterface.RoomDeviceChangeListener;
import com.pb.camera.roommode.object.DeviceType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RoomDeviceManager {
	/**
	 * The room whose id is stamped onto every added device and which decides equals.
	 */
	protected Room mRoom;
	protected List<Equipment> mOtherDevices;
	protected List<Equipment> mRoomDevices;
	protected List<Equipment> mCameraDevices;
	private List<RoomDeviceChangeListener> mListener;

	/**
	 * Merely constructing an instance adds it to the global manager and makes the global manager
	 * the first listener notified of its changes.
	 */
	public RoomDeviceManager(Room room) {
		mRoom = room;
		mCameraDevices = new LinkedList<Equipment>();
		mOtherDevices = new LinkedList<Equipment>();
		mRoomDevices = new LinkedList<Equipment>();
		GlobalRoomDeviceManager.getInstance().addRoomDecviceManager(this);
		addDeviceChangedListener(GlobalRoomDeviceManager.getInstance());
	}

	public List<Equipment> getmRoomDevices() {
		return mRoomDevices;
	}

	public List<Equipment> getmOtherDevices() {
		return mOtherDevices;
	}

	public List<Equipment> getmCameraDevices() {
		return mCameraDevices;
	}

	public Room getmRoom() {
		return mRoom;
	}

	/**
	 * Matches the id case-sensitively against getDids and acts on the first hit only; returns
	 * false when no device has the id.
	 */
	public boolean deleteDevice(String deviceId) {
		for (int i = 0; i < mRoomDevices.size(); i++) {
			if (mRoomDevices.get(i).getDids().equals(deviceId)) {
				Equipment ep = mRoomDevices.get(i);
				// The device is removed by object from the full list, then from whichever split
				// list its type puts it in.
				mRoomDevices.remove(ep);

				if (EquipmentHelper.isCameraEuqipment(ep)) {
					mCameraDevices.remove(ep);
					// 删除网关时，房间内的其他设备也一并移除
					if (EquipmentHelper.isGateEquipment(ep)
							&& mOtherDevices != null) {
						// The global lists lose this room's other devices and the cameras still
						// left here; the gateway itself was already dropped from mCameraDevices
						// above, so it is not part of this removeAll.
						GlobalRoomDeviceManager.getInstance()
								.getmAllOtherDevices().removeAll(mOtherDevices);
						GlobalRoomDeviceManager.getInstance()
								.getmAllCameraDeivices()
								.removeAll(mCameraDevices);
						mOtherDevices.clear();
						mRoomDevices.clear();
						mCameraDevices.clear();
					}

				} else {
					if (mOtherDevices != null) {
						mOtherDevices.remove(ep);
					}

				}
				// Listeners hear about the deleted device only, even when a gateway removal
				// cleared the whole room.
				onDeviceDelete(ep);
				return true;
			}

		}
		return false;
	}

	public void clear() {
		mRoomDevices.clear();
		mOtherDevices.clear();
		mCameraDevices.clear();
	}

	/**
	 * Checks type, then id, then room id; the first one that is null or empty shows a toast and
	 * gives false.
	 */
	protected boolean checkDevice(Equipment eq) {
		if (eq.getDtypes() == null || eq.getDtypes().equals("")) {
			warn("设备类型不可以是空");
			return false;
		}

		if (eq.getDids() == null || eq.getDids().equals("")) {
			warn("设备id不可以是空");
			return false;
		}
		if (eq.getGroupid() == null || eq.getGroupid().equals("")) {
			warn("设备房间号不可是是空");
			return false;
		}

		return true;
	}

	private void warn(String info) {
		Toast.makeText(App.getInstance(), info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the object returned by EquipmentHelper.toEquipment rather than eq, after overwriting
	 * its room id and name with this room's; a null conversion result gives false.
	 */
	public boolean addDevice(Equipment eq) {
		Log.i("123", "新家的设备" + eq.getGroupname() + eq.getGroupid()
				+ eq.getDalias());
		Equipment equipment = EquipmentHelper.toEquipment(eq);
		if (equipment == null)
			return false;
		equipment.setGroupid(mRoom.getGids());
		equipment.setGroupname(mRoom.getName());
		// Only reached if a subclass nulled the list; this path stores the device in the full list
		// alone, skipping the camera/other split and the listener call.
		if (mRoomDevices == null) {
			mRoomDevices = new ArrayList<Equipment>();
			if (checkDevice(equipment)) {
				mRoomDevices.add(equipment);
				return true;
			}
			return false;
		} else {
			// Duplicates are judged by Equipment.equals; a device already present gives false
			// without notification.
			if (!mRoomDevices.contains(equipment)) {
				Log.i("123", "开始新家的设备");
				if (checkDevice(equipment)) {
					mRoomDevices.add(equipment);
					if (EquipmentHelper.isCameraEuqipment(equipment)) {
						mCameraDevices.add(equipment);
					} else {
						mOtherDevices.add(equipment);
					}
					onDeviceAdd(equipment);
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Load-time counterpart of addDevice: stores eq itself, sets only its room id (not its room
	 * name), and fires no onDeviceAdd.
	 */
	public boolean intiDevices(Equipment eq) {

		if (mRoomDevices == null) {
			mRoomDevices = new ArrayList<Equipment>();
			eq.setGroupid(mRoom.getGids());

			if (checkDevice(eq)) {
				mRoomDevices.add(eq);
				return true;
			} else {
				return false;
			}

		}

		if (!mRoomDevices.contains(eq)) {
			eq.setGroupid(mRoom.getGids());

			if (checkDevice(eq)) {
				mRoomDevices.add(eq);

				if (EquipmentHelper.isCameraEuqipment(eq)) {
					mCameraDevices.add(eq);
				} else {

					mOtherDevices.add(eq);
				}
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	/**
	 * Renames the first device whose id matches exactly and notifies listeners with the updated
	 * object.
	 */
	public boolean renameDevice(String deviceNewName, String deviceId) {
		for (int i = 0; i < mRoomDevices.size(); i++) {
			if (mRoomDevices.get(i).getDids().equals(deviceId)) {
				mRoomDevices.get(i).setDalias(deviceNewName);
				onDeviceRenme(mRoomDevices.get(i));
				return true;

			}

		}
		return false;
	}

	/**
	 * Only "0" and "1" are accepted as states; the id match here ignores case, unlike deleteDevice
	 * and renameDevice, and no listener is notified.
	 */
	public boolean resetDeviceState(String deviceId, String deviceState) {
		if (deviceId == null || deviceState == null
				|| !(deviceState.equals("0") || deviceState.equals("1")))
			return false;
		for (int i = 0; i < mRoomDevices.size(); i++) {
			Equipment equipment = mRoomDevices.get(i);
			if (equipment.getDids().equalsIgnoreCase(deviceId)) {
				equipment.setDevState(deviceState);
				return true;
			}

		}
		return false;

	}

	/**
	 * Listeners are called in registration order and duplicates are kept, so adding the same
	 * listener twice makes it hear each event twice.
	 */
	public void addDeviceChangedListener(RoomDeviceChangeListener listener) {
		if (mListener == null)
			mListener = new ArrayList<RoomDeviceChangeListener>();
		mListener.add(listener);
	}

	public void deleteDeviceChangedListener(RoomDeviceChangeListener listener) {
		if (mListener != null) {
			mListener.remove(listener);
		}
	}

	/**
	 * Returns the first device, in insertion order, whose type string DeviceType reports as a
	 * gateway; null when the room has none.
	 */
	public Equipment getGateEquipment() {
		for (int i = 0; i < mRoomDevices.size(); i++) {
			Equipment equipment = mRoomDevices.get(i);
			if (DeviceType.isGateEquipment(equipment.getDtypes())) {
				return equipment;
			}
		}
		return null;
	}

	protected void onDeviceAdd(Equipment eq) {
		if (mListener != null) {
			for (int i = 0; i < mListener.size(); i++) {
				mListener.get(i).onDeviceAdd(eq, this);
				Log.i("123", "添加设备了啦啦");
			}
		}
	}

	protected void onDeviceRenme(Equipment eq) {
		if (mListener != null) {
			for (int i = 0; i < mListener.size(); i++) {
				mListener.get(i).onDeviceRename(eq, this);
			}
		}
	}

	protected void onDeviceDelete(Equipment eq) {
		if (mListener != null) {
			for (int i = 0; i < mListener.size(); i++) {
				mListener.get(i).onDeviceDelete(eq, this);
			}
		}
	}

	/**
	 * Rooms with the same gids make equal managers, with two null ids also counting as equal; any
	 * other object falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof RoomDeviceManager) {
			RoomDeviceManager rdm = (RoomDeviceManager) o;
			String gids = this.mRoom.getGids();
			String otherGids = rdm.getmRoom().getGids();
			return gids == null ? otherGids == null : gids.equals(otherGids);
		}
		return super.equals(o);
	}
}
