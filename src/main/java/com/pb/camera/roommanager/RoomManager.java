/*
 * Process-wide singleton holding the ordered list of rooms: ordinary rooms first, then the share
 * room, then the environment room at the very end. Adding, renaming and deleting rooms notify the
 * registered RoomChangeListeners, the first of which is the GlobalRoomDeviceManager subscribed
 * when the singleton is created. The share and environment rooms are built by their own init
 * methods, which create their device managers and register them with the global manager directly.
 * clear and resetRoomManager drop the instance, so the next getRoomManager call starts empty.
 */
package com.pb.camera.roommanager;

import android.util.Log;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.Room;
import com.pb.camera.bean.ShareCamera;
import com.pb.camera.minterface.RoomChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoomManager {
	private List<Room> rooms = new ArrayList<Room>();
	/**
	 * Nulled by clear and resetRoomManager; the next getRoomManager call then builds a new
	 * instance.
	 */
	public static RoomManager roomManager;
	private List<RoomChangeListener> mListener;
	private Room mShareRoom;
	private Room mEnvironemtRoom;

	private RoomManager() {

	}

	/**
	 * Unlike clear, leaves the listener list and share room reference on the discarded instance
	 * untouched.
	 */
	public static void resetRoomManager() {
		if (roomManager != null) {
			roomManager.getRooms().clear();
			roomManager = null;
		}
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the new instance gets
	 * GlobalRoomDeviceManager as a room listener, which keeps mListener non-null for the notify
	 * methods that never check it.
	 */
	public static synchronized RoomManager getRoomManager() {
		if (roomManager == null) {
			roomManager = new RoomManager();
			roomManager.addRoomChangeListener(GlobalRoomDeviceManager
					.getInstance());
		}
		return roomManager;
	}

	public List<Room> getRooms() {
		Log.i("123", "所有的房间总共" + rooms.size());

		return rooms;
	}

	/**
	 * A null argument is replaced by an empty list, so the global manager still receives a
	 * non-null list; rooms are appended after any already present.
	 */
	public void initialRooms(List<Room> rooms) {
		if (rooms == null) {
			rooms = new ArrayList<Room>();
		}

		this.rooms.addAll(rooms);
		GlobalRoomDeviceManager.getInstance().initialRooms(rooms);
	}

	/**
	 * Appends the environment room and registers its device manager without firing onRoomAdd,
	 * unlike addEnvironemtRoom.
	 */
	public void initEnvironemntRoom(Room environemtRoom) {
		if (environemtRoom != null) {
			mEnvironemtRoom = environemtRoom;
			rooms.add(environemtRoom);
			EnvironmentRoomDeviceManager roomDeviceManager = new EnvironmentRoomDeviceManager(
					environemtRoom);
			GlobalRoomDeviceManager.getInstance().addRoomDecviceManager(
					roomDeviceManager);
		}

	}

	/**
	 * Any previous share room is removed first, so each call rebuilds it from shareCameraList.
	 */
	public void initShareRoom(List<ShareCamera> shareCameraList) {
		if (mShareRoom != null && rooms != null) {
			rooms.remove(mShareRoom);
			Log.i("123", "共享摄像头没有加载");
			mShareRoom = null;
		}
		if (mShareRoom == null) {
			mShareRoom = new Room();
			mShareRoom.setName("分享");
			mShareRoom.setGids(Room.share_room_id);
			// The share room goes just before the environment room when one exists: with rooms [A,
			// B, Env], size 3 gives pos 2 and the list becomes [A, B, Share, Env].
			int pos = rooms.size();
			if (mEnvironemtRoom != null)
				pos--;
			rooms.add(pos, mShareRoom);
			RoomDeviceManager deviceManager = new RoomDeviceManager(mShareRoom);
			// Shared cameras go straight into the camera list, bypassing addDevice, so they are
			// not in getmRoomDevices and no listener hears of them.
			deviceManager.getmCameraDevices().addAll(shareCameraList);
			GlobalRoomDeviceManager.getInstance().addRoomDecviceManager(
					deviceManager);

		}
	}

	public boolean hasShareRoom() {
		return mShareRoom != null;
	}

	/**
	 * Removes the share room's device manager from the global manager before dropping the room
	 * itself; false if there is no share room.
	 */
	public boolean deleteShareRoom() {
		if (mShareRoom == null) {

			return false;
		}
		RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance()
				.getDeviceManager(mShareRoom.getGids());
		GlobalRoomDeviceManager.getInstance().removeDeviceManager(rdm);
		rooms.remove(mShareRoom);
		mShareRoom = null;
		return true;
	}

	/**
	 * Returns false for a room already in the list (by Room.equals) or one with a null or empty
	 * id, the latter also showing a toast.
	 */
	public boolean addRoom(Room room) {
		Log.i("123", "房间的名字" + room.getName() + room.getGids());
		if (rooms != null) {
			if (!rooms.contains(room)) {
				if (room.getGids() == null || room.getGids().equals("")) {
					Toast.makeText(
							App.getInstance(),
							App.getInstance().getResources()
									.getString(R.string.room_id_notempty),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				// Example: with rooms [A, Share, Env], size 3 minus 2 gives pos 1, so the list
				// becomes [A, New, Share, Env].
				int size = rooms.size();
				int pos = size;
				// 分享房间和环境房间始终放在列表末尾
				if (mShareRoom != null)
					pos--;
				if (mEnvironemtRoom != null)
					pos--;
				rooms.add(pos, room);
				onRoomAdd(room);
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects "gid" and "gname" keys; a missing key throws inside the try and yields false, as
	 * does any exception from addRoom.
	 */
	public boolean addRoom(Map<String, Object> map) {
		Room newRoom = new Room();
		try {
			String gid = map.get("gid").toString();
			newRoom.setGids(gid);
			newRoom.setName(map.get("gname").toString());
			return addRoom(newRoom);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Appends at the very end and notifies listeners; a room already in the list is ignored.
	 */
	public void addEnvironemtRoom(Room room) {
		if (room == null)
			return;
		if (!rooms.contains(room)) {
			mEnvironemtRoom = room;
			rooms.add(room);
			GlobalRoomDeviceManager.getInstance().addRoomDecviceManager(
					new EnvironmentRoomDeviceManager(room));
			onRoomAdd(room);

		}
	}

	/**
	 * Removes the first room whose id equals homeid, clearing the share or environment reference
	 * if it was one of them, then notifies listeners; an unknown id does nothing.
	 */
	public void deleteRoom(String homeid) {
		if (rooms == null)
			return;
		String id;
		for (int i = 0; i < rooms.size(); i++) {
			Room r = rooms.get(i);
			id = r.getGids();
			if (id.equals(homeid)) {
				if (mShareRoom == r) {
					if (mShareRoom.getGids().equals(homeid)) {
						mShareRoom = null;
					}

				}
				if (mEnvironemtRoom == r) {
					if (mEnvironemtRoom.getGids().equals(homeid)) {
						mEnvironemtRoom = null;
					}

				}
				rooms.remove(r);
				onRoomDelete(r);
				return;
			}
		}
	}

	/**
	 * Renames only the first matching room and notifies listeners once.
	 */
	public void renameRoom(String homeid, String homeName) {
		if (rooms == null)
			return;
		for (Room r : rooms) {
			String id = r.getGids();
			if (id.equals(homeid)) {
				r.setName(homeName);
				onRoomRename(r);
				return;
			}
		}
	}

	/**
	 * Also drops every listener and the singleton itself; the next getRoomManager call subscribes
	 * GlobalRoomDeviceManager again.
	 */
	public void clear() {
		if (rooms != null) {
			rooms.clear();
		}
		if (mListener != null) {
			mListener.clear();
		}
		if (mShareRoom != null) {
			mShareRoom = null;
		}
		roomManager = null;
	}

	private void onRoomAdd(Room room) {
		for (int i = 0; i < mListener.size(); i++) {
			mListener.get(i).onAddRoom(room);
		}
	}

	private void onRoomRename(Room room) {
		for (int i = 0; i < mListener.size(); i++) {
			mListener.get(i).onRoomRename(room);
		}
	}

	private void onRoomDelete(Room room) {
		for (int i = 0; i < mListener.size(); i++) {
			mListener.get(i).onRoomDelete(room);
		}
	}

	/**
	 * Unlike RoomDeviceManager, a listener already registered is not added again.
	 */
	public void addRoomChangeListener(RoomChangeListener listener) {
		if (mListener == null) {
			mListener = new ArrayList<RoomChangeListener>();
		}
		if (!mListener.contains(listener)) {
			mListener.add(listener);
			Log.i("123", "添加家庭");
		}
	}

	public void removeRoomChangeListener(RoomChangeListener lisener) {
		if (mListener != null) {
			mListener.remove(lisener);
		}
	}

	public Room getEnvironemtRoom() {
		return mEnvironemtRoom;
	}

}
