/*
 * Base for navigation steps in the add-device flow. Each subclass builds its own intent in jump()
 * from the stored context and DeviceMode.
 */
package com.pb.camera.add_device.component;

import android.content.Context;

import com.pb.camera.bean.DeviceMode;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public abstract class IJumpTo  implements Serializable {
    protected Context context;
    protected DeviceMode deviceMode;

    IJumpTo(Context context, DeviceMode deviceMode) {
        SoftReference<Context> softReference = new SoftReference<Context>(context);
        this.context = softReference.get();
        this.deviceMode = deviceMode;
    }

    abstract public void jump();
}
