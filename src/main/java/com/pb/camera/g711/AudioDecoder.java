/*
 * Queues incoming G.711 frames and decodes them on a background thread into PCM, which goes to an
 * optional listener and to the audio player. addData copies each frame into a synchronized queue.
 * startDecoding launches run(), which starts the player and drains the queue through the native
 * decoder. When stopDecoding clears the flag, the loop ends and the player is stopped from the
 * decode thread.
 */
package com.pb.camera.g711;

import android.util.Log;

import com.pb.camera.h264.IGetPcmData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioDecoder implements Runnable {
    /**
     * 缓冲区大小
     */
    private static final int MAX_BUFFER_SIZE = 20 * 1024;
    /**
     * 单例
     */
    private static AudioDecoder decoder;
    String LOG = "AudioDecoder";
    /**
     * 是否正在解码
     */
    private boolean isDecoding = false;
    /**
     * 存储接收数据的数组
     */
    private List<AudioData> dataList = null;
    private IGetPcmData mIGetPcmData;

    private AudioDecoder() {
        dataList = Collections.synchronizedList(new LinkedList<AudioData>());
    }

    public static AudioDecoder getInstance() {
        // Lazily creates the one shared instance on the first call.
        if (decoder == null) {
            decoder = new AudioDecoder();
        }

        return decoder;
    }

    /**
     * 将接收到的数据添加到列表中
     *
     * @param data
     * @param size
     */
    public void addData(byte[] data, int size) {
        AudioData adata = new AudioData();
        adata.setSize(size);
        // The copy lets the caller reuse its buffer at once; size must not exceed data.length or
        // arraycopy throws.
        byte[] tempData = new byte[size];
        System.arraycopy(data, 0, tempData, 0, size);
        adata.setRealData(tempData);
        dataList.add(adata);
    }

    public void startDecoding() {
        System.out.println(LOG + "开始解码");
        // isDecoding is set only inside run(), so this guard sees a running decoder only once its
        // thread has begun.
        if (!isDecoding) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        AudioPlayer player = AudioPlayer.getInstance();
        player.startPlaying();
        isDecoding = true;
        AudioData encodedData = null;
        // One output buffer is reused for every frame, so only the first decodeSize bytes of it
        // are valid for the current frame.
        byte[] audioOut = new byte[2048];
        byte[] data = null;
        G711Decoder g711Decoder = new G711Decoder();
        Log.d(LOG, LOG + "initialized decoder");
        int decodeSize;
        while (isDecoding) {
            while (dataList.size() > 0) {
                encodedData = dataList.remove(0);
                data = encodedData.getRealData();
                decodeSize = g711Decoder.VoiceDecode(data, audioOut, encodedData.getSize());

                // The listener is called even when decodeSize is zero or negative, while the
                // player below only gets positive sizes.
                if(mIGetPcmData != null) {
                    mIGetPcmData.onGetPcmData(audioOut, decodeSize);
                }

                if (decodeSize > 0) {
                    player.addData(audioOut, decodeSize);
                }
            }
        }

        // Reached only after stopDecoding; frames still queued stay in the list for the next run.
        System.out.println(LOG + "stop decoder");
        player.stopPlaying();
    }

    public void stopDecoding() {
        isDecoding = false;
    }

    /**
     * 提供获取最终pcm数据的应用
     * @param iGetPcmData
     */
    public void setmIGetPcmData(IGetPcmData iGetPcmData) {
        mIGetPcmData = iGetPcmData;
    }
}
