/*
 * Sends encoded audio frames to the camera over the talk channel on its own thread, then closes
 * that channel and tells the camera speaking has stopped. startSending stores the indices and
 * session id, arms a one-count latch and starts run(). run() sends queued frames until stopSending
 * clears the flag, and skips sending entirely if the talk index is negative. On exit, run() stops
 * the channel, exits the session, sends a speak-stop and counts the latch down. The two tasks in
 * stopSending wait on that latch, then use avSendResult to decide whether to retry the close.
 */
package com.pb.camera.g711rcd;

import com.pb.camera.g711.AudioData;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.work.ControlTask;
import com.tutk.IOTC.AVAPIs;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AudioSender implements Runnable {
    String LOG = "AudioSender ";
    private boolean isSendering = false;

    private int avTalkIndex = -1;
    private int avPlayIndex = -1;
    private int avPlaySid = -1;
    /**
     * Starts at 1 and is set only by avServStopMy when the talk index is non-negative; a negative
     * value makes both follow-up tasks act.
     */
    private volatile int avSendResult = 1;
    /**
     * A zero count lets await return at once if stopSending runs before any startSending.
     */
    private volatile CountDownLatch stopLatch = new CountDownLatch(0);
    private List<AudioData> dataList = Collections.synchronizedList(new LinkedList<AudioData>());

    public void addData(byte[] data, int size) {

        AudioData encodedData = new AudioData();
        encodedData.setSize(size);
        byte[] tempData = new byte[size];
        System.arraycopy(data, 0, tempData, 0, size);
        encodedData.setRealData(tempData);
        dataList.add(encodedData);
    }

    /**
     * 推送数据给服务器端
     * @param talkIndex 通道
     * @param realData 数据
     * @param size 数据长度
     * @param frameInfo 格式
     * @param frameInfoSize 格式长度
     */
    private void sendData(int talkIndex, byte[] realData, int size, byte[] frameInfo, int frameInfoSize) {
        ControlTask.sendAudioData(talkIndex, realData, size, frameInfo, frameInfoSize);
        Logger.d("开始发送数据了", "发送结果" + frameInfoSize);
    }

    public void startSending(int avTalkIndex, int avPlayIndex, int avPlaySid) {
        this.avTalkIndex = avTalkIndex;
        this.avPlayIndex = avPlayIndex;
        this.avPlaySid = avPlaySid;
        // A new latch for each start; run() and stopSending each capture the current one, so a
        // later start does not release waiters of an earlier session.
        this.stopLatch = new CountDownLatch(1);
        new Thread(this).start();
    }

    /**
     * Only clears the flag. run() then leaves its loop and closes the channel. The tasks below
     * read avSendResult 10 ms and 50 ms later, after waiting up to 1 s for that close to finish.
     */
    public void stopSending() {
        isSendering = false;
        // Captured here so that both tasks wait on this session's latch, even if startSending
        // replaces the field.
        final CountDownLatch latch = stopLatch;
        Logger.d("停止发送", "fa送时的录音" + dataList.size());
        //关闭通道
        TaskHelper.exec(new Runnable() {
            public void run() {
                //关闭sendioctrl的时候
                try {
                    Thread.sleep(10);
                    // If the latch is not counted down within 1 s, the wait ends anyway and
                    // avSendResult is read as it stands.
                    latch.await(1, TimeUnit.SECONDS);
                    if (avSendResult < 0) {
                        int exitR = AVAPIs.avSendIOCtrlExit(avPlayIndex);
                        Logger.d("VedioStop", "推出结果通道" + exitR);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        //ipc关闭结果
        TaskHelper.exec(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(50);
                    latch.await(1, TimeUnit.SECONDS);
                    if (avSendResult < 0) {
                        byte[] chSpeech = new byte[]{0x01, 0, 0, 0};
                        // The second speak-stop result is only logged; avSendResult keeps the
                        // first result.
                        int avSendResultT = ControlTask.sendSpeakStop(avPlayIndex, chSpeech);
                        Logger.d("VedioStop", avSendResultT + "停止发送了llllllllllllllllllllllll第二次avsendresult" + avSendResult);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void run() {
        new AVAPIs();
        final CountDownLatch latch = stopLatch;
        AudioData encodedData = null;
        // The header buffer is never filled and is sent unchanged with every frame.
        byte[] frameInfo = new byte[16];
        isSendering = true;
        System.out.println(LOG + "start....");
        while (isSendering && avTalkIndex >= 0) {
            if (dataList.size() > 0) {
                encodedData = dataList.remove(0);
                sendData(avTalkIndex, encodedData.getRealData(), encodedData.getSize(), frameInfo, frameInfo.length);
            }
        }
        // The close runs before countDown, so the tasks waiting in stopSending see the final
        // avSendResult through the volatile field.
        avServStopMy(avTalkIndex);
        latch.countDown();
        System.out.println(LOG + "stop!!!!");

    }

    private void avServStopMy(int useIndex) {
        AVAPIs.avServStop(useIndex);
        AVAPIs.avServExit(avPlaySid, 1);
        //发送stop给ipc告诉他我们不发送给你了
        if (useIndex >= 0) {
            byte[] chSpeech = new byte[]{0x01, 0, 0, 0};
            avSendResult = ControlTask.sendSpeakStop(avPlayIndex, chSpeech);
            Logger.d("VedioStop", avSendResult + "第一次停止发送了llllllllllllllllllllllll");
        }
    }
}
