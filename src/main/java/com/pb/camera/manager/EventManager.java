/*
 * Groups plain payload classes used as events, each holding only the fields its constructor sets.
 * SelectRecoderModeEvent is posted through EventBus when the recording-mode screen is destroyed.
 */
package com.pb.camera.manager;

public class EventManager {
    public static class ResetPassword{
        public String uuid;
        public ResetPassword(String dids){
            uuid = dids;
        }
    }
    public  static class AvIndexRefreshEvent{
        public AvIndexRefreshEvent(String uuid ,int avIndex){
            mUUID = uuid;this.mAvIndex = avIndex;
        }
        public int mAvIndex;
        public String mUUID;
    }
    /**
     * Has no fields, so only its type distinguishes it.
     */
    public static class ToAddDevice{}
    public static class InitFallEvent {
    }

    public static class SelectRecoderModeEvent{
        /**
         * Holds whatever mode flag RecoderModleSelectActivity had when it was destroyed, false if
         * no option was tapped.
         */
        public boolean recordModel;
        public SelectRecoderModeEvent(boolean recordModel){
            this.recordModel = recordModel;
        }
    }
    public static class UpdateHardWareEvent{
        public String deviceId;
        public UpdateHardWareEvent(String deviceId){
            this.deviceId=deviceId;
        }

    }
    public static class SetNetEvent{
        public String deviceId;
        public SetNetEvent(String deviceId){
            this.deviceId=deviceId;
        }
    }
    public static class SetDateEvent{
        public String effectDate;
        public SetDateEvent(String date){
            this.effectDate=date;
        }
    }
}
