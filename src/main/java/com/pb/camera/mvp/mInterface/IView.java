/*
 * What a presenter can reach on its view: lookups, messages, context and runInUi tasks.
 */
package com.pb.camera.mvp.mInterface;

import android.content.Context;
import android.os.Message;
import android.view.View;

public interface IView {
	<T extends View> T findViewById(int id);
	Message sendMessage(Message message);
	Context getContext();
	void runInUi(Runnable r);
}
