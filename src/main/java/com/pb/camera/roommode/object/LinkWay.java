package com.pb.camera.roommode.object;

//联动方式
public class LinkWay {
    //拍照属性
    public final static String takePicture="";
    //报警器操作
    public final static String  wran="";

}
