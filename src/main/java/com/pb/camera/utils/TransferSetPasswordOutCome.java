/*
 * Singleton that hands one password-setting outcome to a registered listener. execute delivers the
 * boolean and then clears the listener, so each setListener call receives at most one result.
 */
package com.pb.camera.utils;

public class TransferSetPasswordOutCome {


    /**
     * 单例模式的传输监听
     */

    private static TransferSetPasswordOutCome transferSetPasswordOutCome;
    private OnSetPasswordOutComeListener listener;

    private TransferSetPasswordOutCome() {
    }


    public static TransferSetPasswordOutCome getInstance() {
        if (transferSetPasswordOutCome == null) {
            synchronized (TransferSetPasswordOutCome.class) {
                transferSetPasswordOutCome = new TransferSetPasswordOutCome();
            }
        }
        return transferSetPasswordOutCome;
    }


    public void execute(boolean b) {
        if (listener != null) {
            listener.setPasswodOutCome(b);
            // Clearing makes delivery one-shot: further execute calls do nothing until a new
            // listener is set. The listener's boolean return value is ignored.
            listener = null;
        }
    }

    public void setListener(OnSetPasswordOutComeListener listener) {
        this.listener = listener;
    }

    public interface OnSetPasswordOutComeListener {
        boolean setPasswodOutCome(boolean password);
    }

}
