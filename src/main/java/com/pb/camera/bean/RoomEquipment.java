package com.pb.camera.bean;

/**
 * function=DevGroup 的回复：一个房间的设备，与 AllDevice 同形
 */
public class RoomEquipment extends AllDevice {
}
