/*
 * Network callback whose success carries no data, extending the shared error callbacks.
 */
package com.pb.camera.mvp.mInterface;

public interface IInterface extends INetInterface{
	void onSucess();
}
