/*
 * Eagerly created singleton that holds one shared list of shared-camera entries, read and replaced
 * through its getter and setter.
 */
package com.pb.camera.manager;

import com.pb.camera.bean.ShareBean;

import java.util.List;

public class ShareCameraManager {
    private static ShareCameraManager mDefault = new ShareCameraManager();

    public static ShareCameraManager getDefault() {
        return mDefault;
    }

    private ShareCameraManager() {
    }

    /**
     * Null until setShareList is first called; the getter returns this same reference, not a copy.
     */
    private List<ShareBean.CamerasBean> mShareList;

    public List<ShareBean.CamerasBean> getShareList() {
        return mShareList;
    }

    public void setShareList(List<ShareBean.CamerasBean> shareList) {
        mShareList = shareList;
    }
}
