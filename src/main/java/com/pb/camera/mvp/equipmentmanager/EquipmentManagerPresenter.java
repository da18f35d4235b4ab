/*
 * Connects the device-manager view to EquipmentManagerModule. The constructor registers the
 * presenter as all three module listeners. User actions show a progress dialog where needed and
 * forward to the module. Each module callback turns its outcome into toasts and view updates. UI
 * work goes through the private runInUi helper, which posts to the view's runInUi, shows an
 * optional toast, then runs an optional follow-up. The int constants tell notifyDataSetChanged
 * which operation triggered the update.
 */
package com.pb.camera.mvp.equipmentmanager;

import com.pb.camera.EquipmentManagerActivity;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.mvp.mInterface.IEquipmentManagerPresenter;
import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

public class EquipmentManagerPresenter implements IEquipmentManagerPresenter ,
        EquipmentManagerModule.DeleteListener,
        EquipmentManagerModule.RenameListener,EquipmentManagerModule.RefreshListener{
    /**
     * Passed as the type argument of notifyDataSetChanged: 0 delete, 1 rename, 2 refresh.
     */
    public final static int delete_equipment = 0;//删除设备需要刷新适配器
    public final static int rename_equipmet  = 1;//重命名设备只需要刷新适配器
    public final static int refresh_equipmnet =  2;//刷新设备需要去刷新界面(去拿到刷新下来设备数据)
    private EquipmentManagerModule equipmentManagerModule ;
    private IEquipmentManagerView equipmentManagerView;

    /**
     * Listeners are registered before any request can start, so no module callback is lost.
     */
    public EquipmentManagerPresenter(IEquipmentManagerView view){
        equipmentManagerModule = new EquipmentManagerModule();
        equipmentManagerModule.setmDeleteListener(this);
        equipmentManagerModule.setmRefreshListener(this);
        equipmentManagerModule.setmRenameListener(this);
        this.equipmentManagerView = view;
    }
    @Override
    public void deleteEquipmet(Equipment equipment ,boolean forgedelte) {
        // The dialog shown here is dismissed in each of the three delete callbacks.
        equipmentManagerView.showProgressDialog();
        equipmentManagerModule.deleteEquipment(equipment ,forgedelte);
    }

    @Override
    public void renameEquipment(Equipment equipment , String newName) {
        equipmentManagerView.showProgressDialog();
        equipmentManagerModule.renameEquipment( newName ,  equipment);
    }

    @Override
    public void refreshEquipment(String gid) {
        // Refresh shows no progress dialog; on error or failure, the callbacks end it with
        // stopRefresh.
        equipmentManagerModule.refreshEquipment(gid);
    }

    /**
     * 删除设备成功
     */
    @Override
    public void onDeleteSucess() {
        // The success toast is shown first; then the dialog closes and the list is notified with a
        // null equipment and type delete_equipment.
        runInUi(App.getInstance().getString(R.string.delete_equipment_sucess), new Runnable() {
            @Override
            public void run() {
                equipmentManagerView.dismissProgressDialog();
                equipmentManagerView.notifyDataSetChanged(null ,delete_equipment);
            }
        });
    }

    @Override
    public void onDeleteError(final String errcode) {
        equipmentManagerView.runInUi(new Runnable() {
            @Override
            public void run() {
                // A null errcode gives a network-error toast, delete_with_remove_roommode goes to
                // the view's own onDeleteError, and any other code gives the generic delete-failed
                // toast.
                if (errcode == null) {
                    equipmentManagerView.showToast(R.string.net_error);
                }else if(JsonAnalyle.delete_with_remove_roommode.equals(errcode)){
                    equipmentManagerView.onDeleteError();
                } else {
                    equipmentManagerView.showToast(App.getInstance().getString(R.string.delete_equipment_fail));
                }
            }
        });
        // Called directly rather than inside the posted runnable, so it can run before the toast
        // appears.
        equipmentManagerView.dismissProgressDialog();
    }

    @Override
    public void onDeleteFail(Exception e, String msg) {
        runInUi(App.getInstance().getString(R.string.net_error), null);
        equipmentManagerView.dismissProgressDialog();
    }

    /**
     * 刷新设备成功
     * @param data
     */
    @Override
    public void onRefreshSucess(final List<Equipment> data) {
        // A null message means no toast, only the view update.
        runInUi(null, new Runnable() {
            @Override
            public void run() {
                equipmentManagerView.onRefreshSucess(data);
            }
        });
    }

    @Override
    public void onRefreshError(String errcode) {
        runInUi(null, new Runnable() {
            @Override
            public void run() {
                // Error and failure reset the list the same way: notify with refresh_equipmnet,
                // stop the refresh indicator and set the offline title. Only failure also shows
                // the net_error toast.
                equipmentManagerView.notifyDataSetChanged(null ,refresh_equipmnet);
                equipmentManagerView.stopRefresh();
                equipmentManagerView.setActivityTitle(EquipmentManagerActivity.equipment_offline);
            }
        });
    }



    @Override
    public void onRefreshFail(Exception e, String msg) {
        runInUi(App.getInstance().getString(R.string.net_error), new Runnable() {
            @Override
            public void run() {
                equipmentManagerView.notifyDataSetChanged(null ,refresh_equipmnet);
                equipmentManagerView.stopRefresh();
                equipmentManagerView.setActivityTitle(EquipmentManagerActivity.equipment_offline);
            }
        });
    }



    /**
     * 重命名设备成功
     */
    @Override
    public void onRenameSucess() {
        // The dialog is dismissed before the success toast and the rename notification are posted.
        equipmentManagerView.dismissProgressDialog();
        runInUi(App.getInstance().getString(R.string.rename_equipment_sucess), new Runnable() {
            @Override
            public void run() {
                equipmentManagerView.notifyDataSetChanged(null ,EquipmentManagerPresenter.rename_equipmet);
            }
        });
    }

    @Override
    public void onRenameError(String errcode) {
        // With a null errcode, no toast is shown and the dialog is simply closed; otherwise the
        // text comes from JsonAnalyle.getErrMsg.
        if (errcode != null) {
            runInUi(JsonAnalyle.getErrMsg(errcode), null);
        }
        equipmentManagerView.dismissProgressDialog();
    }

    @Override
    public void onRenameFail(Exception e, String msg) {
        runInUi(App.getInstance().getString(R.string.net_error) ,null);
        equipmentManagerView.dismissProgressDialog();
    }


    /**
     * Shows msg as a toast if it is non-null, then runs runnable if it is non-null. For example,
     * runInUi(text, null) posts only a toast.
     */
    private void runInUi(final String msg, final Runnable runnable){
        equipmentManagerView.runInUi(new Runnable() {
            @Override
            public void run() {
                if(msg!=null){
                    equipmentManagerView.showToast(msg);
                }
                if(runnable != null){
                    runnable.run();
                }
            }
        });
    }

}
