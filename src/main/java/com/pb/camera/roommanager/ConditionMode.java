/*
 * Holds the editable state of one camera scene and turns it into the upload URL via
 * Constants.uploadCameraModeMessage. The state covers condition devices from the camera's room, a
 * display time per condition, a selected action, active hours and weekdays. mSelectedEquipments
 * and mTimeList are parallel by index: analyseHomeConditionJson or addNewConditionEquipmen plus
 * addIntervalTime fill them, and deleteConditionEquipmen trims both. Weekdays use three encodings:
 * a 7-char upload string (index 0 Sunday, 6 Monday), display text like "一三五", and a dialog array
 * (index 0 Monday). Subclasses supply the condition and action JSON through getCs and getAs.
 */
package com.pb.camera.roommanager;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.Action;
import com.pb.camera.bean.Condition;
import com.pb.camera.bean.Equipment;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ConditionMode {
    /**
     * Every device in the camera's room, with the camera last; indexes passed to
     * addNewConditionEquipmen refer to this list.
     */
    private List<Equipment> mRoomEquipments;

    // 已选择的条件设备
    protected List<Equipment> mSelectedEquipments;
    // 每个条件对应的时间 如果同时 30，或者20的，和 30秒内的做一个区分
    protected List<String> mTimeList;

    private String[] mCanSelectedEquipmentNames;
    private Action[] mCanSelectedActions;
    // 情景模式选择的操作 只保留一个
    protected List<Action> mSelectedAction;

    private int mFromNpHour, mFromNpMinute, mToNpHour, mToNpMinute;
    private String mSelectedWeekdays, mModeId, mModeName;
    private OnEquipmentNumChangeListener mLisener;

    protected Equipment mCameraEquipment;
    protected String mModeDescribe;

    private static String all_day = "每天";

    /**
     * Throws IllegalStateException when the device is not a gateway camera or its room has no
     * device manager.
     */
    public ConditionMode(Equipment cameraEquipment) {
        mSelectedEquipments = new ArrayList<>();
        mTimeList = new ArrayList<>();
        mRoomEquipments = new ArrayList<>();
        mSelectedAction = new ArrayList<>();

        setCameraEquipment(cameraEquipment);
    }

    /**
     * Leaves every list null, so such an instance relies on changeConditionMode to receive its
     * state.
     */
    public ConditionMode() {
    }

    /**
     * Base forms return null; subclasses build the condition and action JSON used by getUploadUrl.
     */
    public String getCs(){
        return null;
    }
    public String getAs(){
        return null;
    }

    private void setCameraEquipment(Equipment equipment) {
        if (!EquipmentHelper.isGateEquipment(equipment))
            throw new IllegalStateException("不是网关版摄像头");
        this.mCameraEquipment = equipment;
        final RoomDeviceManager deviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(mCameraEquipment.getGroupid());
        if (deviceManager == null)
            throw new IllegalStateException("房间不存在");
        // Room devices come first and the camera is appended last, so indexes into mRoomEquipments
        // match getCanSelectedEquipmemtName.
        mRoomEquipments.addAll(deviceManager.getmOtherDevices());
        mRoomEquipments.add(mCameraEquipment);
    }


    public void setTime(int fromNpHour, int fromNpMinute, int toNpHour, int toNpMinute) {
        mFromNpHour = fromNpHour;
        mFromNpMinute = fromNpMinute;
        mToNpHour = toNpHour;
        mToNpMinute = toNpMinute;
    }

    public String setSelectedWeekDays(String weekday) {
        this.mSelectedWeekdays = weekday;
        return mSelectedWeekdays;
    }

    public void setModeId(String modeId) {
        this.mModeId = modeId;
    }

    public void setModeName(String modeName) {
        this.mModeName = modeName;
    }

    /**
     * Expects "HHmm" strings of at least four characters, so "0830" and "2215" give [8,30,22,15].
     */
    public int[] parseTime(String fromTime, String toTime) {
        return new int[]{Integer.parseInt(fromTime.substring(0, 2)), Integer.parseInt(fromTime.substring(2, 4)), Integer.parseInt(toTime.substring(0, 2)), Integer.parseInt(toTime.substring(2, 4))};
    }

    /**
     * Reads the upload encoding from index 6 (Monday) down to 0 (Sunday), so the text comes out
     * Monday first: "1000001" becomes "一日".
     */
    public String parseDay(String weeksday) {
        if (weeksday.equals("1111111")) {
            return "每天";
        } else {
            String day = "";
            for (int i = weeksday.length() - 1; i >= 0; i--) {
                String num = weeksday.substring(i, i + 1);
                day = day + intNumToDayString(i, num);
            }
            return day;
        }
    }

    /**
     * Maps an upload-string index to its day only when the digit is "1"; any other digit gives an
     * empty string.
     */
    protected String intNumToDayString(int index,String num){
        String day = "";
        if (index == 6 && num.equals("1")) {
            day = "一";
        } else if (index == 5 && num.equals("1")) {
            day = "二";
        } else if (index == 4 && num.equals("1")) {
            day = "三";
        } else if (index == 3 && num.equals("1")) {
            day = "四";
        } else if (index == 2 && num.equals("1")) {
            day = "五";
        } else if (index == 1 && num.equals("1")) {
            day = "六";
        } else if (index == 0 && num.equals("1")) {
            day = "日";
        }
        return day;
    }

    /**
     * Each Condition packs several devices into colon-joined devId, time and timeOper strings. The
     * time and timeOper strings must have at least as many parts as devId.
     */
    public List<Equipment> analyseHomeConditionJson(List<Condition> cl) {
        if (cl.size() != 0) {
            Log.i("123", "conditon数量" + cl.size());
            for (int i = 0; i < cl.size(); i++) {
                final Condition con = cl.get(i);
                String deviceIds[] = con.getDevId().split(":");
                String timeArr[] = con.getTime().split(":");
                String timeOpera[] = con.getTimeOper().split(":");
                for (int j = 0; j < deviceIds.length; j++) {
                    String deviceId = deviceIds[j];
                    Equipment equipment = judgeIfEuqipmentEsitx(deviceId);
                    // Devices not found in this room are skipped along with their time, which
                    // keeps both lists aligned.
                    if(equipment != null){
                        String timeOperaString = analyseTimeOpera(timeOpera[j]);
                        String timeValueString = timeArr[j] + timeOperaString;
                        // Example: time "20" with timeOper "1" gives "20秒后", and timeOper "0"
                        // gives just "同时". A time of "0" always becomes the default "30秒内".
                        String returnTimeValueString = timeOperaString.equals("同时") ? timeOperaString : timeValueString;
                        if("0".equals(timeArr[j]))
                            returnTimeValueString = getDefaultDisplayIntervalTime();
                        mTimeList.add(returnTimeValueString);
                        mSelectedEquipments.add(equipment);
                    }
                }
            }
        }
        // Returns the live list, so results accumulate across calls.
        return mSelectedEquipments;
    }

    /**
     * Does nothing here; AndConditionMode matches actions to room devices.
     */
    public void analyseHomeActionJson(List<Action> actionList) {}

    /**
     * Maps timeOper codes: "0" gives "同时", "2" gives "秒内", and every other code, including "1",
     * gives "秒后".
     */
    protected String analyseTimeOpera(String time){
        String timeValue = time;
        if(time.equals("0"))
            return "同时";
        else if(time.equals("2"))
            timeValue = "秒内";
        else if(time.equals("1"))
            timeValue = "秒后";
        else
            timeValue = "秒后";
        return timeValue;
    }

    /**
     * Gateway devices are matched by uid and others by did, ignoring case. The first match wins,
     * and null means the device is not in this room.
     */
    protected Equipment judgeIfEuqipmentEsitx(String deviceId){
        Equipment equipment = null;
        for (int i = 0; i < mRoomEquipments.size(); i++){
            equipment = mRoomEquipments.get(i);
            boolean isEquipmentExitx = EquipmentHelper.isGateEquipment(equipment) ?
                    equipment.getUids().equalsIgnoreCase(deviceId) : equipment.getDids().equalsIgnoreCase(deviceId);
            if(isEquipmentExitx){
                return equipment;
            }
        }
        return null;
    }

    /**
     * Condition and action JSON come from the subclass. sceneId is empty when no mode id has been
     * set, and the remaining flags are fixed at "1".
     */
    public String getUploadUrl() {
        String conditions = getCs();
        String actions = getAs();
        String sceneName = mModeName;
        String sceneType = "1";
        String handleType = "1";
        String products = getProducts();
        String startTime = getUploadStartTime();
        String endTime = getUploadEndTime();
        Log.i("123","开始"+mFromNpHour+"ss"+mFromNpMinute+"ss"+mToNpHour+"dd"+mToNpMinute);
        String isEnable = "1";
        String weekDays = getuploadWeekDay();
        String linkWay = "1";
        String productType = mCameraEquipment.getDtypes();
        String devId = mCameraEquipment.getUids();
        String sceneId = mModeId == null ? "" : mModeId;
        String url = Constants.uploadCameraModeMessage(
                App.getInstance().getUserId_2(),sceneId,sceneName, sceneType, handleType, products, startTime, endTime,
                isEnable, weekDays, linkWay, conditions, actions,productType,devId);
        Log.i("123", "上传模式" + url);
        return url;
    }

    /**
     * Turns display text into the upload encoding. "每天" gives "1111111", while "一日" sets indexes 6
     * and 0, giving "1000001"; unknown characters are ignored.
     */
    private String getuploadWeekDay(){
        String weekday = "1111111",day;
        int[] seletedDays = new int[7];
        if(mSelectedWeekdays.equals(all_day))
            return weekday;
        for (int i = 0; i < mSelectedWeekdays.length(); i++) {
            day = mSelectedWeekdays.substring(i,i+1);
            if (day.equals("一")) seletedDays[6] = 1;
            if (day.equals("二")) seletedDays[5] = 1;
            if (day.equals("三")) seletedDays[4] = 1;
            if (day.equals("四")) seletedDays[3] = 1;
            if (day.equals("五")) seletedDays[2] = 1;
            if (day.equals("六")) seletedDays[1] = 1;
            if (day.equals("日")) seletedDays[0] = 1;
        }
        weekday = "";
        for (int i = 0; i < seletedDays.length; i++)
            weekday = weekday + seletedDays[i];
        return weekday;
    }

    /**
     * Start and end are sent as "HHmm", so hour 8 and minute 5 give "0805".
     */
    private String getUploadStartTime(){
        String startTime = getDumplicateNum(mFromNpHour) + getDumplicateNum(mFromNpMinute);
        return startTime;
    }

    private String getUploadEndTime(){
        String endTime = getDumplicateNum(mToNpHour) + getDumplicateNum(mToNpMinute);
        return endTime;
    }

    /**
     * Pads only 0 to 9 with a leading zero; other values, including negatives, are printed as they
     * are.
     */
    private String getDumplicateNum(int num){
        String string = "";
        Log.i("123","时间"+num);
        if(num >= 0 && num <= 9)
            string = "0" + num;
        else
            string = "" + num;
        return string;
    }

    /**
     * Builds object text that maps each distinct selected device's type to its id, then the
     * camera's type to its uid, for example {"t1":"d1","t2":"u1"}.
     */
    protected String getProducts() {
        StringBuilder products = new StringBuilder();
        products.append("{");
        final Equipment cameraEquipment = mCameraEquipment;
        List<Equipment> equipments = new ArrayList<>();
        for (int j = 0; j < mSelectedEquipments.size(); j++) {
            final Equipment equipment = mSelectedEquipments.get(j);
            // Equipment already written is skipped, so repeated selections produce one entry.
            if (equipments.contains(equipment))
                continue;
            products.append("\"");
            products.append(equipment.getDtypes());
            products.append("\"");
            products.append(":");
            products.append("\"");
            products.append(getDeviceId(equipment));
            products.append("\"");
            products.append(",");
            equipments.add(equipment);
        }
        // When the camera is itself a condition device, its entry already ends the list, so only
        // the trailing comma is removed.
        if (!mSelectedEquipments.contains(cameraEquipment)) {
            products.append("\"");
            products.append(cameraEquipment.getDtypes());
            products.append("\"");
            products.append(":");
            products.append("\"");
            products.append(cameraEquipment.getUids());
            products.append("\"");
        } else {
            products.delete(products.length() - 1, products.length());
        }
        products.append("}");
        return products.toString();
    }

    protected String getDeviceId(Equipment equipment) {
        return EquipmentHelper.isGateEquipment(equipment)? equipment.getUids():equipment.getDids();
    }

    protected String getValue(Equipment equipment){
        return equipment.getValue();
    }

    /**
     * Gives the seconds to upload: the number before "秒", such as "20" from "20秒后". It falls back
     * to the default "30" for "同时", "或者", "0" or text without "秒".
     */
    public String getTimeValue(String time) {
        String t;
        if (time.contains("同时"))
            t = "" + getDefaultIntervalTime();
        else if (time.contains("或者"))
            t = "" + getDefaultIntervalTime();
        else if("0".equals(time))
            t = "" + getDefaultIntervalTime();
        else {
            // 截取“秒”之前的数字
            int iTime = time.indexOf("秒");
            if (iTime == -1) {
                t = "" + getDefaultIntervalTime();
            } else {
                t = time.substring(0, iTime);
            }
        }
        return t;
    }

    /**
     * Inverse of analyseTimeOpera: "30秒内" gives "2", "10秒后" gives "1", and anything else, such as
     * "同时", gives "0". deviceType does not affect the result.
     */
    public String getTimeOper(String deviceType,String time) {
         // 0 代表同时  1 代表xx秒后 2代表xx秒内
        String oper;
        if(time == null)
            throw new NullPointerException();
        if(time.contains("秒内"))
            oper = "2";
        else if(time.contains("秒后"))
            oper = "1";
        else
            oper = "0";
        return oper;
    }

    protected String getAttr(Equipment equipment) {
        return equipment.getAttr();
    }

    protected String getOperation(Equipment equipment) {
        return equipment.getOperation();
    }

    /**
     * Appends the time for the most recently added condition device; "0" is stored as the default
     * "30秒内".
     */
    public void addIntervalTime(String timeInterval){
        if(timeInterval.equals("0"))
            mTimeList.add(getDefaultDisplayIntervalTime());
        else
            mTimeList.add(timeInterval);
    }
    /*
    * 把值为0的位置转换成对应的星期文字并拼接
    * */
    public String updateDaysSelected(int selectedDays[]){
        String newSelectedDays = "";
        for (int i = 0;i < selectedDays.length;i++){
            if(selectedDays[i] == 0){
                newSelectedDays = newSelectedDays + intNumToDayString(i);
            }
        }
        return newSelectedDays;
    }

    /**
     * Dialog order: index 0 is Monday and 6 is Sunday; other indexes give null.
     */
    private String intNumToDayString(int adapterPoition){
        String day = null;
        if (adapterPoition == 0) day = "一";
        else if (adapterPoition == 1) day = "二";
        else if (adapterPoition == 2) day = "三";
        else if (adapterPoition == 3) day = "四";
        else if (adapterPoition == 4) day = "五";
        else if (adapterPoition == 5) day = "六";
        else if (adapterPoition == 6) day = "日";
        return day;
    }

    /**
     * Returns 0 for a chosen day and 1 for a missing one, with index 0 as Monday as in the day
     * dialog. Null or "每天" leaves every day at 0.
     */
    public int[] getSelectedWeekDay(String oriSelectedDays){
        int selectedDays[] = new int[7];
        String daySeleted = oriSelectedDays;
        if (daySeleted == null || daySeleted.contains(all_day))
            return selectedDays;
        if (!daySeleted.contains("一")) selectedDays[0] = 1;
        if (!daySeleted.contains("二")) selectedDays[1] = 1;
        if (!daySeleted.contains("三")) selectedDays[2] = 1;
        if (!daySeleted.contains("四")) selectedDays[3] = 1;
        if (!daySeleted.contains("五")) selectedDays[4] = 1;
        if (!daySeleted.contains("六")) selectedDays[5] = 1;
        if (!daySeleted.contains("日")) selectedDays[6] = 1;
        return selectedDays;
    }

    /**
     * Formats the active hours as "HH:mm--HH:mm", for example "08:00--22:30".
     */
    public String getDisplayTime() {
        String formNpTime = getDumplicateNum(mFromNpHour) + ":" + getDumplicateNum(mFromNpMinute);
        String toNpTime = getDumplicateNum(mToNpHour) + ":" + getDumplicateNum(mToNpMinute);
        return formNpTime + "--" + toNpTime;
    }

    /**
     * The index refers to mRoomEquipments, and out-of-range values are ignored. The listener gets
     * the new size and the previous size.
     */
    public void addNewConditionEquipmen(int index) {
        if (index < 0 || index > mRoomEquipments.size() - 1)
            return;
        final Equipment equipment = mRoomEquipments.get(index);
        mSelectedEquipments.add(equipment);
        if(mLisener != null)
            mLisener.onEquipmentNumChanged(mSelectedEquipments.size(),mSelectedEquipments.size() - 1);
    }

    public void deleteConditionEquipmen(int index) {
        if (index < 0 || index > mSelectedEquipments.size() - 1)
            return;
        // Removes the condition and its time at the same index; the listener is notified before
        // the time entry is removed.
        int oldSize = mSelectedEquipments.size();
        mSelectedEquipments.remove(index);
        if(mLisener != null)
            mLisener.onEquipmentNumChanged(oldSize - 1,oldSize);
        mTimeList.remove(index);
    }

    public String[] getCanSelectedEquipmemtName() {
        // Built once from room device names (group name plus alias) and then cached, so later
        // changes to the room list are not reflected.
        if (mCanSelectedEquipmentNames == null) {
            mCanSelectedEquipmentNames = new String[mRoomEquipments.size()];
            for (int i = 0; i < mRoomEquipments.size(); i++) {
                final Equipment equipment = mRoomEquipments.get(i);
                mCanSelectedEquipmentNames[i] = equipment.getGroupname() + equipment.getDalias();
            }
            return mCanSelectedEquipmentNames;
        }
        return mCanSelectedEquipmentNames;
    }

    public Action[] getCanSelectedAction() {
        // Cached from the camera's default actions on first use.
        if (mCanSelectedActions == null)
            mCanSelectedActions = mCameraEquipment.getDefaultAction();
        return mCanSelectedActions;
    }


    /**
     * Replaces the selection with the chosen action, so at most one is held after this call.
     * Out-of-range indexes and null entries are ignored.
     */
    public void updateAction(int index) {
        if(index > -1 && index < getCanSelectedAction().length){
            Action action = getCanSelectedAction()[index];
            if (action != null){
                mSelectedAction.clear();
                mSelectedAction.add(action);
            }
        }
    }

    public void deleteAction(int index){
        if(index > -1 && index < mSelectedAction.size()){
            mSelectedAction.remove(index);
        }
    }

    public List<Action> getSelectedAction(){
        return mSelectedAction;
    }

    public List<Equipment> getSelectedEquipments() {
        return mSelectedEquipments;
    }

    public List<String> getTimeList() {
        return mTimeList;
    }

    public int getmToNpMinute() {
        return mToNpMinute;
    }

    public int getmFromNpHour() {
        return mFromNpHour;
    }

    public int getmFromNpMinute() {
        return mFromNpMinute;
    }

    public int getmToNpHour() {
        return mToNpHour;
    }

    public void changeConditionMode(ConditionMode conditionMode) {
        // Fields are assigned by reference, so both modes share the same lists afterwards.
        // mModeDescribe and the cached name array are not copied, so this mode keeps its own.
        this.mSelectedEquipments = conditionMode.mSelectedEquipments;
        this.mTimeList = conditionMode.mTimeList;
        this.mCameraEquipment = conditionMode.mCameraEquipment;
        this.mFromNpHour = conditionMode.mFromNpHour;
        this.mFromNpMinute = conditionMode.mFromNpMinute;
        this.mToNpHour = conditionMode.mToNpHour;
        this.mToNpMinute = conditionMode.mToNpMinute;
        this.mModeId = conditionMode.mModeId;
        this.mModeName = conditionMode.mModeName;
        this.mRoomEquipments = conditionMode.mRoomEquipments;
        this.mSelectedWeekdays = conditionMode.mSelectedWeekdays;
        this.mLisener = conditionMode.mLisener;
        this.mCanSelectedActions = conditionMode.mCanSelectedActions;
        this.mSelectedAction = conditionMode.mSelectedAction;

        // Times that carry no explicit seconds ("或者", "同时" or "0") become "30秒内".
        for (int i = 0;i < mTimeList.size();i++){
            String time = mTimeList.get(i);
            if(time.contains("或者") || time.contains("同时") || "0".equals(time))
                mTimeList.set(i,getDefaultDisplayIntervalTime());
        }
    }

    public void setEquipmentLengthChangeLisener(OnEquipmentNumChangeListener lisener){
        this.mLisener = lisener;
    }

    /**
     * Receives the condition count after a change and the count before it.
     */
    public interface OnEquipmentNumChangeListener{
        public void onEquipmentNumChanged(int newNum,int oldNum);
    }

    public String getModeDescribe() {
        return mModeDescribe;
    }

    /**
     * The base class allows an interval time on every condition.
     */
    public boolean canSetConditionIntervalTime() {
        return true;
    }

    /**
     * Upload form of the default interval, in seconds; getDefaultDisplayIntervalTime gives its
     * display form.
     */
    public String getDefaultIntervalTime(){
        return "30";
    }
    public String getDefaultDisplayIntervalTime() {
        return "30秒内";
    }
}
