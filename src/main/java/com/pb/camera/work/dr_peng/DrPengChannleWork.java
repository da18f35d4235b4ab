/*
 * Wraps the app's HTTP API in static methods, each of which builds a URL with Url (usually with
 * the current user id from App), sends a GET through HttpUtils and reports back to a
 * ChannleWorkInterface. Every request uses a SimpleRequestCallBack whose base onSuccess reads the
 * errcode field first. That base method sends nonzero codes, missing codes, unparsable bodies and
 * transport failures to handleErrmsg, which turns server codes into localized strings passed to
 * onFailed. Each override calls super first and then, usually after its own errcode check, parses
 * the body with Gson, JsonUtil or JSONObject and calls onSuccess. Replies without a payload share
 * noContentRequest, while getShare and getAllDevicePassword also fill shared managers.
 */
package com.pb.camera.work.dr_peng;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.AllDevicesPassword;
import com.pb.camera.bean.AllRoom;
import com.pb.camera.bean.CarrouselBean;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.DevicePassword;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.FamilyMember;
import com.pb.camera.bean.GroupDevices;
import com.pb.camera.bean.NewsBean;
import com.pb.camera.bean.ShareBean;
import com.pb.camera.bean.ShareList;
import com.pb.camera.bean.UserGroups;
import com.pb.camera.manager.ShareCameraManager;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request methods are static, so callers need no instance to use them.
 */
public class DrPengChannleWork {

    private static final String TAG = "DrPengChannleWork";

    /**
     * JSON key of the status code in replies; 0 means success, and -1 and values near 50000 get
     * specific messages in handleErrmsg.
     */
    private static final String ERR_CODE = "errcode";

    /**
     * JSON key of an optional nested object whose groupname or useraccount fields handleErrmsg
     * splices into some error messages.
     */
    private static final String ERR_INFO = "info";

    /**
     * JSON key of the message text that noContentRequest passes to onSuccess, which gets null when
     * the key is absent.
     */
    private static final String ERR_MSG = "errmsg";

    /**
     * Page-load modes accepted by the TypeLimit annotation on getGroups.
     */
    public static final int REFRESH = 1;
    public static final int LOAD_MORE = 0;

    /**
     * News categories accepted by the TypeNewLimit annotation on getNews.
     */
    public static final int HOMEPAGE_TYPE = 0;
    public static final int BANNER_TYPE = 1;

    /**
     * SOURCE retention means only lint checks the allowed values; at runtime any int is accepted.
     */
    @IntDef({REFRESH, LOAD_MORE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface TypeLimit {
    }

    @IntDef({HOMEPAGE_TYPE, BANNER_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface TypeNewLimit {
    }

    /**
     * 家庭成员操作的类型
     */
    @IntDef({MEMBER_ADD, MEMBER_DELETE, MEMEBR_QUERY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Operation {
    }

    /**
     * Static value that getEquipmentInfo returns synchronously; the parsed equipment from the
     * reply goes to the callback instead.
     */
    private static Object equipmentInfo;

    /**
     * 获得房间信息的回调
     *
     * @param channleWorkInterface
     */
    public static void getAllRoom(ChannleWorkInterface channleWorkInterface) {
        // Passes 0 as the type argument to selectAllGroups, unlike getGroups, which passes the
        // caller's type.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, Url.selectAllGroups(App.getInstance().getUserId_2(), 0), new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Logger.d(TAG, responseInfo.result);
                // Asserts the body is non-null before JsonUtil parses it.
                Assert.notNull(responseInfo.result);
                AllRoom allRoom = JsonUtil.parseJsonToBean(responseInfo.result, AllRoom.class);
                // The errcode is compared as the string "0"; a nonzero code has already been
                // reported through onFailed by super.onSuccess, so here it only suppresses
                // onSuccess.
                if (allRoom.getErrcode().equals("0")) {
                    // Uses the callback field set by the SimpleRequestCallBack constructor, which
                    // holds the same listener passed to getAllRoom.
                    this.channleWorkInterface.onSuccess(allRoom);
                }
            }
        });
    }

    public static void getGroups(@TypeLimit int type, ChannleWorkInterface channleWorkInterface) {
        String userId = App.getInstance().getUserId_2();
        // Precondition: a logged-in user id and a type between 1 and 4 inclusive, so REFRESH (1)
        // passes the check.
        Assert.isTrue(null != userId && type > 0 && type < 5);
        HttpUtils httpUtils = new HttpUtils();
        String baseUrl = Url.selectAllGroups(userId, type);
        httpUtils.send(HttpRequest.HttpMethod.GET, baseUrl,
                new SimpleRequestCallBack(channleWorkInterface) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        // Stops early when errcode is missing, non-numeric or nonzero; super has
                        // already reported those cases.
                        if (!isErrcodeZero(responseInfo.result)) {
                            return;
                        }
                        Gson gson = new Gson();
                        UserGroups userGroup = gson.fromJson(responseInfo.result, UserGroups.class);
                        // Second check on the parsed bean's own errcode before the listener gets
                        // the groups.
                        if (userGroup.errcode == 0) {
                            channleWorkInterface.onSuccess(userGroup);
                        }
                    }
                }
        );
    }

    public static void requestDeviceGroup(int id, ChannleWorkInterface channleWorkInterface) {
        String userId = App.getInstance().getUserId_2();
        HttpUtils httpUtils = new HttpUtils();
        // The numeric group id becomes a string by concatenation, e.g. 7 becomes "7".
        httpUtils.send(HttpRequest.HttpMethod.GET, Url.requestGroupEquipment(id + "", userId),
                new SimpleRequestCallBack(channleWorkInterface) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        Gson gson = new Gson();
                        // Same early return as in getGroups, so Gson runs only on a successful
                        // reply.
                        if (!isErrcodeZero(responseInfo.result)) {
                            return;
                        }
                        GroupDevices groupDevices = gson.fromJson(responseInfo.result, GroupDevices.class);
                        channleWorkInterface.onSuccess(groupDevices);
                    }
                }


        );
    }

    /**
     * Operation codes for familyMemberOpration; add and delete go through noContentRequest, while
     * query parses a FamilyMember.
     */
    public static final int MEMBER_ADD = 0;

    public static final int MEMBER_DELETE = 1;

    public static final int MEMEBR_QUERY = 2;

    /**
     * 添加删除或者查找家庭用户信息
     *
     * @param opration             操作的步骤
     * @param newPhoneNumber       新添加的手机号码
     * @param member               要删除用户的account
     * @param channleWorkInterface 回调
     */
    public static void familyMemberOpration(String familyId, @Operation int opration, String newPhoneNumber, String member, ChannleWorkInterface channleWorkInterface) {
        HttpUtils httpUtils = new HttpUtils();
        String url;
        // Any other value sends no request and never calls the listener.
        switch (opration) {
            case MEMBER_ADD://添加成员

                // Adding uses only newPhoneNumber; the member argument is ignored on this path.
                url = Url.addFamilyMember(familyId, newPhoneNumber);
                noContentRequest(url, channleWorkInterface);
                break;
            case MEMBER_DELETE://删除成员
                // Deleting uses the member account, and newPhoneNumber is ignored.
                url = Url.removeFamilyMember(familyId, member);
                noContentRequest(url, channleWorkInterface);
                break;
            case MEMEBR_QUERY:
                url = Url.queryFamilyMember(familyId);
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        Logger.d(TAG, responseInfo.result);
                        Gson gson = new Gson();
                        FamilyMember familyMember = gson.fromJson(responseInfo.result, FamilyMember.class);
                        // The parsed bean's errcode must be 0 before the family list reaches the
                        // listener.
                        if (familyMember.getErrcode() == 0) {
                            channleWorkInterface.onSuccess(familyMember);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Values for the opration argument of createFamily.
     */
    public static final boolean FAMILY_CREATE = true;
    public static final boolean FAMILY_DELETE = false;

    /**
     * 创建或者删除一个家庭
     *
     * @param channleWorkInterface 回调
     * @param opration             true是创建一个家庭
     */
    public static void createFamily(ChannleWorkInterface<String> channleWorkInterface, boolean opration) {
        String url;
        // Maps the flag to the server's number: FAMILY_DELETE (false) sends 0 and FAMILY_CREATE
        // (true) sends 1.
        if (opration == false) {
            url = Url.familyOperation(App.getInstance().getUserId_2(), 0);
        } else {
            url = Url.familyOperation(App.getInstance().getUserId_2(), 1);
        }
        // The listener receives the reply's errmsg text or null, not a family object.
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 用户创建一个房间
     *
     * @param roomName             要创建的名称
     * @param channleWorkInterface 回调
     */
    public static void creatGroup(String roomName, final ChannleWorkInterface channleWorkInterface) {
        HttpUtils httpUtils = new HttpUtils();
        // The room name goes into the URL exactly as given.
        String url = Url.createGroup(roomName, App.getInstance().getUserId_2());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The reply carries the new room's id under gid, and only that string goes to
                    // onSuccess; without gid the listener gets no success call.
                    if (jsonObject.has("gid")) {
                        String roomId = jsonObject.getString("gid");
                        channleWorkInterface.onSuccess(roomId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在添加子设备之前进行预判断,判断该子设备能不能添加到该主设备上
     *
     * @param deviceMode           子设备model
     * @param channleWorkInterface 回调
     */
    public static void preJudge(DeviceMode deviceMode, ChannleWorkInterface channleWorkInterface) {
        // Both the model and the listener must be non-null.
        Assert.isTrue(null != deviceMode && null != channleWorkInterface);
        String groupId = "" + deviceMode.getDevgroupId();
        String pCode = deviceMode.getDevid();
        String deviceType = deviceMode.getDevtype();
        String sAccount = App.getInstance().getUserId_2();
        // The server decides whether the child device may join this group; a refusal comes back as
        // an errcode that handleErrmsg translates, e.g. 50019 or 50030.
        String url = Url.firstAddEquipment(groupId, deviceType, pCode, sAccount);
        noContentRequest(url, channleWorkInterface);
    }


    /**
     * 添加设备
     *
     * @param deviceMode           子设备model
     * @param channleWorkInterface 回调
     */
    public static void addDevice2Group(DeviceMode deviceMode, ChannleWorkInterface channleWorkInterface) {
        HttpUtils httpUtils = new HttpUtils();
        String sAccount = App.getInstance().getUserId_2();
        String gid = deviceMode.getDevgroupId();
        String dName = deviceMode.getDalias();
        String pCode = deviceMode.getDevid();
        String devtype = deviceMode.getDevtype();
        // The device id sent to the server is the device id followed by the type, e.g. "AB12" and
        // "3" give "AB123".
        String did = pCode + devtype;
        String url = Url.addDevice(sAccount, gid, did, dName);
        noContentRequest(url, channleWorkInterface);
    }

    // 环境检测设备
    public static void addEnvDevice2Group(DeviceMode deviceMode, ChannleWorkInterface channleWorkInterface) {
        HttpUtils httpUtils = new HttpUtils();
        String sAccount = App.getInstance().getUserId_2();
        String gid = deviceMode.getDevgroupId();
        String dName = deviceMode.getDalias();
        String devtype = deviceMode.getDevtype();
        String pCode = deviceMode.getDevid();
        // Environment detectors send type and device id as separate parameters instead of the
        // concatenated id used by addDevice2Group.
        String url = Url.addEnviromentDevice(sAccount, gid, devtype, dName, pCode);
        noContentRequest(url, channleWorkInterface);
    }

    public static void getVerifyCode(String bindNumber, int commitNum, ChannleWorkInterface channleWorkInterface) {
        HttpUtils httpUtils = new HttpUtils();
        // The counter is sent as a decimal string.
        String url = Url.getReplacePhoneCommitNum(bindNumber, "" + commitNum);
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 更换绑定手机
     *
     * @param account              账号id跟电话号码不一样
     * @param channleWorkInterface 回调
     * @param newPhoneNumber       新的绑定电话号码
     * @param verifyCode           电话验证码
     */
    public static void changeBindNumber(String newPhoneNumber, String verifyCode, String account, final ChannleWorkInterface channleWorkInterface) {
        // The account is the user id, which differs from the phone number, and the verification
        // code goes with the new number; code errors map to wrong_verify_code (50004) or
        // expire_verify_code (50005).
        String url = Url.changeBindPhoneNum(newPhoneNumber, verifyCode, account);
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 更改用户登录密码
     *
     * @param account              需要修改的用户账号
     * @param channleWorkInterface 回调
     * @param priPassword          原来的密码
     * @param newPassword          新密码
     */
    public static void changePassword(String account, String priPassword, String newPassword, final ChannleWorkInterface channleWorkInterface) {
        // Both passwords are URL-encoded so characters such as &, = or + keep the query string
        // intact.
        String priPass = URLEncoder.encode(priPassword);
        String encodeString = URLEncoder.encode(newPassword);

        // Url.changeUserPassword takes the new password before the old one.
        String url = Url.changeUserPassword(account, encodeString, priPass);
        noContentRequest(url, channleWorkInterface);
    }

    public static void getShareList(ChannleWorkInterface channleWorkInterface) {
        String account = App.getInstance().getUserId_2();
        String url = Url.getShareAll(account);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // Returns early on a missing or nonzero errcode, which super has already reported.
                if (!isErrcodeZero(responseInfo.result)) {
                    return;
                }
                Gson gson = new Gson();
                ShareList shareList = gson.fromJson(responseInfo.result, ShareList.class);
                if (shareList.errcode.equals("0")) {
                    channleWorkInterface.onSuccess(shareList);
                }
            }
        });
    }

    /**
     * 分享直播
     *
     * @param cameraUUId           直播设备
     * @param mAccount             被分享者的手机号码
     * @param shareType            分享的类型
     * @param share_time           分享的时间
     * @param channleWorkInterface 回调
     */
    public static void createShareVideo(String cameraUUId, String mAccount, String shareType, String share_time, final ChannleWorkInterface channleWorkInterface) {
        String account = App.getInstance().getUserId_2();
        // The current user is the sharer, and mAccount is the recipient's phone number; sharing to
        // oneself, an unknown number or a repeat share maps to codes 50037, 50038 and 50039.
        String url = Url.creatShareVideo(account, cameraUUId, mAccount, share_time, shareType);
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 获得产品的详细信息回调
     */
    public static Object getEquipmentInfo(String dCode, ChannleWorkInterface channleWorkInterface) {
        String url = Url.getEquipmentInfo(5, dCode);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (!isErrcodeZero(responseInfo.result)) {
                    return;
                }
                String info = responseInfo.result;
                Gson gson = new Gson();
                Equipment equipment = gson.fromJson(info, Equipment.class);

                // The parsed Equipment must also report errcode 0 before the listener gets it.
                if (equipment.errcode == 0) {
                    channleWorkInterface.onSuccess(equipment);
                }
            }
        });
        // This returns at once, before the asynchronous reply arrives, so callers must take the
        // equipment from the callback.
        return equipmentInfo;
    }

    /**
     * Shared path for requests whose success reply has no payload; the listener's onSuccess
     * receives the errmsg text or null.
     */
    private static void noContentRequest(String url, final ChannleWorkInterface channleWorkInterface) {
        Log.i("123", "DrPengChannleWork请求添加的地址");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString also returns "0" for a numeric 0, so both "errcode":0 and
                    // "errcode":"0" count as success.
                    if (jsonObject.has(ERR_CODE) && jsonObject.getString(ERR_CODE).equals("0")) {
                        String msg = null;
                        if (jsonObject.has(ERR_MSG)) {
                            msg = jsonObject.getString(ERR_MSG);
                        }
                        channleWorkInterface.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, because super.onSuccess has already reported
                    // the same body as a network failure.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重命名设备
     *
     * @param did                  设备的id
     * @param userId               用户的id
     * @param devType              设备的类型
     * @param otherName            重命名名称
     * @param channleWorkInterface 回调
     */
    public static void renameDevice(String did, String userId, String devType, String otherName, final ChannleWorkInterface channleWorkInterface) {
        // The user id must be a decimal number; Integer.parseInt throws NumberFormatException
        // otherwise, before any request is made.
        String url = Url.replaceEquipmentOtherName(Integer.parseInt(userId), did, otherName, devType);
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 云台巡航
     *
     * @param cruiseState          摄像头的巡航状态
     * @param dtype                设备的类型
     * @param did                  摄像头的uuid
     * @param channleWorkInterface
     */
    public static void criuseCamera(int cruiseState, String did, String dtype, final ChannleWorkInterface channleWorkInterface) {
        String cradleHeadCameraCruiseUrl;
        // The URL carries the opposite of the current state: a state of 1 sends "0" and any other
        // value sends "1".
        if (cruiseState == 1) {
            cradleHeadCameraCruiseUrl = Url.cradleHeadCameraCruise(did, dtype, "0");
        } else {
            cradleHeadCameraCruiseUrl = Url.cradleHeadCameraCruise(did, dtype, "1");
        }
        HttpUtils httpUtils = new HttpUtils();
        // Only the base error handling runs, so the listener hears about failures but gets no
        // onSuccess call.
        httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraCruiseUrl, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
            }
        });
    }

    /**
     * 获取分享直播摄像头列表
     *
     * @param channleWorkInterface
     */
    public static void getShare(String mAccount, final ChannleWorkInterface channleWorkInterface) {
        String url = Url.getShare(mAccount);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                // Like the other readers, it parses only after errcode 0.
                if (!isErrcodeZero(responseInfo.result)) {
                    return;
                }
                ShareBean shareBean = gson.fromJson(responseInfo.result, ShareBean.class);
                Assert.notNull(shareBean);
                Logger.d(TAG, "getted the share camera");
                // The shared camera list in ShareCameraManager is replaced before the listener
                // runs, so a listener that reads the manager sees the new list.
                ShareCameraManager.getDefault().setShareList(shareBean.cameras);
                channleWorkInterface.onSuccess(shareBean);

            }
        });
    }

    public static void getDataCarrousel(int type, ChannleWorkInterface channleWorkInterface) {
        // The type is sent as its decimal string.
        String url = Url.getDataCarrousel(type + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (!isErrcodeZero(responseInfo.result)) {
                    return;
                }
                Gson gson = new Gson();
                CarrouselBean bean = gson.fromJson(responseInfo.result, CarrouselBean.class);
                // The carousel bean's string errcode must equal "0" as well.
                if (bean.errcode.equals("0")) {
                    channleWorkInterface.onSuccess(bean);
                }
            }
        });
    }

    public static void getNews(String accont, @TypeNewLimit int type, int rowCount, int pageCount, ChannleWorkInterface channleWorkInterface) {
        // rowCount and pageCount pass straight into the URL for paging.
        String url = Url.getNews(accont, type, rowCount, pageCount);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (!isErrcodeZero(responseInfo.result)) {
                    return;
                }
                Gson gson = new Gson();
                NewsBean newsBean = gson.fromJson(responseInfo.result, NewsBean.class);
                // Paging results reach the listener only when the bean's errcode is "0".
                if (newsBean.errcode.equals("0")) {
                    channleWorkInterface.onSuccess(newsBean);
                }
            }
        });
    }

    /**
     * Unlike the other flags, these two are non-static instance fields, so reading them needs an
     * instance of this class.
     */
    public boolean DELETE_FROM_OWNER = true;

    public boolean DELETE_FROM_SHARER = false;

    /**
     * 删除摄像头的直播
     *
     * @param deleteType       删除类型true 是从分享者的列表分享列表删除
     *                         false 是从被分享者的列表删除
     * @param isDeleteAllVideo 是否删除所有的控制东西
     * @param shareeUserId     被分享者的id
     * @param channleWorkInterface
     */
    public static void deleteShareVideo(boolean deleteType,boolean isDeleteAllVideo ,String shareeUserId,String shareerUserId, String did, String devType, final ChannleWorkInterface channleWorkInterface) {
        String url;
        // true and true deletes every share from this sharer to the sharee; true and false deletes
        // the one camera given by did and devType; false removes that camera from the sharee's
        // side, and isDeleteAllVideo plays no part in that case.
        if (deleteType && isDeleteAllVideo) {
            url = Url.deleteAllFromOwner(shareerUserId, shareeUserId);
        } else if (deleteType && !isDeleteAllVideo) {
            url = Url.deleteOneFromOwner(shareerUserId, shareeUserId, did, devType);
        } else {
            url = Url.deleteFromSharer(did, shareeUserId, devType);
        }
        // The listener gets the reply's errmsg text or null on success.
        noContentRequest(url, channleWorkInterface);
    }

    public static void setAlert(int modle, final ChannleWorkInterface channleWorkInterface) {
        String account = App.getInstance().getUserId_2();
        // The mode number is sent unchanged; getAlert reads the stored value back.
        String url = Url.setAlert(account, modle);
        noContentRequest(url, channleWorkInterface);
    }

    /**
     * 上传密码到服务器
     */
    public static void upLoadPassword(String did, String devtype, String password, final ChannleWorkInterface channleWorkInterface) {
        String upLoadPasswordUrl = Url.upLoadPassword(did, devtype, password);
        // The full URL, which contains the password, is written to the debug log.
        Logger.d(TAG, "上传服务器新密码的url" + upLoadPasswordUrl);
        noContentRequest(upLoadPasswordUrl, channleWorkInterface);
    }

    /**
     * 获得所有的设备密码
     */
    public static void getAllDevicePassword(final ChannleWorkInterface channleWorkInterface) {
        String getDevicesPasswordUrl = Url.getDevicesPassword(App.getInstance().getUserId_2());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, getDevicesPasswordUrl, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                String result = responseInfo.result.toString();
                // An empty body or an empty object is skipped without parsing; super.onSuccess has
                // already reported both, since "" fails to parse and "{}" has no errcode.
                if (TextUtils.isEmpty(result) || "{}".equals(result)) {
                    return;
                }
                Logger.d(TAG, "获取到的设备密码信息" + result);
                AllDevicesPassword allDevicesPassword = JsonUtil.parseJsonToBean(result, AllDevicesPassword.class);
                // Compares the errcode as a string, with the constant first so a null errcode is
                // simply not equal.
                String errcode = allDevicesPassword.getErrcode();
                if ("0".equals(errcode)) {
                    List<DevicePassword> deviceList = allDevicesPassword.getData();
                    String deviceUid;
                    String devicePassword;
                    // Walks every returned device and stores its password in the shared map; this
                    // method never calls the listener's onSuccess.
                    for (int i = 0; i < deviceList.size(); i++) {
                        DevicePassword device = deviceList.get(i);
                        // The camera id is upper-cased so map keys have one case whatever the
                        // server sends.
                        deviceUid = device.getCameraid().toUpperCase();
                        // Stored passwords arrive DES-encoded and are decoded before use.
                        devicePassword = Encryption.decodeDes(device.getCamerapwd());
                        Logger.d(TAG, "设备uid" + deviceUid);
                        // When decoding yields null, a fixed default string is stored so every
                        // listed device still has an entry.
                        if (devicePassword == null) {
                            devicePassword = "12345678";
                        }
                        // A later entry with the same uppercase id overwrites the earlier one in
                        // the shared map.
                        DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.put(deviceUid, devicePassword);
                    }
                }
            }
        });
    }

    public static void getAlert(final ChannleWorkInterface channleWorkInterface) {
        String account = App.getInstance().getUserId_2();
        String getAlertUrl = Url.getAlert(account);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, getAlertUrl, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The value is forwarded only when that key is present; its absence produces
                    // no callback.
                    if (jsonObject.has("mgjsz")) {
                        String result = jsonObject.getString("mgjsz");
                        channleWorkInterface.onSuccess(result);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, because the base class has already reported
                    // it.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void fetchUpdateInfo(final String mDeviceType, final String mLastestVersion, final ChannleWorkInterface drPengChannleWork) {
        // The device type and the latest known version together select the update record.
        String url = Url.queryUpdateInfo(mDeviceType, mLastestVersion);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(drPengChannleWork) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The listener gets the text at data.info; a missing data object or info field
                    // throws JSONException.
                    drPengChannleWork.onSuccess(jsonObject.getJSONObject("data").getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply reports success but lacks data.info, the listener still gets
                    // the generic network failure; nonzero codes were already reported by super.
                    if (isErrcodeZero(responseInfo.result)) {
                        handleErrmsg(null, drPengChannleWork, null);
                    }
                }
            }
        });
    }

    public static void getUUIDThoughId(String mSnCode, String mIdCode, final ChannleWorkInterface channleWorkInterface) {

        String url = Url.getUID(mSnCode, mIdCode);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new SimpleRequestCallBack(channleWorkInterface) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getInt accepts a numeric code or a numeric string, and the whole parsed
                    // reply goes to the listener.
                    if (jsonObject.has(ERR_CODE) && jsonObject.getInt(ERR_CODE) == 0) {
                        channleWorkInterface.onSuccess(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Base callback for every request here, handling errors before subclass overrides read the
     * body.
     */
    public static class SimpleRequestCallBack implements RequestCallBack<String> {

        /**
         * Listener that receives onSuccess from subclasses and onFailed from handleErrmsg.
         */
        ChannleWorkInterface channleWorkInterface;

        public SimpleRequestCallBack(ChannleWorkInterface channleWorkInterface) {
            this.channleWorkInterface = channleWorkInterface;
        }

        /**
         * Start and progress events are ignored.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        /**
         * Does not override a RequestCallBack method here; subclasses call it first and then parse
         * the same body themselves.
         */
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {

                JSONObject jsonObject = new JSONObject(responseInfo.result);
                if (jsonObject.has(ERR_CODE)) {
                    int errcode = jsonObject.getInt(ERR_CODE);
                    // A zero errcode produces no call at all, leaving success reporting to the
                    // subclass.
                    if (errcode != 0) {
                        // The code is passed as text, e.g. 50004 becomes "50004", and handleErrmsg
                        // parses it back.
                        handleErrmsg(
                                errcode + "",
                                channleWorkInterface,
                                jsonObject);
                    }
                } else {
                    // A reply without errcode counts as a network failure.
                    handleErrmsg(null, channleWorkInterface, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparsable body, including an empty one, also counts as a network failure.
                handleErrmsg(null, channleWorkInterface, null);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Transport errors ignore the message and use the generic network-failure text.
            handleErrmsg(null, channleWorkInterface, null);
        }
    }

    /**
     * Turns a server code into exactly one onFailed call with a localized string taken from the
     * application context.
     */
    private static void handleErrmsg(String errcode,
                                     ChannleWorkInterface channleWorkInterface,
                                     JSONObject jsonObject
    ) {
        Context context = App.getInstance();
        // A null code is how callers signal transport, parse or missing-code problems.
        if (errcode == null) {
            channleWorkInterface.onFailed(context.getString(R.string.net_work_failed));
        } else {
            try {
                int id = Integer.parseInt(errcode);
                switch (id) {
                    // -1 is handled before the 50000-based codes and returns immediately.
                    case -1:
                        channleWorkInterface.onFailed(context.getString(R.string.system_busy));
                        return;
                }
                JSONObject infoJson = null;
                // A non-object info value makes getJSONObject throw JSONException, so even a known
                // code then falls back to the generic message.
                if (jsonObject != null && jsonObject.has(ERR_INFO)) {
                    infoJson = jsonObject.getJSONObject(ERR_INFO);
                }
                // Codes are offset from 50000, so a reply code of 50007 selects case 7 (wrong
                // account or password).
                switch (id - 50000) {
                    case 4://验证码错误
                        channleWorkInterface.onFailed(context.getString(R.string.wrong_verify_code));
                        break;
                    case 5:
                        channleWorkInterface.onFailed(context.getString(R.string.expire_verify_code));
                        break;
                    case 6:
                        channleWorkInterface.onFailed(context.getString(R.string.unbind_system_user));
                        break;
                    case 11:
                        channleWorkInterface.onFailed(context.getString(R.string.user_not_exit));
                        break;
                    case 12:
                        channleWorkInterface.onFailed(context.getString(R.string.user_already_log));
                        break;
                    case 7://用户名或密码错误
                        channleWorkInterface.onFailed(context.getString(R.string.wrong_password_or_account));
                        break;
                    case 34://用户拒绝
                        channleWorkInterface.onFailed(context.getString(R.string.not_agree));
                        break;
                    case 35://家庭已存在
                        channleWorkInterface.onFailed(context.getString(R.string.home_is_exit));
                        break;
                    case 19://此设备不能被添加到环境检测器中
                        channleWorkInterface.onFailed(context.getString(R.string.add_error));
                        break;
                    case 30:// 此环境检测器已存在
                        channleWorkInterface.onFailed(context.getString(R.string.envir_detector_exit));
                        break;
                    // Builds the message in pieces: the base text, then, when info has groupname,
                    // the group-name label, a comma and the name.
                    case 8:// [\"用户已经存在通过审核的分组中!\"]
                        StringBuilder errmsg = new StringBuilder();
                        errmsg.append(context.getString(R.string.has_been_in_group));
                        if (null != infoJson && infoJson.has("groupname")) {
                            //最重要的其实是groupName
                            errmsg.append(context.getResources().getString(R.string.group_name));
                            errmsg.append(",");
                            errmsg.append(infoJson.get("groupname"));
                        }
                        channleWorkInterface.onFailed(errmsg.toString());
                        break;
                    case 9:
                        channleWorkInterface.onFailed(context.getString(R.string.had_gateway));
                        break;
                    case 10:
                        channleWorkInterface.onFailed(context.getString(R.string.group_has_no_gate_way));
                        break;
                    case 31:
                        channleWorkInterface.onFailed(context.getString(R.string.not_a_class));
                        break;
                    case 48:
                        channleWorkInterface.onFailed(context.getString(R.string.the_adding_device_invalid));
                        break;
                    case 47:
                        channleWorkInterface.onFailed(context.getString(R.string.group_not_exist));
                        break;
                    case 32:
                        onChannleFailHint(channleWorkInterface, context, R.string.type_not_match_others);
                        break;
                    case 33:
                        onChannleFailHint(channleWorkInterface, context, R.string.gateway_exits_other_group);
                        break;
                    case 37:
                        channleWorkInterface.onFailed(context.getString(R.string.cannot_share_to_self));
                        break;
                    case 38:
                        channleWorkInterface.onFailed(context.getString(R.string.the_mobile_is_not_exist));
                        break;
                    case 39:
                        channleWorkInterface.onFailed(context.getString(R.string.camera_already_shareto_this_user));
                        break;
                    // With info.useraccount present, the message names the account the device is
                    // bound to; otherwise it uses the generic already-bound text.
                    case 40:
                        String errorMsg = context.getString(R.string.device_bounded_user);
                        if (null != infoJson && infoJson.has("useraccount")) {
                            errorMsg = context.getString(R.string.device_alreay_bind_with) + infoJson.getString("useraccount") + context.getResources().getString(R.string.bind);
                        }
                        // [\"设备ID和类型已存在并绑定给",
                        // "],不能绑定给",
                        // "]
                        channleWorkInterface.onFailed(errorMsg);
                        break;
                    case 41:
                        channleWorkInterface.onFailed(context.getString(R.string.barcode_has_no_related_device_id));
                        break;
                    case 42:
                        channleWorkInterface.onFailed(context.getString(R.string.wrong_device_type));
                        break;
                    // Unlisted codes, including ones below 50000, get the generic network-failure
                    // message.
                    default:
                        channleWorkInterface.onFailed(context.getString(R.string.net_work_failed));
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                channleWorkInterface.onFailed(context.getString(R.string.net_work_failed));
            } catch (JSONException e) {
                e.printStackTrace();
                channleWorkInterface.onFailed(context.getString(R.string.net_work_failed));
            }

        }
    }

    /**
     * Reports true only when the body parses and errcode reads as 0; a missing key, a non-numeric
     * value or bad JSON all give false.
     */
    private static boolean isErrcodeZero(String result) {
        try {
            return new JSONObject(result).getInt(ERR_CODE) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Resolves a string resource through the given context and reports it.
     */
    private static void onChannleFailHint(ChannleWorkInterface channleWorkInterface, Context context, @StringRes int resId) {
        channleWorkInterface.onFailed(context.getString(resId));
    }

    /**
     * Reports the text as given; the context argument is not used.
     */
    private static void onChannleFailHint(ChannleWorkInterface channleWorkInterface, Context context, String msg) {
        channleWorkInterface.onFailed(msg);
    }
}
