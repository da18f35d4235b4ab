/*
 * Sends control and query commands to a connected camera over an IOTC AV channel. Nearly every
 * public method follows one pattern: an AVIOCTRLDEFs helper builds a byte payload,
 * AVAPIs.avSendIOCtrl sends it with a numeric command type and a declared length, and a negative
 * result is logged through showErrorMsg. The method then returns either that raw result or whether
 * it was non-negative. A true or non-negative return only means the request was sent, since no
 * reply from the camera is read here. The firmware update methods follow the numbered steps in
 * their comments, checkUpdate asks an HTTP server for update information, and the only shared
 * mutable state is the retry counter used by handleDisconnect.
 */
package com.pb.camera.work;

import android.net.wifi.ScanResult;

import com.pb.camera.constants.MyContants;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本类管理连接监视设备后，控制以及请求设备的指令
 */
public class ControlTask {
    /**
     * Counts reconnect attempts across all calls to handleDisconnect; it is reset only when it
     * reaches 3, not after a successful refresh.
     */
    private static int mRetryCount = 0;
    /**
     * Fixed lengths that several methods declare to avSendIOCtrl in place of the payload's own
     * length; getVideoMode, for example, declares 8 bytes whatever the packer returns.
     */
    private static final int CTRL_BUFF_SIZE_1 = 8;
    private static final int CTRL_BUFF_SIZE_2 = 64;
    private static final int CTRL_BUFF_SIZE_3 = 128;
    private static final int CTRL_BUFF_SIZE_4 = 1024;

    private static final String TAG = "ControlTask";
    private static AVAPIs mDefault;

    private static AVAPIs getDefault() {
        return new AVAPIs();
    }


    /**
     * 检查是否断开了连接
     */
    private synchronized static int handleDisconnect(int avIndex) {
        // Non-negative indexes pass through untouched, and a negative one is treated as a lost
        // channel. Each device key whose stored index string equals the negative value, such as
        // "-20", gets a fresh index from IOTCInitHelper.refreshAvIndex. If several keys match, the
        // last refresh wins.
        if (avIndex < 0) {
            Logger.d(TAG, "handle disconnect between phone and camera");
            ConcurrentHashMap<String, String> indexMap = ConnectManager.getConnectmanager().mAvIndexMap;
            Set<String> keySet = indexMap.keySet();
            for (String Key : keySet) {
                if (indexMap.get(Key).equals("" + avIndex)) {
                    avIndex = IOTCInitHelper.refreshAvIndex(Key);
                }
            }
            Logger.d(TAG, "handle disconnect between phone and camera is over");
            // The method is synchronized, so callers update the shared counter one at a time. On
            // the third attempt the result is forced to -1 and the counter starts again from 0,
            // even if the two earlier calls each refreshed to a valid index such as 5.
            mRetryCount++;
            if (mRetryCount >= 3) {
                avIndex = -1;
                mRetryCount = 0;
            }
            // Only a positive new index restarts a running ReceiveTask on that channel; a result
            // of -1 or 0 leaves the receiver as it is.
            if (avIndex > 0 && ReceiveTask.getDefault().isRunning()) {
                ReceiveTask.getDefault().resartWithNewAvChannle(avIndex);
            }
        }
        return avIndex;
    }

    public static boolean getDeviceInfo(int avIndex) {
        Logger.d(TAG, "sending get Device info");
        getDefault();
        byte[] packetGetParam;
        // This request packs no device arguments, and the declared length is exactly the payload's
        // own length.
        packetGetParam = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        int result = AVAPIs.avSendIOCtrl(avIndex, 816, packetGetParam, packetGetParam.length);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean getVideoMode(int avIndex) {
        Logger.d(TAG, "sending get video mode");
        getDefault();
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(avIndex);
        // Declares the fixed 8-byte length; true only says the send succeeded, not which mode the
        // camera uses.
        int result = AVAPIs.avSendIOCtrl(avIndex, 882, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static int getMotionDetect(int avIndex) {
        Logger.d(TAG, "sending get motion detect");
        getDefault();
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0);
        int result = AVAPIs.avSendIOCtrl(avIndex, 806, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        // Returns the raw send result so callers can tell error codes apart; negative means
        // failure.
        return result;
    }

    public static boolean setVideoMode(int avIndex, byte videoMode) {
        Logger.d(TAG, "sending get motion detect");
        getDefault();
        // The mode byte is packed together with the channel index, and 8 bytes are declared
        // regardless of the packed size.
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(avIndex, videoMode);
        int result = AVAPIs.avSendIOCtrl(avIndex, 880, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean setMotionDetect(int avIndex, int hexSensitiveValue) {

        getDefault();
        // The sensitivity value goes to the packer unchanged.
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(avIndex, hexSensitiveValue);
        int result = AVAPIs.avSendIOCtrl(avIndex, 804, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean setRecordMode(int avIndex, int recordType) {
        getDefault();
        byte[] ioCtrlBufff = AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(avIndex, recordType);
        // Record settings declare the 64-byte fixed length rather than 8.
        int result = AVAPIs.avSendIOCtrl(avIndex,
                784, ioCtrlBufff,
                CTRL_BUFF_SIZE_2);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean getEnviroment(int avIndex) {
        getDefault();
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(avIndex);
        int result = AVAPIs.avSendIOCtrl(avIndex, 866, ioCtrlBuf, CTRL_BUFF_SIZE_2);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean getResolution(int avIndex) {
        getDefault();
        byte[] ioCtrlBufff = AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(avIndex);
        int result = AVAPIs.avSendIOCtrl(avIndex,
                802, ioCtrlBufff,
                CTRL_BUFF_SIZE_2);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static int getRecordMode(int avIndex) {
        getDefault();
        byte[] ioCtrlBufff = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(avIndex);
        int result = AVAPIs.avSendIOCtrl(avIndex,
                786, ioCtrlBufff,
                CTRL_BUFF_SIZE_2);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        // Returns the raw result rather than a boolean, like getMotionDetect.
        return result;
    }

    public static boolean getListWifi(int avIndex) {
        getDefault();
        // Both Wi-Fi queries pack empty-argument requests and declare 8 bytes.
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent();
        int result = AVAPIs.avSendIOCtrl(avIndex, 832, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean getWifi(int avIndex) {
        getDefault();
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.parseContent();
        int result = AVAPIs.avSendIOCtrl(avIndex, 836, ioCtrlBuf, CTRL_BUFF_SIZE_1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    public static boolean setWifi(int avIndex, ScanResult accessPoint1, String password) {
        boolean flag = true;
        // A null access point or password is rejected by Assert before anything is built.
        Assert.notNull(accessPoint1);
        Assert.notNull(password);
        getDefault();
        // 拿到密码以及加密方式
        byte[] pwd = password.getBytes();
        // SSID and password are encoded with the platform default charset; the encryption code
        // comes from the scan result's capabilities string through getEnctype.
        byte[] essdid = accessPoint1.SSID.getBytes();
        byte enctype = getEnctype(accessPoint1.capabilities);
        // The mode is fixed at 1 for this request.
        byte mode = 1;
        // 封装命令
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(essdid, pwd, mode, enctype);
        // 发送命令
        int result = AVAPIs.avSendIOCtrl(avIndex, 834, ioCtrlBuf, CTRL_BUFF_SIZE_3);
        // The payload is declared as 128 bytes; on failure the error is logged and false is
        // returned.
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
            flag = false;
        }
        return flag;
    }

    /**
     * 检测固件升级
     */
    public static void checkUpdate(String model, RequestCallBack<String> RequestCallBack, String devType, String devSecondType) {
        HttpUtils httputils = new HttpUtils();

        // The URL from Url.checkHardwareUpdate is built before the null check but is only used
        // when both type strings are present.
        String url = Url.checkHardwareUpdate(devType, devSecondType);

        if (devType != null && devSecondType != null) {
            httputils.send(HttpRequest.HttpMethod.GET, url, RequestCallBack);
        } else {
            // Without both types, the request goes to the camera info server with the model
            // appended after "IPCam+", so model X1 gives pd=IPCam+X1; the callback receives the
            // response either way.
            httputils.send(HttpRequest.HttpMethod.GET, "http://" + MyContants.CAM_INFO_SERVER + "/api/v?pd=IPCam+" + model, RequestCallBack);
        }

    }

    /**
     * Maps a Wi-Fi capabilities string to an encryption code with substring tests taken in order,
     * so the first match wins. For "[WPA-PSK-TKIP]" no earlier test matches and the result is 7.
     * "[WPA2-PSK-CCMP]" reaches the PSK-CCMP test and gives 10, and an open "[ESS]" gives 0. A
     * null string throws NullPointerException.
     */
    private static byte getEnctype(String encrpte) {
        byte enctype;
        if (encrpte.contains("WEP")) {
            enctype = 2;
        } else if (encrpte.contains("WPA-TKIP")) {
            enctype = 3;
        } else if (encrpte.contains("WPA-AES")) {
            enctype = 4;
        } else if (encrpte.contains("WPA2-TKIP")) {
            enctype = 5;
        } else if (encrpte.contains("WPA2-AES")) {
            enctype = 6;
        } else if (encrpte.contains("WPA-PSK-TKIP")) {
            enctype = 7;
        } else if (encrpte.contains("WPA-PSK-AES")) {
            enctype = 8;
        } else if (encrpte.contains("WPA2-PSK-TKIP")) {
            enctype = 9;
        } else if (encrpte.contains("WPA2-PSK_AES") || encrpte.contains("PSK-CCMP")) {
            enctype = 10;
        } else {
            enctype = 0;
        }
        return enctype;

    }

    /**
     * 固件升级的第一步
     */
    public static boolean checkUpdateStatus(int avIndex, String devType, String newEsion, String contentPath) {
        int result;
        getDefault();
        AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_REQ_CLASS cmdObject = new AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_REQ_CLASS();
        // The packer takes version, device type and content path in that order, which differs from
        // this method's parameter order.
        byte[] ioInBuf = cmdObject.parseContent(newEsion, devType, contentPath);

        // The declared length is one more than the packed array.
        result = AVAPIs.avSendIOCtrl(avIndex, 1505, ioInBuf, ioInBuf.length + 1);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }

        return result >= 0 ? true : false;

    }

    /**
     * 第二步下载对应源
     */
    public static void downLoadFile(int avIndex) {
        getDefault();
        // Steps two to five send only a command type, with a null payload and length 0; here a
        // failure is only logged and the caller cannot see it.
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1507, null, 0);

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }
    }

    /**
     * 第三步查询设备下载情况
     */
    public static void checkDownloadStatus(int avIndex) {
        getDefault();
        // Like step two, the outcome is only logged.
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1509,
                null, 0);

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }
    }

    /**
     * 第四步进行升级
     */
    public static boolean processUpdate(int avIndex) {
        boolean flag = false;
        getDefault();
        // Returns true when the request was sent; the camera's progress has to be queried
        // afterwards with the one-argument checkUpdateStatus.
        int result = AVAPIs.avSendIOCtrl(avIndex, 1511, null, 0);

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
        } else {
            flag = true;
        }

        return result >= 0 ? true : false;
    }

    /**
     * 第五步查询升级结果
     */
    public static void checkUpdateStatus(int avIndex) {
        getDefault();
        // This overload of checkUpdateStatus is told apart only by its single parameter and sends
        // the fifth step.
        int result = AVAPIs.avSendIOCtrl(avIndex, 1513, null, 0);

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }

    }

    /**
     * 获取当前视频设置
     */
    public static void GetVideoSet(int avIndex) {

        getDefault();
        // Payload-free request; a failure is only logged.
        int result = AVAPIs.avSendIOCtrl(avIndex, 1502, null, 0);

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }
    }

    /**
     * 开启音频
     */
    public static int setAudioStart(int avCh) {
        getDefault();
        // Start and stop differ only in command type, 768 here and 769 in setAudioStop; both
        // return the raw result.
        int result = AVAPIs.avSendIOCtrl(avCh, 768, null, 0);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }
        return result;
    }

    /**
     * 关闭音频
     */
    public static int setAudioStop(int avCh) {
        getDefault();
        int result = AVAPIs.avSendIOCtrl(avCh, 769, null, 0);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }
        return result;
    }

    /**
     * 上传音视频参数设置
     */
    public static void upLoadAvSet(int avIndex, String name, int value) {
        getDefault();
        // Builds "name=value" followed directly by "effect_flag=17" with no separator; name
        // "bright" and value 50 give "bright=50effect_flag=17", 23 characters.
        String value_str = name + "=" + value + "effect_flag=17";
        int len = value_str.length();
        // A 20-byte header whose fourth byte holds the total length, here 20 + 23 = 43. The byte
        // cast wraps once the text passes 107 characters: 108 gives 128, which becomes -128.
        byte[] dummy_ll_compa = new byte[]{6, 1, 127, (byte) (20 + len), 4, 0, 0, 0, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127};
        // The header goes through a String and back to bytes with the default charset; all its
        // values are below 128, so under UTF-8 they come back unchanged. len counts characters, so
        // non-ASCII text encodes to more bytes than the length declared.
        StringBuffer packetGetParam = new StringBuffer(new String(dummy_ll_compa));
        packetGetParam.append(value_str);
        byte[] packetGetParam_send = packetGetParam.toString().getBytes();
        // The same byte-cast length is declared to avSendIOCtrl.
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1500, packetGetParam_send,
                (byte) (20 + len));

        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        }

    }

    public static boolean setEnviroment(int avIndex, byte environment) {
        getDefault();
        // The environment byte is packed with the channel index, and 8 bytes are declared.
        byte[] by = AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(avIndex, environment);
        int result = AVAPIs.avSendIOCtrl(avIndex,
                864, by, CTRL_BUFF_SIZE_1);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
        }
        return result >= 0 ? true : false;
    }

    public static boolean setResolutionAction(int avIndex, byte resolution) {
        boolean flag = false;
        getDefault();
        // The stream packer receives channel 0 rather than avIndex, plus the resolution byte, and
        // the packed bytes are logged before sending.
        byte[] by = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent((byte) 0, resolution);
        Logger.d(TAG, "设置分辨率" + Arrays.toString(by));
        int result = AVAPIs.avSendIOCtrl(avIndex, 800, by, by.length + 1);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);

        } else {
            flag = true;
        }
        return result >= 0 ? true : false;
    }

    /**
     * 查询事件
     *
     * @param iTimeBegin 查询开始时间
     * @param iTimeEnd   查询结束时间
     * @param listType   事件类型
     * @param status     状态
     */
    public static int getListEvent(int avIndex, long iTimeBegin,
                                   long iTimeEnd, byte listType, byte status) {
        getDefault();
        // Begin and end times, event type and status go to the packer unchanged; the raw result is
        // returned so callers see the error code.
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(avIndex, iTimeBegin, iTimeEnd, listType, status);
        int result = AVAPIs.avSendIOCtrl(avIndex, 792, ioCtrlBuf, ioCtrlBuf.length + 1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result;
    }

    //开始播放录像
    public static boolean playRecord(int avIndex, int command, int position, AVIOCTRLDEFs.SAvEvent event) {
        getDefault();
        // The event's utctime is turned into STimeDay bytes, which are packed with the command and
        // position; a null event throws NullPointerException.
        byte[] szFileName = AVIOCTRLDEFs.STimeDay.parseContent(event.utctime);
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(avIndex, command, position, szFileName);
        int result = AVAPIs.avSendIOCtrl(avIndex, 794, ioCtrlBuf, ioCtrlBuf.length + 1);
        if (result < 0)
            AVAPIs.showErrorMsg(TAG, result);
        return result >= 0 ? true : false;
    }

    /**
     * 发送声音的数据
     *
     * @param avIndexSend    传递的通道索引
     * @param pcAudioFrame   音频帧数据
     * @param iFrameSize     帧长度
     * @param frameInfo      帧信息
     * @param dwFrameInfSize 帧信息长度
     */
    public static int sendAudioData(int avIndexSend, byte[] pcAudioFrame, int iFrameSize, byte[] frameInfo, int dwFrameInfSize) {
        getDefault();
        // Audio frames go through avSendAudioData, not the ioctrl call, and the given sizes are
        // not checked against the arrays here.
        int result = AVAPIs.avSendAudioData(avIndexSend, pcAudioFrame, iFrameSize, frameInfo, dwFrameInfSize);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
        }
        return result;
    }

    /**
     * 修改设备授护密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @return 是否发送成功
     */
    public static boolean setDevicePassword(int avIndex, String oldPwd, String newPwd) {
        getDefault();

        // Old and new passwords are packed by SMsgAVIoctrlSetPasswdReq; neither is checked for
        // null here.
        byte[] by = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd);

        int result = AVAPIs.avSendIOCtrl(avIndex, 818, by, by.length + 1);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
        }
        return result >= 0 ? true : false;
    }

    /**
     * 将手机当前时间发送给设备
     */
    public static boolean setDeviceTime(int avIndex) {
        boolean flag = true;
        Logger.d(TAG, "sending get Device info");
        // Four-byte header whose last byte is fixed at 24, whatever the length of the time text
        // that follows.
        byte[] dummy_ll_timerset = new byte[]{(byte) (0x0a), (byte) (0x00), (byte) (0x7f), (byte) (24)};
        String string_ll_timerset = new String(dummy_ll_timerset);
        Calendar c_ll_timerset = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to send months 1 to 12.
        int month = c_ll_timerset.get(Calendar.MONTH) + 1;
        // Fields are joined after the "1:" prefix without zero padding, so a minute of 7 is sent
        // as "7" and the text length varies with the time.
        String load_ll_timerset = "1:" + c_ll_timerset.get(Calendar.YEAR) + "-" + month + "-" + c_ll_timerset.get(Calendar.DAY_OF_MONTH) + " " + c_ll_timerset.get(Calendar.HOUR_OF_DAY) + ":" + c_ll_timerset.get(Calendar.MINUTE) + ":" + c_ll_timerset.get(Calendar.SECOND);
        Logger.d(TAG, "发送的时间包" + load_ll_timerset + "长度" + load_ll_timerset.length());
        StringBuffer sb_ll_timerset = new StringBuffer(string_ll_timerset);
        sb_ll_timerset.append(load_ll_timerset);
        byte[] packetGetParam_ll_timerset = sb_ll_timerset.toString().getBytes();
        getDefault();
        // Here the declared length is the packet's exact length, not one more.
        int ac = AVAPIs.avSendIOCtrl(avIndex,
                1500,
                packetGetParam_ll_timerset, packetGetParam_ll_timerset.length);
        Logger.d(TAG, "发送的时间包" + sb_ll_timerset.toString());
        if (ac < 0) {
            AVAPIs.showErrorMsg(TAG, ac);
            flag = false;
        }
        return flag;
    }

    public static boolean setUploadModle(int avIndex, int timeValue) {
        getDefault();
        // The time value is packed with the channel index by SMsgUpload.
        byte[] setInfo = AVIOCTRLDEFs.SMsgUpload.parseContent(avIndex, timeValue);
        int result = AVAPIs.avSendIOCtrl(avIndex, 1618, setInfo, setInfo.length + 1);
        if (result < 0) {
            AVAPIs.showErrorMsg(TAG, result);
        }
        return result >= 0 ? true : false;
    }

    /**
     * 格式化SD卡
     */
    public static boolean sendFormat(int avIndex) {
        // Sends the extended storage command with no data and the length byte 0x80.
        return sendPrivateCommand(avIndex, AVIOCTRLDEFs.EX_STORAGE_FORMAT, AVIOCTRLDEFs.RC_EXTEND, AVIOCTRLDEFs.RC_EX_STORAGE, (byte) 0x80, null);
    }

    /**
     * 发送传感器保存指令
     */
    public static boolean sendDynamic(int avIndex, String result) {
        // The text is encoded with the platform default charset; a null result throws
        // NullPointerException.
        byte[] pathGBK = result.getBytes();
        return sendPrivateCommand(avIndex, AVIOCTRLDEFs.EX_SENSOR_SAVE, AVIOCTRLDEFs.RC_EXTEND, AVIOCTRLDEFs.RC_EX_SENSOR, (byte) 0x28, pathGBK);
    }

    /**
     * 发送私有指令的方法
     */
    private static boolean sendPrivateCommand(int avIndex, int exCommand, byte rcExtend, byte rcExCommand, byte length, byte[] data) {
        getDefault();
        // Wraps the command in two layers: TagExtend packs the extended command with its data,
        // then TagPacket wraps that block with the two command bytes and the caller's length byte.
        // The packet goes out under type 1500, the same type that upLoadAvSet and setDeviceTime
        // use.
        byte[] extendData = AVIOCTRLDEFs.TagExtend.parseContent(exCommand, data);
        byte[] packetData = AVIOCTRLDEFs.TagPacket.parseExContent(rcExtend, rcExCommand, length, extendData);
        int ac = AVAPIs.avSendIOCtrl(avIndex, 1500, packetData, packetData.length + 1);
        if (ac < 0) {
            AVAPIs.showErrorMsg(TAG, ac);
        }
        return ac >= 0 ? true : false;
    }

    public static boolean setCradleCameraTurn(int avindex, int mposition) {
        getDefault();
        // Each pan-tilt method sends an SMsgMptz payload under type 1620 and differs only in the
        // sub-code given to the packer: 1 here, 2 for reset, 3 for manual cruise, 4 for preset and
        // 6 for reading presets.
        byte[] packetDataTurn = AVIOCTRLDEFs.SMsgMptz.parseContentTurn(avindex, 1, mposition);
        Logger.d(TAG, "\u8f6c\u52a8\u6570\u636e" + Arrays.toString(packetDataTurn));
        int result = AVAPIs.avSendIOCtrl(avindex,
                1620, packetDataTurn,
                packetDataTurn.length + 1);
        // Failures are not passed to showErrorMsg here; the caller sees only true or false.
        if (result >= 0) {
            return true;
        } else {
            return false;
        }


    }

    public static boolean setCradleCameraReset(int avIndex, int merset) {
        getDefault();
        byte[] packetDataTurn = AVIOCTRLDEFs.SMsgMptz.parseContentReset(avIndex, 2, merset);
        Logger.d(TAG, "\u590d\u4f4d\u6570\u636e" + Arrays.toString(packetDataTurn));
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1620, packetDataTurn,
                packetDataTurn.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }


    }

    public static boolean setCradleCameraPre(int avIndex, int merset, int presetting) {
        getDefault();
        byte[] packetDataTurn = AVIOCTRLDEFs.SMsgMptz.parseContentPre(avIndex, 4, merset, presetting);
        Logger.d(TAG, "\u9884\u77e5\u4f4d\u6570\u636e" + Arrays.toString(packetDataTurn));
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1620, packetDataTurn,
                packetDataTurn.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }


    }

    public static boolean setCradleCameraCruiseManual(int avIndex, int merset, int timevalue, int eventvalue) {
        getDefault();
        // Cruise packs a time value and an event value after merset.
        byte[] packetDataTurn = AVIOCTRLDEFs.SMsgMptz.parseContentCruiseManual(avIndex, 3, merset, timevalue, eventvalue);
        Logger.d(TAG, "\u624b\u52a8\u5de1\u822a\u6570\u636e" + Arrays.toString(packetDataTurn));
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1620, packetDataTurn,
                packetDataTurn.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }


    }

    public static boolean getCradleCameraPresetting(int avIndex) {
        getDefault();
        // Returns whether the request was sent; no preset data is read here.
        byte[] packetDataTurn = AVIOCTRLDEFs.SMsgMptz.parseContentGetPreset(avIndex, 6);
        Logger.d(TAG, "\u83b7\u53d6\u9884\u7f6e\u4f4d\u6570\u636e" + Arrays.toString(packetDataTurn));
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1620, packetDataTurn,
                packetDataTurn.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }


    }

    public static boolean openIndicatorLight(int avIndex, boolean openlight) {
        getDefault();
        byte[] Setinfo;
        // The on/off flag becomes 1 or 0 in the SMsgMIO payload, sent under type 1622.
        if (openlight) {
            Setinfo = AVIOCTRLDEFs.SMsgMIO.parseContent(avIndex, 1);
        } else {
            Setinfo = AVIOCTRLDEFs.SMsgMIO.parseContent(avIndex, 0);
        }
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1622, Setinfo,
                Setinfo.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }

    }

    private static boolean indicatorLightStatus = false;

    public static boolean getIndicatorLightStatus(int avIndex) {
        getDefault();
        byte[] Setinfo;
        // Uses the same type 1622 as openIndicatorLight but is packed by parseContent2 without a
        // flag; true only means the query was sent.
        Setinfo = AVIOCTRLDEFs.SMsgMIO.parseContent2(avIndex);
        int result = AVAPIs.avSendIOCtrl(avIndex,
                1622, Setinfo,
                Setinfo.length + 1);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean setGatewayBeepIndicator(int avIndex, boolean tip) {
        // A 256-byte data area with only the first byte set, 1 to enable and 0 to disable, sent as
        // request type 1.
        byte[] data = new byte[256];
        data[0] = tip ? (byte) 1 : 0;
        int status = IDrpengPrivate(avIndex, 1, data);
        return status >= 0 ? true : false;
    }

    public static boolean getGatewayBeepIndicator(int avIndex) {
        // Type 2 with no data; true only means the query was sent.
        return IDrpengPrivate(avIndex, 2, null) >= 0 ? true : false;
    }

    private static int IDrpengPrivate(int avIndex, int type, byte[] data) {
        getDefault();
        byte[] Setinfo = AVIOCTRLDEFs.SMsgIdrpengReq.parseContent(avIndex, type, data);
        // Shared sender for both gateway beep calls; it returns the raw result and does not log
        // failures.
        int result = AVAPIs.avSendIOCtrl(avIndex, 1624, Setinfo, Setinfo.length + 1);
        return result;
    }

    /**
     * 对讲开启方法
     */
    public static int sendSpeakStart(int avIndex, byte[] chSpeech) {
        getDefault();
        // Sends the caller's chSpeech under type 848 with a declared length of 4, so only the
        // first 4 bytes count as payload.
        int avSendStartResult = AVAPIs.avSendIOCtrl(avIndex,
                848, chSpeech, 4);
        Logger.d(TAG, "发送开启对讲的数据结果" + avSendStartResult);
        return avSendStartResult;
    }

    /**
     * 对讲结束方法
     */
    public static int sendSpeakStop(int avIndex, byte[] chSpeech) {
        getDefault();
        // Stop uses type 849 with the same 4-byte length.
        int avSendStopResult = AVAPIs.avSendIOCtrl(avIndex,
                849, chSpeech, 4);
        Logger.d(TAG, "发送开启对讲的数据结果" + avSendStopResult);
        return avSendStopResult;
    }
}
