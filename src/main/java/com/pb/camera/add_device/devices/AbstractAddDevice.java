/*
 * Drives one add-device flow for a DeviceMode through three strategy objects that each subclass
 * builds in init(): a group view that lists and picks a target group, an assigner that adds the
 * device to that group, and a jump that moves on once adding succeeds. init() runs in the
 * constructor and again in setContext, so setContext should come before any step that needs a
 * context, since only the rebuilt objects get it. Once the done flag is set, the listing and
 * assigning steps do nothing.
 */
package com.pb.camera.add_device.devices;

import android.content.Context;

import com.pb.camera.add_device.component.IAssign;
import com.pb.camera.add_device.component.IGroupView;
import com.pb.camera.add_device.component.IJumpTo;
import com.pb.camera.bean.DeviceMode;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractAddDevice implements Serializable{

    protected DeviceMode deviceMode;
    protected IAssign assign;
    protected IGroupView groupView;
    protected IJumpTo jumpTo;
    protected Context context;
    protected FinishAddDeviceInterface mAddDeviceInterface;

    private boolean mIsDone;

    /**
     * init() runs here before any context is set, so objects built at this point get a null
     * context.
     */
    public AbstractAddDevice(DeviceMode deviceMode) {
        this.deviceMode = deviceMode;
        init();
    }

    protected void setIsDone(boolean isDone) {
        mIsDone = isDone;
    }

    public void setName(String name) {
        deviceMode.setDalias(name);
    }

    /**
     * Returns null once the flow is marked done; otherwise it returns the group view's list of
     * choices.
     */
    public List<String> initGroupView() {
        return mIsDone ? null : groupView.setupShow();
    }

    public void assign(int position) {
        groupView.handleChoose(position);
    }

    public void finishAssign() {
        if (!mIsDone) {
            // Success hands off to addDeviceOver and the jump; failure passes the error text to
            // the registered listener.
            assign.addDevice2Group(new IAssign.AddDeviceListenerInterface() {
                @Override
                public void onAddDeviceSuccess() {
                    addDeviceOver();
                }

                @Override
                public void onAddDeviceFailed(String t) {
                    mAddDeviceInterface.addDeviceFailed(t);
                }
            });
        }
    }

    public void addDeviceOver(){
        jumpTo.jump();
    }

    public void setFinishAddDeviceInterface(FinishAddDeviceInterface addDeviceInterface) {
        mAddDeviceInterface = addDeviceInterface;
    }

    public interface FinishAddDeviceInterface {
        void addDeviceSuccess();
        void addDeviceFailed(String error);
    }

    public IGroupView getGroupView() {
        return groupView;
    }

    public IAssign getAssign() {
        return assign;
    }

    public IJumpTo getJumpTo() {
        return jumpTo;
    }

    protected abstract void init();

    public void setContext(Context context) {
        this.context = context;
        init();
    }

}
