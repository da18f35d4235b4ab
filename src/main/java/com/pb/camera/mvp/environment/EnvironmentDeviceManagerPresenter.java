/*
 * Connects the environment device screen to EnvironmentModule. Each action calls the module with
 * the current user id and turns the module's callbacks into Message codes and toasts sent through
 * the IView. Code 4 is sent when a delete or rename succeeds and on every error or failure path,
 * while delete alone sends 0 before its request. Success toasts and follow-up messages run on the
 * UI thread through runInUi.
 */
package com.pb.camera.mvp.environment;

import android.os.Message;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.AllEnvironment;
import com.pb.camera.bean.Equipment;
import com.pb.camera.mvp.mInterface.IEquipmentManagerPresenter;
import com.pb.camera.mvp.mInterface.IView;
import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

public class EnvironmentDeviceManagerPresenter implements IEquipmentManagerPresenter{
   private IView mView;
   /**
    * Each presenter owns its own module, and so its own HttpUtils.
    */
   private EnvironmentModule environmentModule = new EnvironmentModule();


    public EnvironmentDeviceManagerPresenter(IView view) {
        this.mView = view;
    }

    @Override
    public void deleteEquipmet(Equipment equipment, boolean forgedelte) {

        sendMessage(0);
        environmentModule.deleteEnvironmentDevice(App.getInstance().getUserId_2(), equipment, new EnvironmentModule.OnEnvironmentDeviceOpera() {
            @Override
            public void onSucess() {
                // Code 4 is sent from the callback thread before the toast; code 5 follows only
                // after the toast, inside the UI runnable.
                sendMessage(4);
                runInUi("删除成功",new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(5);
                    }
                });
            }
            @Override
            public void onErrcode(String errcode) {
                onErrcodeOp(errcode);
            }
            @Override
            public void onFail(Exception e, String msg) {
                onFailOp();
            }
        });
    }
    @Override
    public void renameEquipment(Equipment equipment, String newName) {

        // Unlike delete, rename sends no code before the request.
        environmentModule.renameEnvironmentDevice(App.getInstance().getUserId_2(), newName, equipment, new EnvironmentModule.OnEnvironmentDeviceOpera() {
            @Override
            public void onSucess() {
                sendMessage(4);
                runInUi("重命名成功",new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(5);
                    }
                });
            }
            @Override
            public void onErrcode(String errcode) {
               onErrcodeOp(errcode);
            }
            @Override
            public void onFail(Exception e, String msg) {
                onFailOp();
            }
        });
    }

    @Override
    public void refreshEquipment(String roomId) {
        environmentModule.getEnvironmentDevice(App.getInstance().getUserId_2(), roomId, new EnvironmentModule.OnGetEnvironemntDevice() {
            @Override
            public void onSucess(AllEnvironment allEnvironment) {
                // A null response or list sends no message, so the view gets neither data nor code
                // 4.
                if(allEnvironment!=null&&allEnvironment.getData()!=null){
                    final List<Equipment> data = allEnvironment.getData();
                    runInUi(null, new Runnable() {
                        @Override
                        public void run() {
                            // Code 6 carries the equipment list in Message.obj.
                            sendMessage(6, data);
                        }
                    });
                }
            }
            @Override
            public void onErrcode(String errcode) {
                onErrcodeOp(errcode);
            }
            @Override
            public void onFail(Exception e, String msg) {
                onFailOp();
            }
        });

    }
    private void onFailOp() {
        sendMessage(4);
        String m = App.getInstance().getString(R.string.net_error);
        runInUi(m,null);
    }
    private void onErrcodeOp(String errcode) {
        sendMessage(4);
        // The server errcode is mapped to display text before the toast.
        String msg = JsonAnalyle.getErrMsg(errcode);
        runInUi(msg,null);
    }
    private Message sendMessage(int what){
        // Message.obtain reuses a pooled Message; the view's sendMessage decides delivery and what
        // is returned.
        Message message = Message.obtain();
        message.what = what;
        return  mView.sendMessage(message);
    }
    private Message sendMessage(int what,Object obj){
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return  mView.sendMessage(message);
    }
    private void runInUi(final String msg, final Runnable runnable){
          mView.runInUi(new Runnable() {
              @Override
              public void run() {
                  // A null msg skips the toast and a null runnable skips the follow-up, so
                  // runInUi(null, null) shows nothing.
                  if(msg!=null){
                      Toast.makeText(mView.getContext(),msg,Toast.LENGTH_SHORT).show();
                  }
                  if(runnable!=null){
                      runnable.run();
                  }
              }
          });
    }
}
