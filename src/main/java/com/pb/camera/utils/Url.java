package com.pb.camera.utils;

import android.os.Build;

/**
 * @description url
 *
 */
public class Url {
    public static String SERVER = "app2.server.example";

    /**
     * 选择http协议或https协议
     *
     * @return
     */
    public static String selectHttpOrS() {
        String htt = "";
        if (Build.VERSION.SDK_INT < 21) {
            htt = "http://";
        } else {
            htt = "https://";
        }

        return htt;
    }

    /**
     * 查询所有分组
     *
     * @param account
     * @param id
     * @return
     */
    public static String selectAllGroups(String account, int id) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=SelectGroup&u="
                + account + "&p=" + id;
    }

    /**
     * 根据分组组号查询该分组设备
     *
     * @param groupNum
     * @param account
     * @return
     */
    public static String requestGroupEquipment(String groupNum, String account) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=DevGroup&g="
                + groupNum + "&u=" + account;
    }

    /**
     * 创建分组
     *
     * @param groupName
     * @param account
     * @return
     */
    public static String createGroup(String groupName, String account) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=CreateGroup&u="
                + account + "&n=" + groupName;
    }

    /**
     * 删除分组
     *
     * @param groupNum
     * @param account
     * @param forgeDelete
     * @return
     */
    public static String deleteGroup(String groupNum, String account, String forgeDelete) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=DeleteGroup&u="
                + account + "&g=" + groupNum + "&i=" + forgeDelete;
    }

    /**
     * 替换指定分组名字
     *
     * @param groupNum
     * @param newGroupName
     * @return
     */
    public static String replaceGroupName(String groupNum, String newGroupName) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdateGroupName&g="
                + groupNum + "&n=" + newGroupName;
    }

    /**
     * 查询设备的详细信息
     *
     * @param eTypeNum
     * @param eIdNum
     * @return
     */
    public static String getEquipmentInfo(int eTypeNum, String eIdNum) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryDevDetail&t="
                + eTypeNum + "&d=" + eIdNum;
    }

    /**
     * 删除网关
     *
     * @param account
     * @param eGroupNum
     * @param eType        设备id
     * @param eModelId     设备类型
     * @param eTouchIForce
     * @return
     */
    public static String removeEquipment1(String account, String eGroupNum, String eType, String eModelId, String eTouchIForce) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/CameraGwAction?function=DeleteDev&d=" + eType
                + "&g=" + eGroupNum + "&u=" + account + "&t=" + eModelId + "&i=" + eTouchIForce;
    }

    /**
     * 删除设备
     *
     * @param account
     * @param eGroupNum
     * @param eType        设备id
     * @param eModelId     设备类型
     * @param eTouchIForce
     * @return
     */
    public static String removeCamera(String account, String eGroupNum, String eType, String eModelId, String eTouchIForce) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/CameraGwAction?function=DeleteDev&d=" + eType
                + "&g=" + eGroupNum + "&u=" + account + "&t=" + eModelId + "&i=" + eTouchIForce;
    }

    /**
     * 邀请家人
     *
     * @param account
     * @param eGroupNum
     * @return
     */
    public static String invitePerson(String account, String eGroupNum) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=CareGroup&u="
                + account + "&g=" + eGroupNum;
    }

    /**
     * 首次添加设备之前判断是否允许添加
     *
     * @param groupNum
     * @param eTypeNum
     * @param eModelId
     * @return
     */
    public static String firstAddEquipment(String groupNum, String eTypeNum, String eModelId, String account) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=AddDevJudge&g="
                + groupNum + "&t=" + eTypeNum + "&d=" + eModelId + "&u=" + account;
    }

    /**
     * 查询用户连接网关是否有网
     *
     * @return
     */
    public static String selectUserConnectionGate(String userId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryGw&u=" + userId;
    }

    /**
     * 查询所有网关下设备信息
     *
     * @param userId
     * @param eGateType
     * @return
     */
    public static String selectAllGateInfo(int userId, int eGateType) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=TypeDevGroup&u="
                + userId + "&t=" + eGateType;
    }

    /**
     * 添加摄像头设备
     *
     * @return
     */
    public static String addDevice(String userID, String gID, String pCode,
                                   String name) {
        return selectHttpOrS() + SERVER + "/cgi-bin/appserver/CameraGwAction"
                + "?function=addDevie" + "&u=" + userID + "&g=" + gID + "&q="
                + pCode + "&a=" + name;
    }

    /**
     * 添加环境设备
     *
     * @return
     */
    public static String addEnviromentDevice(String userID, String gId,
                                             String eMode, String eName, String uuid) {
        return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction"
                + "?function=addDev" + "&u=" + userID + "&g=" + gId + "&t="
                + eMode + "&a=" + eName + "&d=" + uuid;
    }

    /**
     * 修改设备别名
     *
     * @param userId
     * @param eId
     * @param newOtherName
     * @param eTypeNum
     * @return
     */
    public static String replaceEquipmentOtherName(int userId, String eId,
                                                   String newOtherName, String eTypeNum) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdateDevName&u="
                + userId + "&d=" + eId + "&a=" + newOtherName + "&t=" + eTypeNum;
    }

    /**
     * 修改设备别名(用户id为字符串类型)
     *
     * @param userId
     * @param eId
     * @param newOtherName
     * @param eTypeNum
     * @return
     */
    public static String replaceEquipmentOtherName1(String userId, String eId,
                                                    String newOtherName, String eTypeNum) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdateDevName&u="
                + userId + "&d=" + eId + "&a=" + newOtherName + "&t=" + eTypeNum;
    }

    /**
     * 查询设备配置参数
     *
     * @param eTypeNum
     * @param eId
     * @return
     */
    public static String requestEquipmentParametors(String eTypeNum, String eId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryConfigParameter&t="
                + eTypeNum + "&d=" + eId;
    }

    /**
     * 设置设备配置参数
     *
     * @param entryNum
     * @param eId
     * @return
     */
    public static String setGateMobile(String entryNum, String eId, String parameterName, String setParameterName) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=SetConfigParameter&t="
                + entryNum + "&d=" + eId + "&an=" + parameterName + "&av="
                + setParameterName;
    }

    /**
     * 查询模板
     *
     * @param userId
     * @param mid
     * @return
     */
    public static String requestModelData(String userId, String mid, String mGroup) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetModel&u=" + userId
                + "&m=" + mid + "&g=" + mGroup;
    }

    /**
     * 网关配网
     *
     * @param guid
     * @param wifiName 设备类型
     * @return
     */
    public static String selectAddGateNetInfo(String guid, String wifiName) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=AppNet&d=" + guid
                + "&t=" + wifiName;
    }

    /**
     * 设置模板
     *
     * @param typeNum
     * @param equipmentId
     * @param modelTypeNum
     * @param modelNum
     * @param groupNum
     * @return
     */
    public static String setModel(String typeNum, String equipmentId,
                                  String modelTypeNum, String modelNum, String groupNum) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=UserSelectModel&t="
                + typeNum + "&d=" + equipmentId + "&mt=" + modelTypeNum + "&mi="
                + modelNum + "&g=" + groupNum;
    }

    /**
     * 保存自己设置好的模板
     *
     * @param userId              用户id
     * @param colorMyself         颜色
     * @param modelTypeNum        模板类型
     * @param modelType           模板名字
     * @param temLinkTouchUp      温度上限
     * @param temLinkTouchDown    温度下限
     * @param humLinkTouchUp      湿度上限
     * @param humLinkTouchDown    湿度下限
     * @param pmLinkTouch         pm上限
     * @param vocLinkTouch        voc上限
     * @param coldOrHotModel      制冷热模式
     * @param clockOnTime         开机时间
     * @param clockOffTime        关机时间
     * @param clockTimeNum        时间组号
     * @param clockTimeOncOrOffSw 定时开关
     * @return
     */
    public static String saveMyselfModel(String userId, String colorMyself,
                                         String modelTypeNum, String modelType, String temLinkTouchUp,
                                         String temLinkTouchDown, String humLinkTouchUp,
                                         String humLinkTouchDown, String pmLinkTouch, String vocLinkTouch,
                                         String coldOrHotModel, String clockOnTime, String clockOffTime,
                                         String clockTimeNum, String clockTimeOncOrOffSw, String weekDay) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=SetCustomModel&u=" + userId
                + "&mt=" + modelTypeNum + "&mn=" + modelType
                + "&tuv=" + temLinkTouchUp + "&tdv=" + temLinkTouchDown
                + "&huv=" + humLinkTouchUp + "&hdv=" + humLinkTouchDown
                + "&pv=" + pmLinkTouch + "&vv=" + vocLinkTouch + "&hcm="
                + coldOrHotModel + "&on=" + clockOnTime + "&of=" + clockOffTime + "&n="
                + clockTimeNum + "&ito=" + clockTimeOncOrOffSw + "&c=" + colorMyself + "&w=" + weekDay;
    }

    /**
     * 查询网关信息
     * @param userId
     * @return
     */
    public static String selectAllGateway(String userId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UserUnderGw&u="
                + userId;
    }

    /**
     * 删除当前模板
     *
     * @return
     */
    public static String deleteCurrentModel(String userId, String mid) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=DeleteCustomModel&m="
                + mid + "&u=" + userId;
    }

    /**
     * 查询当前环境
     *
     * @return
     */
    public static String selectCurrentModel(String environment) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetEnvModel&m="
                + environment;
    }

    /**
     * 更改自己创建的模板
     *
     * @param environment         模板id
     * @param colorMyself         模板颜色
     * @param modelType           模板名字
     * @param temLinkTouchUp      温度上阀值
     * @param temLinkTouchDown    温度下阀值
     * @param humLinkTouchUp      湿度上阀值
     * @param humLinkTouchDown    湿度下阀值
     * @param pmLinkTouch         pm2.5上阀值
     * @param vocLinkTouch        voc上阀值
     * @param coldOrHotModel      制冷热模式
     * @param clockOnTime         定时开机
     * @param clockOffTime        定时关机
     * @param clockTimeGroup      时间组号
     * @param clockTimeOpenOrClose 定时开关
     * @param weekday             定时星期
     * @return
     */
    public static String changeMyselfModelSetting(String environment, String colorMyself,
                                                  String modelType, String temLinkTouchUp,
                                                  String temLinkTouchDown, String humLinkTouchUp,
                                                  String humLinkTouchDown, String pmLinkTouch, String vocLinkTouch,
                                                  String coldOrHotModel, String clockOnTime, String clockOffTime,
                                                  String clockTimeGroup, String clockTimeOpenOrClose, String weekday) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdateEnvModel&m="
                + environment + "&tuv=" + temLinkTouchUp + "&tdv=" + temLinkTouchDown
                + "&huv=" + humLinkTouchUp + "&hdv=" + humLinkTouchDown
                + "&pv=" + pmLinkTouch + "&vv=" + vocLinkTouch + "&hcm="
                + coldOrHotModel + "&c=" + colorMyself
                + "&g=" + clockTimeGroup + "&ito=" + clockTimeOpenOrClose
                + "&on=" + clockOnTime + "&of=" + clockOffTime + "&n="
                + modelType + "&w=" + weekday;
    }

    /**
     * 修改用户密码
     *
     * @param phoneNum 手机号
     * @param submitNewPass 新密码
     * @param submitOldPass 旧密码
     *
     * @return
     */
    public static String changeUserPassword(String phoneNum, String submitNewPass, String submitOldPass) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdatePwd&u="
                + phoneNum + "&o=" + submitOldPass
                + "&n=" + submitNewPass;
    }

    /**
     * 获取短信验证码
     *
     * @param newPhoneNum 电话号码
     * @param commitType 验证码类型
     */
    public static String getReplacePhoneCommitNum(String newPhoneNum, String commitType) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=Getcode&m=" + newPhoneNum
                + "&p=" + commitType;
    }

    /**
     * 更换密保绑定手机
     *
     * @param submitPhoneNum 提交手机号
     * @param submitCommitNum 提交手机号所收到的验证码
     * @param userNameOrOldPhone 用户名或老电话号码
     *
     * @return
     */
    public static String changeBindPhoneNum(String submitPhoneNum, String submitCommitNum, String userNameOrOldPhone) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdatePhone&u="
                + userNameOrOldPhone + "&v=" + submitCommitNum + "&m="
                + submitPhoneNum;
    }

    /**
     * 查询设备报警记录
     * @param userName
     * @param sendId
     * @param loadOrRefresh
     * @param showColum
     * @param showPage
     * @param eType
     * @return
     */
    public static String searchWarningMessage(String userName, String sendId, String loadOrRefresh,
                                              int showColum, int showPage, String eType) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=DevAlert&d=&i=" + sendId
                + "&u=" + userName + "&f=" + loadOrRefresh + "&r="
                + showColum + "&p=" + showPage + "&t=" + eType;
    }

    /**
     * 查询控制记录
     *
     * @param userName
     * @param sendIdCon
     * @param loadOrRefreshCon
     * @param showColumCon
     * @param showPageCon
     * @return
     */
    public static String searchControlMessage(String userName, String sendIdCon, String loadOrRefreshCon,
                                              int showColumCon, int showPageCon) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=Log&n="
                + userName
                + "&f="
                + loadOrRefreshCon
                + "&r="
                + showColumCon
                + "&p="
                + showPageCon + "&i=" + sendIdCon;
    }

    /**
     * 查询报警状态
     */
    public static String searchWarningState(String userId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/OldManAction?function=GetCycleAndAlert&u="
                + userId;
    }

    /**
     * 设置报警状态
     *
     * @param account         账号
     * @param oldFlagOperator 状态
     * @return
     */
    public static String setWarningState(String account, String oldFlagOperator) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/OldManAction?function=setAlert&u="
                + account + "&m=" + oldFlagOperator;
    }

    /**
     * 查询全部设备升级状态
     *
     * @return
     */
    public static String searchEquipmentsUpdateVersion(int userId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=WiatUpgrade&u="
                + userId;
    }

    /**
     * 设备升级
     *
     * @return
     */
    public static String updateEuqipment(String deviceId, String deviceType, String updateFlag) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=UpdateSoftVer&d="
                + deviceId + "&t=" + deviceType
                + "&s=" + updateFlag;
    }

    /**
     * 查询设备绑定编码
     *
     * @param deviceId
     * @return
     */
    public static String requestEquipmentLinkedInfo(String deviceId) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetDevLink&d="
                + deviceId + "&p=";
    }

    /**
     * 查询所有设备位置信息
     *
     * @param userId
     * @param allenvironmentId
     * @return
     */
    public static String requestAllEquipmentsLocationInfo(int userId, int allenvironmentId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=AllDevGroup&s="
                + allenvironmentId + "&u=" + userId;
    }

    public static String addFamilyMember(String account, String phone) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=member&u="
                + account + "&a=" + '1' + "&p=" + phone;
    }

    public static String removeFamilyMember(String account, String sharerAccount) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=member&u="
                + account + "&a=" + '0' + "&o=" + sharerAccount;
    }

    public static String queryFamilyMember(String account) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=member&u=" + account
                + "&a=" + '2';
    }

    public static String familyOperation(String account, int state) {
        return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=createHome&u=" + account
                + "&a=" + state;
    }

    /**
     * 当我作为管理者时，查询我的分享。
     * 输入：传入我自己的account
     *
     * @param account
     * @return
     */
    public static String getShareAll(String account) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=getShareall&u="
                + account;
    }

    /**
     * 当我作为被管理者时，查询有哪些管理者登记
     *
     * @param account 我自己的account
     * @return
     */
    public static String getShare(String account) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=getShare&o=" + account;
    }

    /**
     * 用途：删除分享
     *
     * @param isOne   是否管理员
     * @param isAll   是否全删
     * @param uid     被删除人Id
     * @param sType   要删除的设备类型
     * @param dids    要删除的设备Id
     * @param otherId 管理员Id
     * @return
     */
    public static String deleteShare(boolean isOne, int uid, String dids, int otherId, boolean isAll, String sType) {
        String url = selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=" +
                "deleteshare&a=" + (isOne ? 1 : 0) + "&f=" + (isAll ? 0 : 1) +
                "&u=" + otherId + "&c=" + dids + "&t=" + sType + "&o=" + uid;
        return url;
    }


    /**
     * 用途：当作为被分享者,删除自己登记的分享
     * 输入：只需传输管理者的account
     *
     * @param account      自己的account
     * @param shareAccount 管理员的account
     * @return
     */
    public static String sharerDeleteShare(String account, String shareAccount) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=deleteshare&a=" + '1'
                + "&o=" + shareAccount;
    }

    /**
     * 用途：创建视频分享
     *
     * @param account  主人
     * @param did      摄像头的uuid
     * @param phone    被分享者的账号
     * @param month    t参数
     * @param shareFlg 分享类型
     * @return
     */
    public static String creatShareVideo(String account, String did, String phone, String month, String shareFlg) {
        return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?"
                + "function=shareVedio&u=" + account + "&c=" + did + "&p=" + phone + "&t=" + month
                + "&ct=" + shareFlg;
    }

    /**
     * 查询轮播数据
     *
     * @param month 类型
     * @return
     */
    public static String getDataCarrousel(String month) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetDataCarrousel&t="
                + month;
    }

    /**
     * 查询新闻推送
     *
     * @param userId   用户id
     * @param rType    类型
     * @param showLine 显示行数
     * @param NewsId   页数
     * @return
     */
    public static String getNews(String userId, int rType, int showLine,
                                 int NewsId) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetNews&i="
                + userId
                + "&f="
                + rType
                + "&r="
                + showLine
                + "&p="
                + NewsId;
    }

    /**
     * 上传摄像头连接密码
     *
     * @param newPassword 密码
     * @param dId         did
     * @param dType       摄像头设备类型
     * @return
     */
    public static String upLoadPassword(String dId, String dType, String newPassword) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=camera&c="
                + dId
                + "&p="
                + newPassword + "&t=" + dType;
    }

    /**
     * 设置报警
     *
     * @param userId 账号
     * @param alert  报警标记
     * @return
     */
    public static String setAlert(String userId, int alert) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/OldManAction?function=SetAlert&u="
                + userId
                + "&m=" + alert;
    }

    /**
     * 查询摄像头密码信息
     *
     * @param userId 账号Id
     * @return
     */
    public static String getDevicesPassword(String userId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetCameraPwd&u="
                + userId;
    }

    /**
     * 查询报警状态
     *
     * @param userID 用户id
     * @return
     */
    public static String getAlert(String userID) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/OldManAction?function=GetCycleAndAlert&u="
                + userID;
    }

    /**
     * 查询事件
     *
     * @param userId    用户id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    public static String serchEventsMessage(String userId, String startTime,
                                            String endTime) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=UserApplicationData&u="
                + userId + "&s=" + startTime + "&e=" + endTime;
    }

    /**
     * 扫码自动添加设备获取该设备的UID
     *
     * @param mSnCode
     * @param mIdCode
     * @return
     */
    public static String getUID(String mSnCode, String mIdCode) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=GetUID&m=" + mIdCode
                + "&s=" + mSnCode;
    }

    /**
     * 管理者全删
     * 输入：传入管理者的account以及被分享者的account
     *
     * @param account 管理者
     * @param otherId 被分享者
     * @return
     */
    public static String deleteAllFromOwner(String account, String otherId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=deleteShare&a=0&f=0&o="
                + otherId + "&u=" + account;
    }

    /**
     * 管理者删除部分
     * 输入：传入管理者的account以及被分享者的account
     *
     * @param account    管理者
     * @param otherId    被分享者
     * @param deviceIds  设备id
     * @param deviceType 设备类型
     * @return
     */
    public static String deleteOneFromOwner(String account, String otherId,
                                            String deviceIds, String deviceType) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=deleteShare&a=0&f=1&o="
                + otherId + "&u=" + account + "&c=" + deviceIds + "&t="
                + deviceType;
    }

    /**
     * 被共享者删除部分
     *
     * @param deviceIds  设备id
     * @param otherId    被共享者
     * @param deviceType 设备类型
     * @return
     */
    public static String deleteFromSharer(String deviceIds, String otherId,
                                          String deviceType) {
        return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?"
                + "function=deleteShare&a=1&o=" + otherId + "&c=" + deviceIds
                + "&t=" + deviceType;
    }

    /**
     * 云台类摄像机转动
     *
     * @param dId         设备id
     * @param dType       设备类型
     * @param zoomInOrOut 转动方向
     * @return
     */
    public static String cradleHeadCameraRotate(String dId, String dType,
                                                String zoomInOrOut) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=RotateCamera&d=" + dId
                + "&t=" + dType + "&f=" + zoomInOrOut;
    }

    /**
     * 云台类摄像机回归到初始位置
     *
     * @param dId   设备id
     * @param dType 设备类型
     * @return
     */
    public static String cradleHeadCameraRestoration(String dId, String dType) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=BackToBeginning&d="
                + dId + "&t=" + dType;
    }

    /**
     * 云台类巡航状态
     *
     * @param dId     设备id
     * @param dType   设备类型
     * @param cruiseF 巡航的状态标记
     * @return
     */
    public static String cradleHeadCameraCruise(String dId, String dType,
                                                String cruiseF) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=CameraCruise&d=" + dId
                + "&t=" + dType + "&f=" + cruiseF;
    }

    /**
     * 云台类预置位设置/预置位调用
     *
     * @param eId          设备id
     * @param eTouchIForce 设备类型
     * @param pSendI       预置位编码
     * @param pType        预置位操作
     * @return
     */
    public static String cradleHeadCameraPresettingBit(String eId,
                                                       String eTouchIForce, String pSendI, String pType) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=PresettingBit&d="
                + eId + "&t=" + eTouchIForce + "&n=" + pSendI + "&f="
                + pType;
    }

    /**
     * 云台类摄像机转动到预置位
     *
     * @param eId          设备id
     * @param eType        设备类型
     * @param presettingId 预置位编码
     * @return
     */
    public static String cradleHeadCameraRotateToPresettingBit(String eId, String eType,
                                                               String presettingId) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=RorateToPresettingBit&d="
                + eId + "&t=" + eType + "&n=" + presettingId;
    }

    /**
     * 查询产品版本
     *
     * @param eType 设备类型
     * @param typeI 设备二级类型
     */
    public static String checkHardwareUpdate(String eType, String typeI) {
        return selectHttpOrS() + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryProductVersion&t="
                + eType + "&s=" + typeI;
    }

    /**
     * 查看云存储视频列表
     */
    public static String searchCradleSaveMoives(String account, String eType, String eTouchId,
                                                String startTime, String endTime) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryCloudVideoList&u="
                + account + "&t="
                + eType + "&d=" + eTouchId
                + "&st=" + startTime + "&et=" + endTime;
    }

    /**
     * 查询升级信息
     */
    public static String queryUpdateInfo(String eType, String ver) {
        return selectHttpOrS()
                + SERVER
                + "/cgi-bin/appserver/AppAction?function=QryUpdateInfo&t="
                + eType + "&v=" + ver;
    }
}
