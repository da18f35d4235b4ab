/*
 * Callback that receives PCM audio bytes along with a length.
 */
package com.pb.camera.h264;

public interface IGetPcmData {
    void onGetPcmData(byte[] pcmBuffer, int length);
}
