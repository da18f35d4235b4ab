/*
 * Defines the calls the presenter makes on the device-manager screen: progress dialogs, toasts,
 * posting work to the UI thread, list updates, refresh stop and title change.
 */
package com.pb.camera.mvp.equipmentmanager;

import com.pb.camera.bean.Equipment;

import java.util.List;

/**
 * 设备管理界面的View接口
 *
 */
public interface IEquipmentManagerView {
    void showProgressDialog();

    void dismissProgressDialog();

    void showToast(int strId);

    void showToast(String toast);

    void runInUi(Runnable r);
    //刷新数据
    void onRefreshSucess(List<Equipment> list);

    void notifyDataSetChanged(Equipment equipment, int type);


    void onDeleteError();

    void stopRefresh();

    void setActivityTitle(int equipment_offline);

}
