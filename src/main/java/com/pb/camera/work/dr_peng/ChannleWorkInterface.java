/*
 * Generic callback: onSuccess takes and returns a T, and onFailed takes a message.
 */
package com.pb.camera.work.dr_peng;

//作用:界面反馈的回调接口
public interface ChannleWorkInterface <T>{
       T onSuccess(T result);
       void onFailed(String msg);
}
