/*
 * Base for group pickers. setupShow fills listItems and returns display labels in the same order,
 * so the positions passed to handleChoose index listItems. The two message methods return string
 * resource ids.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.bean.DeviceMode;

import java.io.Serializable;
import java.util.List;

public abstract class IGroupView<T> implements Serializable {
    protected DeviceMode mDeviceMode;

    protected List<T> listItems;
    public IGroupView(DeviceMode deviceMode) {
        mDeviceMode = deviceMode;
    }


    public abstract List<String> setupShow();

    public abstract void handleChoose(int position);

    public abstract int getHintMsg();

    public abstract int getNoneSelectMsg();

    public abstract int getDefaultPos(int position);
}
