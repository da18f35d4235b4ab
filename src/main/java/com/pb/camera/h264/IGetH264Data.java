/*
 * Callback that receives a buffer of H.264 video bytes.
 */
package com.pb.camera.h264;

public interface IGetH264Data {
    void onGetH264Data(byte[] h264Buffer);
}
