package com.pb.camera.h264;

import java.io.InputStream;

/***
 *功能描述：封装得到Aacbuffer的接口
 */

public interface AudioBufferDoneInterface {


    //一个AAC ADTS帧记录了帧的大小、帧的类型，并包含有一个字节的错误校验码
    void onAudioBufferUpdate(InputStream inputStreamm);
}
