/*
 * Error callbacks shared by network listeners: a server error code, or a failure with an
 * exception.
 */
package com.pb.camera.mvp.mInterface;

public interface INetInterface {
	void onErrcode(String errcode);
	void onFail(Exception e,String msg);
}
