/*
 * Turns JPush broadcasts into app state. For a received notification, the extra JSON plus the
 * alert text is parsed into a NoticeMessage and handed to NoticeMessageManager. For an opened
 * notification, the click-start flag is set there and LoadActivity is launched. Any other action
 * is ignored. The flag is set before startActivity, so it is already true when LoadActivity
 * starts.
 */
package com.pb.camera.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pb.camera.LoadActivity;
import com.pb.camera.bean.NoticeMessage;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.work.NoticeMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播接收者：收到的通知变成 NoticeMessage 交给 NoticeMessageManager（首页角标和标题栏），
 * 点开通知则启动应用，首页再显示最后一条通知
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            NoticeMessage noticeMessage = toNoticeMessage(intent.getStringExtra(JPushInterface.EXTRA_EXTRA),
                    intent.getStringExtra(JPushInterface.EXTRA_ALERT));
            // A null result means the extras were not valid JSON; the notification is then dropped
            // without updating the count.
            if (noticeMessage != null) {
                NoticeMessageManager.getNoticeMessageManager().setNoticeNum(noticeMessage);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            NoticeMessageManager.getNoticeMessageManager().setIsClickNoticeStart(true);
            Intent start = new Intent(context, LoadActivity.class);
            // A receiver's Context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }

    /**
     * 附加字段（jump, devid, groupid, type, upName, time）加上通知内容 alert；附加字段不是 JSON 时返回 null
     */
    private NoticeMessage toNoticeMessage(String extra, String alert) {
        try {
            // Missing or empty extras become an empty object, so a notification without extras
            // still yields a NoticeMessage that carries only alert.
            JSONObject fields = new JSONObject(extra == null || extra.isEmpty() ? "{}" : extra);
            // alert comes from the notification itself, not from the extras, and it overwrites any
            // alert key the extras held.
            fields.put("alert", alert);
            return JsonUtil.parseJsonToBean(fields.toString(), NoticeMessage.class);
        } catch (JSONException e) {
            Logger.d(TAG, "推送的附加字段无法解析" + extra);
            return null;
        }
    }
}
