/*
 * Converts device records returned by the server into typed equipment subclasses, and answers type
 * questions by delegating to DeviceType on the dtypes string. Lookups by room or by device id go
 * through the GlobalRoomDeviceManager singleton: the per-room manager supplies the gateway, and
 * the global camera and other-device lists are searched by id. toEquipments applies toEquipment to
 * a list in place, so the caller's list is changed and also returned. All methods are static and
 * keep no state of their own.
 */
package com.pb.camera.helper;

import android.util.Log;

import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.equipment.CloseWindowDectorEquipment;
import com.pb.camera.equipment.CloudGateCamera;
import com.pb.camera.equipment.Curtain;
import com.pb.camera.equipment.EnvironmentEquipment;
import com.pb.camera.equipment.GateCamera;
import com.pb.camera.equipment.InfraRedEquipment;
import com.pb.camera.equipment.NoGateCloundCamera;
import com.pb.camera.equipment.NormalCamera;
import com.pb.camera.equipment.SingnalCloseWindowDector;
import com.pb.camera.equipment.WaterImmersionEquipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommode.object.DeviceType;

import java.util.Iterator;
import java.util.List;

/****
 * 实体对象的转换工具
 */
public class EquipmentHelper {

    /**
     * Returns false for null equipment. Otherwise the answer depends only on
     * DeviceType.isCameraDevice for the type string.
     */
    public static boolean isCameraEuqipment(Equipment equipment) {
        if (equipment != null) {
            String type = equipment.getDtypes();
            /**
             * 如果是网关 和摄像机 其他返回false
             */
            if (DeviceType.isCameraDevice(type)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public static boolean isGateEquipment(Equipment equipment) {
        if (equipment == null) {
            return false;
        }
        String type = equipment.getDtypes();
        if (DeviceType.isGateCamera(type)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isNormalCamera(Equipment equipment) {
        if (equipment == null) {
            return false;
        }

        String type = equipment.getDtypes();
        if (DeviceType.isNormalCamera(type)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是环境类的类
     *
     * @param equipment
     * @return
     */
    public static boolean isEnvironmentDevice(Equipment equipment) {
        if (equipment == null) {
            return false;
        }
        String type = equipment.getDtypes();
        if (DeviceType.isEnvironmentDevice(type)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是环境类的网关
     *
     * @param equipment
     * @return
     */
    public static boolean isEnvironmentGate(Equipment equipment) {
        if (equipment == null) {
            return false;
        }
        String type = equipment.getDtypes();
        if (DeviceType.isEnvironmentGate(type)) {
            return true;
        }
        return false;
    }

    /**
     * 是否有环境类网关
     *
     * @param equipments
     * @return
     */
    public static Equipment hasEnvironemntGate(List<Equipment> equipments) {
        // Returns the first element whose type is an environment gateway, and returns null for a
        // null list or when none matches.
        if (equipments != null) {
            Iterator<Equipment> iterator = equipments.iterator();
            while (iterator.hasNext()) {
                Equipment equipment = iterator.next();
                if (DeviceType.isEnvironmentGate(equipment.getDtypes())) {
                    return equipment;
                }
            }
        }

        return null;
    }

    /**
     * 根据房间ID返回当前能够使用的网关
     *
     * @param room_id
     * @return
     */
    public static Equipment hasGateEquipment(String room_id) {
        // The shared room id has no gateway lookup, so it returns null just like a null id or a
        // room with no manager.
        if (room_id == null || room_id.equals(Room.share_room_id)) {
            return null;
        }

        RoomDeviceManager roomDeviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(room_id);

        if (roomDeviceManager != null) {
            return roomDeviceManager.getGateEquipment();
        }

        return null;
    }

    /**
     * 接口返回的实体对象全部改变成view
     * 类型的实体对象 这样代码里面的逻辑判断就简单多了
     *
     * @param equipment
     * @return 转换后的实体对象,不支持的类型返回null
     */
    public static Equipment toEquipment(Equipment equipment) {
        if (equipment == null) {
            return null;
        }

        String type = equipment.getDtypes();

        // A switch on a null String throws NullPointerException, so a record with no type is
        // returned unchanged instead of being converted.
        if (type == null) {
            return equipment;
        }

        Equipment newEquipment = null;
        switch (type) {
            case "11"://网关摄像机
                newEquipment = new GateCamera();
                break;
            case "3587": //无网关云摄像机
                newEquipment = new NoGateCloundCamera();
                break;
            case "13":
                newEquipment = new CloudGateCamera();
                break;
            case "5"://普通摄像机
            // Types "5" and "3588" both map to the same class.
            case "3588":
                newEquipment = new NormalCamera();
                break;
            case "8":
                newEquipment = new InfraRedEquipment();
                break;
            case "9":
                newEquipment = new CloseWindowDectorEquipment();
                break;
            case"14":
                newEquipment = new Curtain();
                break;
            case "15": //门磁
                newEquipment = new SingnalCloseWindowDector();
                break;
            case "16":
                newEquipment = new WaterImmersionEquipment();
                break;
        }

        // This runs after the switch, so an environment type replaces any class that the switch
        // chose.
        if (DeviceType.isEnvironmentDevice(type)) {
            newEquipment = new EnvironmentEquipment();
        }

        if (newEquipment != null) {
            // Only these eight fields are carried over to the new object, and any other state on
            // the input record is dropped.
            newEquipment.setDalias(equipment.getDalias());
            newEquipment.setDids(equipment.getDids());
            newEquipment.setDtypes(equipment.getDtypes());
            newEquipment.setFlag(equipment.getFlag());
            newEquipment.setDevState(equipment.getDevState());
            newEquipment.setUids(equipment.getUids());
            newEquipment.setGroupid(equipment.getGroupid());
            newEquipment.setGroupname(equipment.getGroupname());
        } else {
            // Unsupported types return null, so callers must handle a null result.
            Log.i("123", "不支持的设备类型" + type);
        }

        return newEquipment;
    }

    /**
     * 将接口返回的对象转换为能够供view显示的数据
     *
     * @param equipments
     * @return
     */
    public static List<Equipment> toEquipments(List<Equipment> equipments) {
        if (equipments == null) {
            return null;
        }

        Equipment equipmentTmp;
        for (int i = 0; i < equipments.size(); i++) {
            equipmentTmp = equipments.get(i);
            equipmentTmp = toEquipment(equipmentTmp);
            if (equipmentTmp != null) {
                // Elements whose type is unsupported stay as the original object, because
                // toEquipment returned null for them. Elements with a null type are set back
                // unchanged.
                equipments.set(i, equipmentTmp);
            }
        }

        return equipments;
    }

    public static Equipment findEquipmentByDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }

        GlobalRoomDeviceManager globalRoomDeviceManager = GlobalRoomDeviceManager.getInstance();
        Equipment tmp;
        // Cameras are searched before other devices, and the first record whose dids or uids
        // equals deviceId is returned, so a camera wins when both lists hold a match.
        int size = globalRoomDeviceManager.getmAllCameraDeivices().size();

        for (int i = 0; i < size; i++) {
            tmp = (Equipment) globalRoomDeviceManager.getmAllCameraDeivices().get(i);

            if (deviceId.equals(tmp.getDids()) || deviceId.equals(tmp.getUids())) {
                return tmp;
            }
        }

        size = globalRoomDeviceManager.getmAllOtherDevices().size();
        for (int i = 0; i < size; i++) {
            tmp = (Equipment) globalRoomDeviceManager.getmAllOtherDevices().get(i);

            if (deviceId.equals(tmp.getDids()) || deviceId.equals(tmp.getUids())) {
                return tmp;
            }
        }

        return null;
    }

}
