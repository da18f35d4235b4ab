/*
 * Callback through which a decoded video frame, as a PlayByteBuffer, reaches a listener.
 */
package com.pb.camera.h264;

import com.pb.camera.bean.PlayByteBuffer;

/**
 * 收到解码后的一帧图像
 */
public interface VideoBufferUpdateInterface {
    void onVideoBufferUpdate(PlayByteBuffer playByteBuffer);
}
