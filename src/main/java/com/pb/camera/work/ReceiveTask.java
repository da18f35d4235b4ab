/*
 * Keeps one background loop that reads IO-control responses from an AV channel with
 * AVAPIs.avRecvIOCtrl, copies each buffer into a Message whose what is the response type, and
 * posts it to a Handler. The Handler decodes each payload at fixed little-endian byte offsets into
 * an AVIOCTRLDEFs response object and passes it to observers through setChanged and
 * notifyObservers. Some response types reuse one instance kept in a public field, and others build
 * a new object every time. startReceiveTask, pauseTask, resumeTask and resartWithNewAvChannle
 * control the loop through the isStart and isRunning flags and through which task mReceiveTask
 * currently points to.
 */
package com.pb.camera.work;

import android.os.Handler;
import android.os.Message;

import com.pb.camera.utils.Logger;
import com.pb.camera.utils.MyObservable;
import com.pb.camera.utils.TaskHelper;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CommApis;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReceiveTask extends MyObservable {

    /**
     * Created eagerly when the class loads, so the Handler below is built on that same thread.
     * That thread must have a Looper, and every decoded response is delivered on it.
     */
    private static ReceiveTask mDefault = new ReceiveTask();
    private final String TAG = "ReceiveTask";
    /**
     * The receive loop keeps running only while this field still refers to that loop's own task.
     * Assigning a new task makes any older loop exit at its next check.
     */
    private volatile TaskHelper.Task mReceiveTask;
    private boolean isRunning = true;
    /**
     * Set by startReceiveTask and cleared by pauseTask. While it is set, further start calls only
     * update mAvIndex and never launch a second loop.
     */
    private boolean isStart = false;
    /**
     * Size of every receive buffer. The whole buffer is forwarded, not just the bytes read, so the
     * handler's bounds checks measure against 1024 and any unwritten tail bytes are zero.
     */
    private static final int MAX_BUF_SIZE = 1024;
    /**
     * msg.what is the IO-control type and msg.obj is the loop's copy of the receive buffer. Each
     * case reads fixed offsets and hands the result to observers, who tell responses apart by the
     * object's class.
     */
    private Handler mMainHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 833: {
                    // Once one Wi-Fi list has been decoded, later list responses are dropped.
                    // Nothing in this class clears the flag again.
                    if (mGetListWifiDone)
                        return;
                    byte[] resp = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlListWifiApResp == null) {
                        mSMsgAVIoctrlListWifiApResp = mAVIOCTRLDEFs.new SMsgAVIoctrlListWifiApResp();
                    }
                    // The count comes from byte 0, capped by how many 36-byte entries fit after
                    // the 4-byte header and floored at zero for a negative byte. With 1024 bytes,
                    // (1024 - 4) / 36 = 28, so a count byte of 5 gives 5 and a count byte of 40
                    // gives 28.
                    int apCount = Math.max(0, Math.min(resp[0], (resp.length - 4) / 36));
                    mSMsgAVIoctrlListWifiApResp.number = (byte) apCount;
                    mSMsgAVIoctrlListWifiApResp.stWifiAps = new AVIOCTRLDEFs.SWifiAp[mSMsgAVIoctrlListWifiApResp.number];
                    for (int i = 0; i < mSMsgAVIoctrlListWifiApResp.number; i++) {
                        AVIOCTRLDEFs.SWifiAp mSWifiAp = new AVIOCTRLDEFs.SWifiAp();
                        // Entry i starts at 4 + 36*i: 32 bytes of SSID, then one byte each for
                        // mode, enctype, signal and status. For i = 1 the SSID is bytes 40..71,
                        // mode is 72 and status is 75.
                        mSWifiAp.ssid = Arrays.copyOfRange(resp, 4 + i * 36, 4 + i * 36 + 32);
                        mSWifiAp.mode = resp[4 + i * 36 + 32];
                        mSWifiAp.enctype = resp[4 + i * 36 + 33];
                        mSWifiAp.signal = resp[4 + i * 36 + 34];
                        mSWifiAp.status = resp[4 + i * 36 + 35];
                        mSMsgAVIoctrlListWifiApResp.stWifiAps[i] = mSWifiAp;
                    }
                    mGetListWifiDone = true;
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlListWifiApResp);
                    break;
                }
                case 835:
                    byte[] resp = (byte[]) msg.obj;
                    // the set-wifi response is not handled yet
                    mAVIOCTRLDEFs.new SMsgAVIoctrlSetWifiResp();
                    break;
                /********************设备信息 RESP**********************/
                case 817:
                    // Layout: model in bytes 0..15, vendor in bytes 16..31, version in bytes
                    // 32..35, then little-endian ints for channel at 36, total at 40 and free at
                    // 44. The decoded values go into the cached field.
                    byte[] src = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlDeviceInfoResp == null) {
                        mSMsgAVIoctrlDeviceInfoResp = mAVIOCTRLDEFs.new SMsgAVIoctrlDeviceInfoResp();
                    }
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp1 = mAVIOCTRLDEFs.new SMsgAVIoctrlDeviceInfoResp();
                    mSMsgAVIoctrlDeviceInfoResp.model = Arrays.copyOfRange(src, 0, 16);
                    mSMsgAVIoctrlDeviceInfoResp.vendor = Arrays.copyOfRange(src, 16, 32);
                    mSMsgAVIoctrlDeviceInfoResp.version = src[35] + "." + src[34] + "." + src[33] + "." + src[32];
                    mSMsgAVIoctrlDeviceInfoResp.channel = Packet.byteArrayToInt_Little(src, 36);
                    mSMsgAVIoctrlDeviceInfoResp.total = Packet.byteArrayToInt_Little(src, 40);
                    mSMsgAVIoctrlDeviceInfoResp.free = Packet.byteArrayToInt_Little(src, 44);
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlDeviceInfoResp);
                    Logger.d(TAG, "ver:" + mSMsgAVIoctrlDeviceInfoResp.version);
                    break;
                /*****************录像控制 RESP*******************/
                case 795:
                    byte[] temp11 = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp mSMsgAVIoctrlPlayRecordResp = mAVIOCTRLDEFs.new SMsgAVIoctrlPlayRecordResp();
                    // The command is byte 0 and the result is the little-endian int at offset 4. A
                    // new object is built for each response and is not cached.
                    mSMsgAVIoctrlPlayRecordResp.command = temp11[0];
                    mSMsgAVIoctrlPlayRecordResp.result = Packet.byteArrayToInt_Little(temp11, 4);
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlPlayRecordResp);
                    break;
                /*****************录像类型 RESP*******************/
                case 787:
                    byte[] temp12 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlGetRecordResp == null) {
                        mSMsgAVIoctrlGetRecordResp = mAVIOCTRLDEFs.new SMsgAVIoctrlGetRecordResp();
                    }
                    // The record type is the little-endian int that follows the first four bytes.
                    mSMsgAVIoctrlGetRecordResp.recordType = Packet.byteArrayToInt_Little(temp12, 4);
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlGetRecordResp);
                    Logger.d(TAG, "get recode:" + mSMsgAVIoctrlGetRecordResp.recordType);
                    break;
                case 785:
                    byte[] temp32 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetRecordResp == null) {
                        mSMsgAVIoctrlSetRecordResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetRecordResp();
                    }
                    // Only the first byte is read, as the result.
                    mSMsgAVIoctrlSetRecordResp.result = temp32[0];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetRecordResp);
                    Logger.d(TAG, "set record " + mSMsgAVIoctrlSetRecordResp.result);
                    break;
                /*****************视频流控制 RESP*******************/
                case 803:
                    byte[] temp = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlGetStreamCtrlResp == null) {
                        mSMsgAVIoctrlGetStreamCtrlResp = mAVIOCTRLDEFs.new SMsgAVIoctrlGetStreamCtrlResp();
                    }
                    // Quality is the single byte at offset 4; the rest of the buffer is ignored.
                    mSMsgAVIoctrlGetStreamCtrlResp.quality = temp[4];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlGetStreamCtrlResp);
                    Logger.d(TAG, "quility resp:" + mSMsgAVIoctrlGetStreamCtrlResp.quality);
                    break;
                case 801:
                    byte[] temp3 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetStreamCtrlResp == null) {
                        mSMsgAVIoctrlSetStreamCtrlResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetStreamCtrlResp();
                    }
                    mSMsgAVIoctrlSetStreamCtrlResp.result = Packet.byteArrayToInt_Little(temp3);
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetStreamCtrlResp);
                    Logger.d(TAG, "set quility resp:" + mSMsgAVIoctrlSetStreamCtrlResp.result);
                    break;
                /*****************事件模式 RESP*******************/
                case 867:
                    byte[] temp6 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlGetEnvironmentResp == null) {
                        mSMsgAVIoctrlGetEnvironmentResp = mAVIOCTRLDEFs.new SMsgAVIoctrlGetEnvironmentResp();
                    }
                    // Mode is the single byte at offset 4.
                    mSMsgAVIoctrlGetEnvironmentResp.mode = temp6[4];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlGetEnvironmentResp);
                    Logger.d(TAG, "event resp:===" + mSMsgAVIoctrlGetEnvironmentResp.mode);
                    break;
                case 865:
                    byte[] temp8 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetEnvironmentResp == null) {
                        mSMsgAVIoctrlSetEnvironmentResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetEnvironmentResp();
                    }
                    // The result is the byte at offset 4, unlike the set responses above that read
                    // byte 0.
                    mSMsgAVIoctrlSetEnvironmentResp.result = temp8[4];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetEnvironmentResp);
                    Logger.d(TAG, "set environment modle" + mSMsgAVIoctrlSetEnvironmentResp.result);
                    break;
                /*****************模式显示 RESP*******************/
                case 881:
                    byte[] temp10 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetVideoModeResp == null) {
                        mSMsgAVIoctrlSetVideoModeResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetVideoModeResp();
                    }
                    mSMsgAVIoctrlSetVideoModeResp.result = temp10[4];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetVideoModeResp);
                    Logger.d(TAG, "set video modle" + mSMsgAVIoctrlSetVideoModeResp.result);
                    break;
                case 883:
                    byte[] temp9 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlGetVideoModeResp == null) {
                        mSMsgAVIoctrlGetVideoModeResp = mAVIOCTRLDEFs.new SMsgAVIoctrlGetVideoModeResp();
                    }
                    // Mode is the single byte at offset 4.
                    mSMsgAVIoctrlGetVideoModeResp.mode = temp9[4];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlGetVideoModeResp);
                    Logger.d(TAG, "video model:" + mSMsgAVIoctrlGetVideoModeResp.mode);
                    break;
                /*****************设备密码 RESP*******************/
                case 819:
                    byte[] temp17 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetPasswdResp == null) {
                        mSMsgAVIoctrlSetPasswdResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetPasswdResp();
                    }
                    // Only the first byte is read, as the result.
                    mSMsgAVIoctrlSetPasswdResp.result = temp17[0];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetPasswdResp);
                    Logger.d(TAG, "set password result" + mSMsgAVIoctrlSetPasswdResp.result);
                    break;

                /*****************动态检测 RESP*******************/
                case 805:
                    byte[] temp18 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlSetMotionDetectResp == null) {
                        mSMsgAVIoctrlSetMotionDetectResp = mAVIOCTRLDEFs.new SMsgAVIoctrlSetMotionDetectResp();
                    }
                    mSMsgAVIoctrlSetMotionDetectResp.result = temp18[0];
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlSetMotionDetectResp);
                    Logger.d(TAG, "set motion detect:" + mSMsgAVIoctrlSetMotionDetectResp.result);
                    break;

                case 807:
                    byte[] temp19 = (byte[]) msg.obj;
                    if (mSMsgAVIoctrlGetMotionDetectResp == null) {
                        mSMsgAVIoctrlGetMotionDetectResp = mAVIOCTRLDEFs.new SMsgAVIoctrlGetMotionDetectResp();
                    }
                    // Sensitivity is the little-endian int at offset 4.
                    mSMsgAVIoctrlGetMotionDetectResp.sensitivity = Packet.byteArrayToInt_Little(temp19, 4);
                    setChanged();
                    notifyObservers(mSMsgAVIoctrlGetMotionDetectResp);
                    Logger.d(TAG, "motion detect:" + mSMsgAVIoctrlGetMotionDetectResp.sensitivity);
                    break;

                /*****************升级开始**********************/
                case 1504:
                    byte temp20[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_DEVICE_SET_CONFIG_INFO moduleMsg = new AVIOCTRLDEFs.ACCESS_OTA_DEVICE_SET_CONFIG_INFO();
                    // The whole 1024-byte buffer is handed to CommApis.ByteToString, not just the
                    // bytes received.
                    moduleMsg.detail = CommApis.ByteToString(temp20);
                    setChanged();
                    notifyObservers(moduleMsg);
                    break;
                case 1506:
                    byte temp21[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_RESP_CLASS moduleMsg1 = new AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_RESP_CLASS();
                    // The OTA responses from 1506 to 1514 each carry their result in byte 0. Each
                    // builds a new object and none is cached in a field.
                    moduleMsg1.result = temp21[0];
                    setChanged();
                    notifyObservers(moduleMsg1);
                    break;
                case 1508:
                    byte temp22[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_FILE_DOWNLOAD_RESP_CLASS moduleMsg2 = new AVIOCTRLDEFs.ACCESS_OTA_FILE_DOWNLOAD_RESP_CLASS();
                    moduleMsg2.result = temp22[0];
                    setChanged();
                    notifyObservers(moduleMsg2);
                    break;
                case 1510:
                    byte temp23[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS moduleMsg3 = new AVIOCTRLDEFs.ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS();
                    moduleMsg3.result = temp23[0];
                    setChanged();
                    notifyObservers(moduleMsg3);
                    break;
                case 1512:
                    byte temp24[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_RESP_CLASS moduleMsg4 = new AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_RESP_CLASS();
                    moduleMsg4.result = temp24[0];
                    setChanged();
                    notifyObservers(moduleMsg4);
                    break;
                case 1514:
                    byte temp6666[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS moduleMsg5 = new AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS();
                    moduleMsg5.result = temp6666[0];
                    setChanged();
                    notifyObservers(moduleMsg5);
                    break;
                /*****************升级结束**********************/

                case 8191:
                    byte temp31[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMsgAVIoctrlEvent moduleMsg8 = mAVIOCTRLDEFs.new SMsgAVIoctrlEvent();
                    // The first 8 bytes hold the time, followed by the channel int at offset 8 and
                    // the event int at offset 12.
                    moduleMsg8.stTime = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(temp31, 0, 8));
                    moduleMsg8.channel = Packet.byteArrayToInt_Little(temp31, 8);
                    moduleMsg8.event = Packet.byteArrayToInt_Little(temp31, 12);
                    setChanged();
                    notifyObservers(moduleMsg8);
                    Logger.d(TAG, "event resp:" + moduleMsg8.toString());
                    break;
                case 793:
                    byte temp15[] = (byte[]) msg.obj;
                    // Decoding runs on a TaskHelper worker instead of the Handler thread. These
                    // observers are therefore called off the Handler's thread, possibly after this
                    // case has returned.
                    TaskHelper.exec(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "rec the list event");
                            AVIOCTRLDEFs.SMsgAVIoctrlListEventResp moduleMsg9 = mAVIOCTRLDEFs.new SMsgAVIoctrlListEventResp();
                            // Header: total is an int at offset 4, then index, end flag and count
                            // are single bytes at 8, 9 and 10. Entries start at offset 12.
                            moduleMsg9.total = Packet.byteArrayToInt_Little(temp15, 4);
                            moduleMsg9.index = temp15[8];
                            moduleMsg9.endflag = temp15[9];
                            moduleMsg9.count = temp15[10];
                            moduleMsg9.stEvents = new ArrayList<AVIOCTRLDEFs.SAvEvent>();
                            // Each entry is 12 bytes: an 8-byte time at 12 + 12*c, the event at 20
                            // + 12*c and the status at 21 + 12*c. The loop continues while the
                            // status byte lies inside the buffer. With 1024 bytes that allows c up
                            // to 83, so 84 entries, unless a zero year stops it sooner.
                            for (int count = 0; 20 + 8 * count + 4 * count + 1 < temp15.length; count++) {
                                AVIOCTRLDEFs.SAvEvent mSAvEvent = new AVIOCTRLDEFs.SAvEvent();
                                byte[] timeByte = Arrays.copyOfRange(temp15, 12 + 8 * count + 4 * count, 20 + 8 * count + 4 * count);
                                mSAvEvent.utctime = new AVIOCTRLDEFs.STimeDay(timeByte);
                                mSAvEvent.event = temp15[20 + 8 * count + 4 * count];
                                mSAvEvent.status = temp15[20 + 8 * count + 4 * count + 1];
                                // an empty time entry marks the end of the event list
                                if (mSAvEvent.utctime.year == 0)
                                    break;
                                moduleMsg9.stEvents.add(mSAvEvent);
                                // Observers are notified after each added entry with the same
                                // object, so they see the list grow one entry at a time.
                                setChanged();
                                notifyObservers(moduleMsg9);
                                Logger.d(TAG, "get list event successful ");
                            }
                        }
                    });
                    break;
                case 1623:
                    byte temp33[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMshMIORes moduleMsg11 = new AVIOCTRLDEFs.SMshMIORes();
                    // Only the first byte is read, as the result.
                    moduleMsg11.result = temp33[0];
                    setChanged();
                    notifyObservers(moduleMsg11);
                    break;
                case 1625:
                    byte temp34[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMsgIdrpengResp moduleMsg12 = new AVIOCTRLDEFs.SMsgIdrpengResp();
                    moduleMsg12.type = temp34[4];
                    // Data starts at offset 12. The copy length is the destination size, capped by
                    // what remains after offset 12 and floored at zero. With the 1024-byte buffer,
                    // a datas array longer than 1012 receives only 1012 bytes.
                    System.arraycopy(temp34, 8+4, moduleMsg12.datas, 0, Math.max(0, Math.min(moduleMsg12.datas.length, temp34.length - (8+4))));
                    setChanged();
                    notifyObservers(moduleMsg12);
                    break;
                case 1621:
                    byte temp35[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMsgMptzResp moduleMsg13 = mAVIOCTRLDEFs.new SMsgMptzResp();
                    // ioType is read from byte 4, result from byte 8 and bitmap from byte 9.
                    moduleMsg13.ioType = temp35[4];
                    moduleMsg13.result = temp35[8];
                    moduleMsg13.bitmap = temp35[9];
                    Logger.d(TAG, "设置预知位结果" + temp35.length + "长度" + Arrays.toString(temp35));
                    setChanged();
                    notifyObservers(moduleMsg13);
                    break;
                case 1619:
                    byte temp37[] = (byte[]) msg.obj;
                    AVIOCTRLDEFs.SMsgAVIoctrlSetUploadInfoResp moduleMsg15 = mAVIOCTRLDEFs.new SMsgAVIoctrlSetUploadInfoResp();
                    // Only the first byte is read, as resp.
                    moduleMsg15.resp = temp37[0];
                    setChanged();
                    notifyObservers(moduleMsg15);
                    break;
                default:
                    break;
            }
        }
    };
    private AVIOCTRLDEFs mAVIOCTRLDEFs;
    private boolean mGetListWifiDone;
    private int mAvIndex;
    private ExecutorService mExecutorService;

    /**
     * Private, so getDefault is the only way to obtain the instance. The AVIOCTRLDEFs object is
     * kept because many response types are inner classes created through it.
     */
    private ReceiveTask() {
        mAVIOCTRLDEFs = new AVIOCTRLDEFs();
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    public static ReceiveTask getDefault() {
        return mDefault;
    }

    /**
     * Synchronized so two callers cannot both see isStart as false and launch two loops. The loop
     * reads the avIndex captured by this call, so a later call made while a loop is running
     * changes mAvIndex only, and the running loop keeps its channel.
     */
    public synchronized void startReceiveTask(final int avIndex) {
        this.mAvIndex = avIndex;
        if (!isStart) {
            isStart = true;
            isRunning = true;
            mReceiveTask = new TaskHelper.Task() {
                @Override
                public void execute() throws Exception {
                    int ret;
                    int[] ioType = new int[1];
                    // The loop exits when it is paused or when a newer task has replaced this one.
                    while (isRunning && mReceiveTask == this) {
                        byte[] receiveBuff = new byte[MAX_BUF_SIZE];
                        ret = AVAPIs.avRecvIOCtrl(avIndex, ioType, receiveBuff, MAX_BUF_SIZE, 0);
                        if (ioType[0] != 0) {
                            Logger.d(TAG + "type", "rec type is ->>" + Integer.toHexString(ioType[0]));
                        }
                        if (ioType[0] == 1506) {
                            Logger.d(TAG, "recvive resp");
                        }

                        // wifi list and set-wifi responses are passed on even when the receive call reports an error
                        if (ret < 0 && (ioType[0] != 833 || mGetListWifiDone) && ioType[0] != 835) {
                            // A fresh array, so a type left over from the failed call is not
                            // reused on the next pass.
                            ioType = new int[1];
                            if (ret != -20012) {
                                AVAPIs.showErrorMsg(TAG, ret);
                            }
                            Thread.sleep(100);
                            continue;
                        }
                        Message msg = new Message();
                        msg.what = ioType[0];
                        // The message carries its own copy of the full buffer, whatever ret
                        // reports about the length actually read.
                        byte[] resp = new byte[receiveBuff.length];
                        System.arraycopy(receiveBuff, 0, resp, 0, receiveBuff.length);
                        msg.obj = resp;
                        // Posting hands decoding to the Handler's thread, so this loop goes
                        // straight back to reading.
                        mMainHanler.sendMessage(msg);

                    }
                }

                @Override
                public void callback(Exception ex) {
                }
            };
            // The loop runs off the calling thread through TaskHelper; the callback above does
            // nothing.
            TaskHelper.exec(mReceiveTask);
        }
    }

    /**
     * Only flips the flags and does not wait. The loop stops at its next check, after its current
     * receive call returns. Clearing isStart lets the next start call build a new task. The method
     * has no effect before the first start.
     */
    public void pauseTask() {
        if (mReceiveTask != null) {
            isStart = false;
            isRunning = false;
        }
    }

    /**
     * Restarts on the last stored mAvIndex. Because pauseTask cleared isStart, a new task replaces
     * the old one, so an old loop still inside its receive call exits afterwards.
     */
    public void resumeTask() {
        if (mReceiveTask != null) {
            isRunning = true;
            startReceiveTask(mAvIndex);
        }
    }

    /**
     * Reports the flag only, not whether a loop thread is actually alive.
     */
    public boolean isRunning() {
        return isRunning;
    }


    /**
     * Public cache of decoded responses. Cases that reuse an instance keep it in one of these
     * fields and overwrite its values on each new response, so readers see the latest values for
     * that type.
     */
    public AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectResp mSMsgAVIoctrlSetMotionDetectResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp mSMsgAVIoctrlGetMotionDetectResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp mSMsgAVIoctrlSetVideoModeResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp mSMsgAVIoctrlGetVideoModeResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetRecordResp mSMsgAVIoctrlGetRecordResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetFlowInfoResp mSMsgAVIoctrlGetFlowInfoResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetRcdDurationResp mSMsgAVIoctrlGetRcdDurationResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp mSMsgAVIoctrlGetStreamCtrlResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamResp mSMsgAVIoctrlGetSupportStreamResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatResp mSMsgAVIoctrlGetAudioOutFormatResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp mSMsgAVIoctrlGetEnvironmentResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp mSMsgAVIoctrlDeviceInfoResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp mSMsgAVIoctrlSetStreamCtrlResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageResp mSMsgAVIoctrlFormatExtStorageResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentResp mSMsgAVIoctrlSetEnvironmentResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdResp mSMsgAVIoctrlSetPasswdResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp mStreamCtrlResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetRecordResp mSMsgAVIoctrlSetRecordResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetRcdDurationResp mSMsgAVIoctrlSetRcdDurationResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp mSMsgAVIoctrlListWifiApResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp mSMsgAVIoctrlSetWifiResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlListEventResp mSMsgAVIoctrlListEventResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlGetWifiResp mSMsgAVIoctrlGetWifiResp;
    public AVIOCTRLDEFs.SMsgAVIoctrlSetUploadInfoResp mSMsgAVIoctrlSetUploadInfoResp;

    /**
     * Works on a TaskHelper thread so the caller does not wait.
     */
    public void resartWithNewAvChannle(final int avIndex) {
        Logger.d(TAG, "changing avIndex from :" + mAvIndex + "to :" + avIndex);
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                // Calls pauseTask until isRunning reads false, so the restart below is not skipped
                // by a loop that is still marked as started.
                while (isRunning) {
                    pauseTask();
                }
                // Starts a fresh loop on the new channel. It replaces mReceiveTask, so the old
                // loop ends after its current receive call.
                startReceiveTask(avIndex);
            }
        });
    }
}
