package com.pb.camera.bean;

/**
 * description：消息首页通知入口类
 */
public class EventMessages {
}
