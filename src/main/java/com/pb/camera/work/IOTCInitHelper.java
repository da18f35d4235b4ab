/*
 * Manages one IOTC session and AV channel per device UID, caching both as strings in
 * ConnectManager's mSidMap and mAvIndexMap under the upper-cased UID. startAvIndex opens a
 * connection with the stored device password and can record online state in
 * GlobalEquipmentOnLineManager. refreshAvIndex probes a cached channel; when the device info query
 * fails, it rebuilds the connection and posts an AvIndexRefreshEvent on EventBus. stopAvIndex
 * closes whatever is cached. refreshAvIndex asserts that both cache entries exist, so a successful
 * startAvIndex must come first.
 */
package com.pb.camera.work;

import android.util.Log;

import com.pb.camera.manager.EventManager;
import com.pb.camera.roommanager.GlobalEquipmentOnLineManager;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 单独来处理SID和avIndex的获取与关闭
 *
 */
public class IOTCInitHelper {
    private static final String TAG = "IOTCInitHelper";

    /**
     * 获取SID连接
     *
     * @param dids 序列号
     * @return sid，失败返回-1
     */
    private static int refreshSid(String dids) {
        int sid = IOTCInit.getSid(dids);
        // Any negative SDK code becomes -1. Only a valid sid is cached, keyed by the upper-cased UID.
        if (sid < 0) {
            sid = -1;
        } else {
            ConnectManager.getConnectmanager().mSidMap.put(dids.toUpperCase(), "" + sid);
        }
        return sid;
    }

    /**
     * Synchronized on the class, so refreshes for different devices also wait on one another.
     */
    public synchronized static int refreshAvIndex(String dids) {
        int avIndex = -1;
        final String upDids = dids.toUpperCase();
        String cahceSid = ConnectManager.getConnectmanager().mSidMap.get(upDids);
        Assert.notNull(cahceSid);
        int refreshSid = Integer.parseInt(cahceSid);
        String cahceAvIndex = ConnectManager.getConnectmanager().mAvIndexMap.get(upDids);
        Assert.notNull(cahceAvIndex);
        int refesiAvIndex = Integer.parseInt(cahceAvIndex);
        // A successful device info query on the cached channel means it still works, and it is
        // returned unchanged.
        if (ControlTask.getDeviceInfo(refesiAvIndex)) {
            avIndex = refesiAvIndex;
        } else {
            new IOTCInit(dids);
            // Closes the stale session and channel and drops both entries before reconnecting. If
            // the reconnect gets a sid but no channel, only the sid entry is cached again and the
            // negative channel code is returned.
            IOTCInit.stopSid(refreshSid);
            IOTCInit.stopAvClient(refesiAvIndex);
            ConnectManager.getConnectmanager().mSidMap.remove(upDids);
            ConnectManager.getConnectmanager().mAvIndexMap.remove(upDids);
            final int i = refreshSid(dids);

            if (i >= 0 && cahceSid != null) {
                // The password lookup and the session maps here both use the upper-cased UID.
                String devicePassword = DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.get(dids.toUpperCase());
                avIndex = IOTCInit.getAvIndexUsePassword(i, devicePassword);
                // Only a working channel is cached and announced; the event carries the UID as
                // passed in, not upper-cased.
                if (avIndex >= 0) {
                    ConnectManager.getConnectmanager().mAvIndexMap.put(upDids, "" + avIndex);
                    ConnectManager.getConnectmanager().mSidMap.put(upDids, "" + i);
                    final EventManager.AvIndexRefreshEvent avIndexRefreshEvent = new EventManager.AvIndexRefreshEvent(dids, avIndex);
                    EventBus.getDefault().post(avIndexRefreshEvent);
                }
            }
        }

        return avIndex;
    }

    /**
     * Returns the new avIndex, or the negative bind or channel code on failure. With isSave, the
     * online table gets 1 on success and 2 on either failure, keyed by the UID as passed rather
     * than upper-cased.
     */
    public static int startAvIndex(final String dids, boolean isSave) {
        // Locks on the interned upper-cased UID, so calls for the same device serialize.
        synchronized (dids.toUpperCase().intern()) {
            final String upDids = dids.toUpperCase();
            final ConnectManager mConnectManager = ConnectManager.getConnectmanager();
            final int nousedSid = IOTCInit.getNousedSid();
            Log.i("123", "获取sessionid" + nousedSid);
            // The reserved sid is cached before binding and removed again if the bind fails.
            mConnectManager.mSidMap.put("" + upDids, "" + nousedSid);
            // From here on, the bind's return value, not nousedSid, is used as the session id.
            int sid = IOTCInit.bindNousedSidWithUid(upDids, nousedSid);
            Logger.d("IOTCInitHelper", "bind sid is" + sid);
            int avIndex;
            if (sid < 0) {
                mConnectManager.mSidMap.remove(upDids);
                IOTCInit.stopSid(nousedSid);
                if (isSave) {
                    GlobalEquipmentOnLineManager.getEquipmentOnLineManager().getGlobalOnlineTable().put(dids, 2);
                }
                Log.i("123", "同步的结束" + dids);
                return sid;
            }
            final String dPassword = DevicesPasswordManger.mDevicesPasswordManger.mPasswordMap.get(upDids);
            avIndex = IOTCInit.getAvIndexUsePassword(sid, dPassword);
            if (avIndex < 0) {
                IOTCInit.stopAvClient(avIndex);
                IOTCInit.stopSid(sid);
                mConnectManager.mSidMap.remove("" + upDids);
                if (isSave) {
                    GlobalEquipmentOnLineManager.getEquipmentOnLineManager().getGlobalOnlineTable().put(dids, 2);
                }
                Log.i("123", "同步的结束" + dids);
            } else {
                // Both maps now hold the new pair, overwriting any earlier entries for this UID.
                mConnectManager.mAvIndexMap.put("" + upDids, "" + avIndex);
                mConnectManager.mSidMap.put("" + upDids, "" + sid);
                if (isSave) {
                    GlobalEquipmentOnLineManager.getEquipmentOnLineManager().getGlobalOnlineTable().put(dids, 1);
                }
                Log.i("123", "同步的结束" + dids);

            }

            return avIndex;
        }
    }

    /**
     * 关闭当前avindex
     *
     * @param dids 序列号
     */
    public static void stopAvIndex(String dids) {
        // Each cached value is stopped and removed on its own, so a UID with only a sid cached is
        // still closed; absent entries are skipped.
        Assert.notNull(dids);
        ConnectManager.getConnectmanager();
        final String upDids = dids.toUpperCase();
        final String cahcedIndex = (ConnectManager.getConnectmanager()).mAvIndexMap.get(upDids);
        final String cahcedsid = (ConnectManager.getConnectmanager()).mSidMap.get(upDids);
        if (cahcedIndex != null) {
            final int avIndex = Integer.parseInt(cahcedIndex);
            IOTCInit.stopAvClient(avIndex);
            (ConnectManager.getConnectmanager()).mAvIndexMap.remove(upDids);
        }
        if (cahcedsid != null) {
            final int sid = Integer.parseInt(cahcedsid);
            IOTCInit.stopSid(sid);
            (ConnectManager.getConnectmanager()).mSidMap.remove(upDids);
        }
    }


}
