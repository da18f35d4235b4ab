package com.pb.camera.work;

/**
 * 百度定位管理。MyService 只声明了该类型的字段；定位由 utils.LocationUtils 完成
 */
public class LocationManagerBd {
}
