package com.pb.camera.bean;

/**
 * 云台摄像头的云端录像（function=QryCloudVideoList 的 data 元素）
 */
public class CradleMoive {
}
