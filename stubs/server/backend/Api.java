package backend;

import backend.Store.Alarm;
import backend.Store.Carrousel;
import backend.Store.Device;
import backend.Store.Event;
import backend.Store.Feedback;
import backend.Store.Group;
import backend.Store.LogEntry;
import backend.Store.News;
import backend.Store.Release;
import backend.Store.Scene;
import backend.Store.Share;
import backend.Store.Sms;
import backend.Store.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The {@code /cgi-bin/appserver/<Action>?function=<name>} calls of the vendor backend stand-in
 * (see {@link Backend}): each answers in the JSON shape its callers in the app parse, with
 * {@code errcode} "0" on success and the app's 500xx codes on the errors its callers handle.
 */
class Api {

    // errcodes as the app reads them (DrPengChannleWork.handleErrmsg, JsonAnalyle, callers)
    static final String OK = "0", BUSY = "-1", ACCOUNT_TAKEN = "50001", PHONE_TAKEN = "50002",
            WRONG_CODE = "50004", CODE_EXPIRED = "50005", WRONG_PASSWORD = "50007",
            IN_GROUP = "50008", HAS_GATEWAY = "50009", NO_GATEWAY = "50010", NO_USER = "50011",
            LOGGED_IN = "50012", FAILED = "50017", SHARE_SELF = "50037", SHARE_NO_PHONE = "50038",
            SHARED = "50039", BOUND = "50040", NO_DEVICE = "50041", WRONG_TYPE = "50042",
            NO_MODE = "50043", IN_SCENE = "50045", NO_GROUP = "50047";

    private static final String HOME_MODE = "回家模式";
    private static final String UNLIMITED = "9999-12-31 23:59:59";

    private final Store s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        s = store;
    }

    /** The JSON body for one call, or null when the action has no such function. */
    String handle(String action, Map<String, String> q, String base) {
        String f = q.get("function");
        synchronized (s) {
            Object answer = call(action + "." + f, q, base);
            if (answer == null) return null;
            return answer instanceof String ? (String) answer : gson.toJson(answer);
        }
    }

    private Object call(String name, Map<String, String> q, String base) {
        switch (name) {
            // account
            case "AppAction.Getcode": return getCode(q.get("m"), q.get("p"));
            case "AppAction.ValidateCode": return validateCode(q.get("m"), q.get("v"));
            case "AppAction.AjaxChkAcco": return empty(q.get("u")) || s.findUser(q.get("u")) != null ? err(ACCOUNT_TAKEN, "账号已存在") : ok();
            case "AppAction.Register": return register(q);
            case "AppAction.Login": return login(q);
            case "AppAction.GetPwd": return getPwd(q.get("m"), q.get("v"));
            case "AppAction.SetGesture": return setGesture(q.get("u"), q.get("g"));
            case "AppAction.UpdatePhone": return updatePhone(q.get("u"), q.get("v"), q.get("m"));
            case "AppAction.UpdatePwd": return updatePwd(q.get("u"), q.get("o"), q.get("n"));
            case "AppAction.updateApp": return ok("version", s.appVersion, "info", s.appInfo);
            // rooms and devices
            case "AppAction.SelectGroup": return selectGroup(q.get("u"));
            case "AppAction.CreateGroup": return createGroup(q.get("u"), q.get("n"));
            case "AppAction.UpdateGroupName": return renameGroup(q.get("g"), q.get("n"));
            case "AppAction.DeleteGroup": return deleteGroup(q.get("g"), q.get("u"), "1".equals(q.get("i")));
            case "AppAction.AllDevGroup": return allDevices(q.get("u"));
            case "AppAction.DevGroup": return groupDevices(q.get("g"), q.get("u"));
            case "AppAction.QryDevDetail": return deviceDetail(q.get("d"));
            case "AppAction.UpdateDevName": return renameDevice(q.get("u"), q.get("d"), q.get("a"));
            case "AppAction.MoveGroupDev": return removeDevice(q.get("u"), q.get("d"), q.get("g"), true);
            case "CameraGwAction.DeleteDev": return removeDevice(q.get("u"), q.get("d"), q.get("g"), "1".equals(q.get("i")));
            case "AppAction.GetUID": return getUid(q.get("s"), q.get("m"));
            case "AppAction.AddDevJudge": return addDevice(q.get("u"), q.get("g"), q.get("d"), q.get("t"), null, true, false);
            case "AppAction.addDev": return addDevice(q.get("u"), q.get("g"), q.get("d"), q.get("t"), q.get("a"), true, true);
            case "CameraGwAction.addDevie": return addCamera(q.get("u"), q.get("g"), q.get("q"), q.get("a"));
            case "AppAction.AppNet": return appNet(q.get("d"));
            case "AppAction.camera": return cameraPassword(q.get("c"), q.get("p"));
            case "AppAction.GetCameraPwd": return cameraPasswords(q.get("u"));
            case "AppAction.QryApplicationData": return environmentData(q.get("d"), q.get("t"));
            case "AppAction.CityEnvParam": return cityWeather(q.get("n"));
            case "AppAction.QryProductVersion": return productVersion(q.get("t"), q.get("s"));
            case "AppAction.QryUpdateInfo": return updateInfo(q.get("t"), q.get("v"));
            // PTZ of type-13 gateway cameras
            case "AppAction.RotateCamera": return ptz(q.get("d"), "rotate", q.get("f"), null);
            case "AppAction.BackToBeginning": return ptz(q.get("d"), "reset", null, null);
            case "AppAction.CameraCruise": return ptz(q.get("d"), "cruise", q.get("f"), null);
            case "AppAction.PresettingBit": return ptz(q.get("d"), "preset", q.get("f"), q.get("n"));
            // shares
            case "AppAction.getShare": return getShare(q.get("o"));
            case "AppAction.updateState": return ackOutdated(q.get("o"), q.get("c"));
            case "AppAction.deleteShare": return deleteShare(q);
            case "AppAction.getShareall": return shareAll(q.get("u"));
            case "AppAction.shareVedio": return share(q.get("u"), q.get("c"), q.get("p"), q.get("t"), q.get("ct"));
            // home modes and alarms
            case "AppAction.GetModelMessage": return scenes(q.get("u"), q.get("n"), q.get("g"));
            case "AppAction.InsertOrUpdateModel": return saveScene(q, false);
            case "AppAction.InsertOrUpdateModelAlert": return saveScene(q, true);
            case "AppAction.DelModel": return deleteScene(q.get("m"), q.get("u"));
            case "AppAction.AloneCameraCtrl": return modeId(q.get("u"), q.get("n"), q.get("d"));
            case "AppAction.SendCameraCtrl": return startMode(q.get("u"), q.get("n"), q.get("c"), q.get("gi"), q.get("m"));
            case "AppAction.QryUserSelectedModel": return currentMode(q.get("g"));
            case "OldManAction.GetCycleAndAlert": return alarmSwitch(q.get("u"), null);
            case "OldManAction.SetAlert": return alarmSwitch(q.get("u"), q.get("m"));
            // messages
            case "AppAction.DevAlert": return alarms(q);
            case "AppAction.Log": return controlLog(q);
            case "AppAction.UserApplicationData": return events(q.get("u"), q.get("s"), q.get("e"));
            case "AppAction.GetDataCarrousel": return carrousel(q.get("t"), base);
            case "AppAction.GetNews": return news(q, base);
            // feedback
            case "UserAction.SubmitUserAdvice": return submitFeedback(q.get("u"), q.get("c"));
            case "UserAction.GetNewFeedback": return newReplies(q.get("u"));
            case "UserAction.setReaded": return markRead(q.get("u"), q.get("i"));
            default: return null;
        }
    }

    // ---- answers ----

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", OK);
        m.put("errmsg", "");
        for (int i = 0; i + 1 < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static Map<String, Object> err(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }

    private static Map<String, Object> err(String code, String msg, String infoKey, String infoValue) {
        Map<String, Object> m = err(code, msg);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put(infoKey, infoValue);
        m.put("info", info);
        return m;
    }

    private static Map<String, Object> noUser() {
        return err(NO_USER, "用户不存在");
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty() || "null".equals(v);
    }

    // ---- account ----

    private Object getCode(String phone, String purpose) {
        if (empty(phone)) return err(FAILED, "手机号为空");
        boolean registered = byPhone(phone) != null;
        if ("1".equals(purpose) && registered) return err(PHONE_TAKEN, "手机号已注册");
        if ("0".equals(purpose) && !registered) return noUser();
        Sms code = new Sms();
        code.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        code.time = System.currentTimeMillis();
        s.sms.put(phone, code);
        s.sendSms(phone, code.code);
        return ok();
    }

    private User byPhone(String phone) {
        for (User u : s.users.values()) if (u.mobile.equals(phone)) return u;
        return null;
    }

    /** Null when the code is right and fresh, else the error. */
    private Map<String, Object> checkCode(String phone, String v) {
        Sms code = empty(phone) ? null : s.sms.get(phone);
        if (code == null || !code.code.equals(v)) return err(WRONG_CODE, "验证码错误");
        if (System.currentTimeMillis() - code.time > s.smsCodeTtlMillis) return err(CODE_EXPIRED, "验证码已过期");
        return null;
    }

    private Object validateCode(String phone, String v) {
        Map<String, Object> e = checkCode(phone, v);
        if (e != null) return e;
        s.verified.put(phone, System.currentTimeMillis());
        return ok();
    }

    private Object register(Map<String, String> q) {
        String phone = q.get("m"), account = q.get("u");
        Long checked = empty(phone) ? null : s.verified.get(phone);
        if (checked == null || System.currentTimeMillis() - checked > s.verifiedTtlMillis) return err(WRONG_CODE, "手机号未验证");
        if (empty(account) || s.findUser(account) != null) return err(ACCOUNT_TAKEN, "账号已存在");
        if (byPhone(phone) != null) return err(PHONE_TAKEN, "手机号已注册");
        User u = new User();
        u.userid = s.newUserId();
        u.account = account;
        u.mobile = phone;
        u.password = q.get("p");
        u.email = q.containsKey("e") ? q.get("e") : "";
        u.token = q.get("t");
        u.gesture = q.containsKey("g") ? q.get("g") : "";
        s.users.put(u.userid, u);
        s.verified.remove(phone);
        s.sms.remove(phone);
        return ok("userid", u.userid, "account", u.account, "mobile", u.mobile, "openid", u.openid);
    }

    private Object login(Map<String, String> q) {
        User u = s.findUser(q.get("u"));
        if (u == null) return noUser();
        if (!u.password.equals(q.get("p"))) return err(WRONG_PASSWORD, "用户名或密码错误");
        String token = q.get("t");
        // Logged in on another device: the app accepts this as success.
        boolean elsewhere = !empty(u.token) && !empty(token) && !u.token.equals(token);
        if (!empty(token)) u.token = token;
        if (!empty(q.get("o"))) u.openid = q.get("o");
        Map<String, Object> m = ok("userid", u.userid, "account", u.account, "mobile", u.mobile,
                "email", u.email, "gesture", u.gesture, "openid", u.openid);
        if (elsewhere) {
            m.put("errcode", LOGGED_IN);
            m.put("errmsg", "用户已在其他设备登录");
        }
        return m;
    }

    private Object getPwd(String phone, String v) {
        Map<String, Object> e = checkCode(phone, v);
        if (e != null) return e;
        User u = byPhone(phone);
        if (u == null) return noUser();
        String password = String.format(Locale.US, "%06d", random.nextInt(1000000));
        u.password = Backend.encodePassword(password);
        s.sms.remove(phone);
        s.sendSms(phone, "new password " + password);
        return ok();
    }

    private Object setGesture(String userid, String gesture) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        u.gesture = gesture == null ? "" : gesture;
        return ok();
    }

    private Object updatePhone(String accountOrPhone, String v, String phone) {
        User u = s.findUser(accountOrPhone);
        if (u == null) return noUser();
        Map<String, Object> e = checkCode(phone, v);
        if (e != null) return e;
        if (byPhone(phone) != null) return err(PHONE_TAKEN, "手机号已注册");
        u.mobile = phone;
        s.sms.remove(phone);
        s.log(u.userid, u.account + "更换了绑定手机");
        return ok();
    }

    private Object updatePwd(String accountOrPhone, String old, String password) {
        User u = s.findUser(accountOrPhone);
        if (u == null) return noUser();
        if (!u.password.equals(old)) return err(WRONG_PASSWORD, "原密码错误");
        if (empty(password)) return err(FAILED, "新密码为空");
        u.password = password;
        s.log(u.userid, u.account + "修改了登录密码");
        return ok();
    }

    // ---- rooms ----

    private Object selectGroup(String userid) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        List<Object> data = new ArrayList<>();
        for (Group g : s.groups.values()) {
            if (g.userid.equals(userid)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userid", g.userid);
                m.put("accounts", u.account);
                m.put("gnames", g.name);
                m.put("gids", g.gid);
                data.add(m);
            }
        }
        return ok("data", data);
    }

    private Object createGroup(String userid, String name) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        if (empty(name)) return err(FAILED, "房间名为空");
        Group g = new Group();
        g.gid = s.newGroupId();
        g.name = name;
        g.userid = userid;
        s.groups.put(g.gid, g);
        s.log(userid, u.account + "创建了房间" + name);
        return ok("gid", g.gid, "gname", g.name);
    }

    private Object renameGroup(String gid, String name) {
        Group g = empty(gid) ? null : s.groups.get(gid);
        if (g == null) return err(NO_GROUP, "房间不存在");
        if (empty(name)) return err(FAILED, "房间名为空");
        s.log(g.userid, "房间" + g.name + "改名为" + name);
        g.name = name;
        return ok();
    }

    private Object deleteGroup(String gid, String userid, boolean force) {
        Group g = empty(gid) ? null : s.groups.get(gid);
        if (g == null || !g.userid.equals(userid)) return err(NO_GROUP, "房间不存在");
        List<Device> inRoom = new ArrayList<>();
        for (Device d : s.devices.values()) if (d.gid.equals(gid)) inRoom.add(d);
        if (!force) {
            for (Device d : inRoom) if (s.inStartedScene(d)) return err(IN_SCENE, "设备处于模式中");
        }
        for (Device d : inRoom) s.removeDevice(d);
        s.groups.remove(gid);
        s.log(userid, "删除了房间" + g.name);
        return ok();
    }

    // ---- devices ----

    private Map<String, Object> deviceJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        Group g = s.groups.get(d.gid);
        m.put("dids", d.dids);
        m.put("dtypes", d.dtypes);
        m.put("dalias", d.alias);
        m.put("devState", d.online ? "1" : "0");
        m.put("groupid", d.gid);
        m.put("groupname", g == null ? "" : g.name);
        if (Store.isGateway(d.dtypes)) m.put("uids", d.dids);
        if (d.voltage != null) m.put("voltage", d.voltage);
        return m;
    }

    private Object allDevices(String userid) {
        if (!s.users.containsKey(userid)) return noUser();
        List<Object> data = new ArrayList<>();
        for (Group g : s.groups.values()) {
            if (!g.userid.equals(userid)) continue;
            for (Device d : s.devices.values()) if (d.gid.equals(g.gid)) data.add(deviceJson(d));
        }
        return ok("data", data);
    }

    private Object groupDevices(String gid, String userid) {
        Group g = empty(gid) ? null : s.groups.get(gid);
        if (g == null || !g.userid.equals(userid)) return err(NO_GROUP, "房间不存在");
        List<Object> data = new ArrayList<>();
        for (Device d : s.devices.values()) if (d.gid.equals(gid)) data.add(deviceJson(d));
        return ok("data", data);
    }

    private Object deviceDetail(String dids) {
        Device d = s.device(dids);
        if (d == null) return err(NO_DEVICE, "设备不存在");
        Map<String, Object> m = ok();
        m.putAll(deviceJson(d));
        m.put("dids", dids); // the id as asked, which the album compares with its folder name
        return m;
    }

    private Object renameDevice(String userid, String dids, String alias) {
        Device d = s.device(dids);
        if (d == null || !d.userid.equals(userid)) return err(FAILED, "设备不存在");
        if (empty(alias)) return err(FAILED, "名称为空");
        s.log(userid, "设备" + d.alias + "改名为" + alias);
        d.alias = alias;
        return ok();
    }

    private Object removeDevice(String userid, String dids, String gid, boolean force) {
        Device d = s.device(dids);
        if (d == null || !d.userid.equals(userid) || (!empty(gid) && !d.gid.equals(gid))) return err(FAILED, "设备不存在");
        if (!force && s.inStartedScene(d)) return err(IN_SCENE, "设备处于模式中");
        s.removeDevice(d);
        s.log(userid, "删除了设备" + d.alias);
        return ok();
    }

    private Object getUid(String sn, String id) {
        String[] made = s.factory.get(sn + "|" + id);
        if (made == null) return err(NO_DEVICE, "条码没有对应的设备");
        return ok("uid", made[0], "type", made[1]);
    }

    private static String decimalType(String hex) {
        try {
            return "" + Integer.parseInt(hex, 16);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static boolean knownType(String t) {
        switch (t) {
            case "0": case "2": case "3": case "4": case "5": case "6": case "7": case "8": case "9": case "10":
            case "11": case "13": case "14": case "15": case "16": case "17": case "18":
            case "3585": case "3586": case "3587": case "3588": case "3590": case "3593":
                return true;
            default:
                return false;
        }
    }

    private static boolean environmentType(String t) {
        return "0".equals(t) || "2".equals(t) || "3".equals(t) || "4".equals(t) || "6".equals(t) || "7".equals(t);
    }

    private static boolean cameraType(String t) {
        return "5".equals(t) || "11".equals(t) || "13".equals(t) || "18".equals(t)
                || "3587".equals(t) || "3588".equals(t) || "3590".equals(t);
    }

    /** AddDevJudge (check only), addDev and, through addCamera, addDevie. */
    private Object addDevice(String userid, String gid, String dids, String hexType, String alias,
                             boolean environment, boolean add) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        Group g = empty(gid) ? null : s.groups.get(gid);
        if (g == null || !g.userid.equals(userid)) return err(NO_GROUP, "房间不存在");
        String type = decimalType(hexType);
        if (empty(dids) || type == null || !knownType(type) || environment != environmentType(type)) {
            return err(WRONG_TYPE, "设备类型错误");
        }
        Device old = s.device(dids);
        if (old != null && !old.userid.equals(userid)) {
            return err(BOUND, "设备已绑定给其他用户", "useraccount", s.users.get(old.userid).account);
        }
        if (old != null) {
            return err(IN_GROUP, "设备已在分组中", "groupname", s.groups.get(old.gid).name);
        }
        if (!environment && Store.isGateway(type) && !"0".equals(type) && s.roomGateway(gid) != null) {
            return err(HAS_GATEWAY, "房间已有网关");
        }
        if (!environment && !cameraType(type) && !Store.isGateway(type) && s.roomGateway(gid) == null) {
            return err(NO_GATEWAY, "房间没有网关");
        }
        if (!add) return ok();
        Device d = new Device();
        // Device ids are kept and handed back in lower case, as the app looks devices up by the
        // lower-cased UID.
        d.dids = dids.toLowerCase(Locale.US);
        // The environment gateway kit (type 6) is registered as its gateway (type 0), offline until
        // it has joined a Wi-Fi and reports to the server (Backend.setOnline).
        d.dtypes = "6".equals(type) ? "0" : type;
        d.online = !"6".equals(type);
        d.alias = empty(alias) ? dids : alias;
        d.gid = gid;
        d.userid = userid;
        s.devices.put(dids.toUpperCase(Locale.US), d);
        s.log(userid, u.account + "在" + g.name + "添加了设备" + d.alias);
        return ok();
    }

    private Object addCamera(String userid, String gid, String code, String alias) {
        if (code == null || code.length() <= 4) return err(WRONG_TYPE, "设备类型错误");
        String dids = code.substring(0, code.length() - 4), hexType = code.substring(code.length() - 4);
        return addDevice(userid, gid, dids, hexType, alias, false, true);
    }

    private Object appNet(String dids) {
        Device d = s.device(dids);
        return d != null && d.online ? "{\"errcode\":\"0\"}" : "{}";
    }

    private Object cameraPassword(String uid, String password) {
        if (empty(uid) || empty(password)) return err(FAILED, "参数为空");
        s.cameraPasswords.put(uid.toUpperCase(Locale.US), password);
        Device d = s.device(uid);
        if (d != null) s.log(d.userid, "修改了" + d.alias + "的访问密码");
        return ok();
    }

    private Object cameraPasswords(String userid) {
        if (!s.users.containsKey(userid)) return noUser();
        List<Object> data = new ArrayList<>();
        for (Device d : s.devices.values()) {
            if (d.userid.equals(userid)) addPassword(data, d.dids);
        }
        for (Share sh : s.shares) {
            if (sh.sharee.equals(userid) && "0".equals(shareState(sh))) addPassword(data, sh.dids);
        }
        return ok("data", data);
    }

    private void addPassword(List<Object> data, String dids) {
        String pwd = s.cameraPasswords.get(dids.toUpperCase(Locale.US));
        if (pwd == null) return;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cameraid", dids);
        m.put("camerapwd", pwd);
        data.add(m);
    }

    private Object environmentData(String dids, String type) {
        Device d = s.device(dids);
        if (d == null) return err(FAILED, "设备不存在");
        Map<String, Object> m = ok("devType", empty(type) ? d.dtypes : type);
        for (String key : new String[]{"val_pm", "val_hum", "val_tmp", "val_lit", "val_voc", "val_vol", "mtime"}) {
            String v = d.readings.get(key);
            m.put(key, v == null ? "" : v);
        }
        return m;
    }

    private Object cityWeather(String city) {
        String[] w = empty(city) ? null : s.cityWeather.get(city);
        if (w == null) return err(FAILED, "没有该城市的数据");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tmp", w[0]);
        data.put("hum", w[1]);
        data.put("pm25", w[2]);
        data.put("update", w[3]);
        return ok("data", data);
    }

    private Object productVersion(String typeid, String subtype) {
        Release latest = null;
        for (Release r : s.firmware) {
            if (r.typeid.equals(typeid) && r.subtype.equals(subtype)
                    && (latest == null || newer(r.version, latest.version))) latest = r;
        }
        if (latest == null) return err(WRONG_TYPE, "没有该类型的固件");
        return ok("data", release(latest));
    }

    /** Dotted versions compare part by part as numbers: 1.0.10.0 is newer than 1.0.2.6. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) return c > 0;
        }
        return x.length > y.length;
    }

    private Object updateInfo(String typeid, String version) {
        for (Release r : s.firmware) {
            if (r.typeid.equals(typeid) && r.version.equals(version)) return ok("data", release(r));
        }
        return err(WRONG_TYPE, "没有该版本的固件");
    }

    private static Map<String, Object> release(Release r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("typeid", r.typeid);
        m.put("subtype", r.subtype);
        m.put("version", r.version);
        m.put("info", r.info);
        return m;
    }

    private Object ptz(String dids, String op, String flag, String slot) {
        Device d = s.device(dids);
        if (d == null || !d.online) return err(FAILED, "设备不在线");
        switch (op) {
            case "rotate":
                d.direction = flag;
                d.cruising = false;
                break;
            case "reset":
                d.direction = "";
                d.cruising = false;
                break;
            case "cruise":
                d.cruising = "0".equals(flag);
                break;
            default:
                if (empty(slot)) return err(FAILED, "预置位为空");
                if ("1".equals(flag)) {
                    if (!d.presets.remove(slot)) return err(FAILED, "预置位不存在");
                } else {
                    d.presets.add(slot);
                }
        }
        return ok();
    }

    // ---- shares ----

    private static String shareState(Share sh) {
        if ("2".equals(sh.state)) return "2";
        return sh.outdate.compareTo(Store.now()) < 0 ? "1" : "0";
    }

    private Object getShare(String userid) {
        if (!s.users.containsKey(userid)) return noUser();
        List<Object> cameras = new ArrayList<>();
        List<Share> told = new ArrayList<>();
        for (Share sh : s.shares) {
            if (!sh.sharee.equals(userid)) continue;
            User owner = s.users.get(sh.owner);
            Device d = s.device(sh.dids);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("state", shareState(sh));
            m.put("account", owner.account);
            m.put("userid", owner.userid);
            m.put("dalias", d == null ? sh.dids : d.alias);
            m.put("dids", sh.dids);
            m.put("dtypes", sh.devtype);
            m.put("devtype", sh.devtype);
            m.put("devState", d != null && d.online ? "1" : "0");
            m.put("outdate", sh.outdate);
            String pwd = s.cameraPasswords.get(sh.dids.toUpperCase(Locale.US));
            if (pwd != null) m.put("camerpwd", pwd);
            cameras.add(m);
            if ("2".equals(sh.state)) told.add(sh);
        }
        s.shares.removeAll(told);
        return ok("cameras", cameras);
    }

    private Object ackOutdated(String userid, String dids) {
        boolean found = false;
        for (Share sh : new ArrayList<>(s.shares)) {
            if (sh.sharee.equals(userid) && sh.dids.equalsIgnoreCase(dids) && "1".equals(shareState(sh))) {
                s.shares.remove(sh);
                found = true;
            }
        }
        return found ? ok() : err(FAILED, "没有过期的分享");
    }

    private Object deleteShare(Map<String, String> q) {
        String a = q.get("a"), sharee = q.get("o"), owner = q.get("u"), dids = q.get("c");
        int count = 0;
        for (Share sh : new ArrayList<>(s.shares)) {
            if (!sh.sharee.equals(sharee) || (!empty(owner) && !sh.owner.equals(owner))) continue;
            if ("1".equals(a)) {
                // the sharee gives up one camera
                if (!sh.dids.equalsIgnoreCase(dids)) continue;
                s.shares.remove(sh);
                s.log(sharee, "取消关注了" + sh.dids);
            } else {
                // the owner withdraws one camera (f=1) or all of them (f=0)
                if ("1".equals(q.get("f")) && !sh.dids.equalsIgnoreCase(dids)) continue;
                if ("2".equals(sh.state)) continue;
                sh.state = "2";
                s.log(sh.owner, "取消了对" + s.users.get(sharee).account + "的分享" + sh.dids);
            }
            count++;
        }
        return count > 0 ? ok() : err(FAILED, "分享不存在");
    }

    private Object shareAll(String userid) {
        if (!s.users.containsKey(userid)) return noUser();
        Map<String, Map<String, Object>> bySharee = new LinkedHashMap<>();
        for (Share sh : s.shares) {
            if (!sh.owner.equals(userid) || "2".equals(sh.state)) continue;
            Map<String, Object> entry = bySharee.get(sh.sharee);
            if (entry == null) {
                entry = new LinkedHashMap<>();
                entry.put("userid", sh.sharee);
                entry.put("account", s.users.get(sh.sharee).account);
                entry.put("devs", new ArrayList<Object>());
                bySharee.put(sh.sharee, entry);
            }
            Device d = s.device(sh.dids);
            Map<String, Object> dev = new LinkedHashMap<>();
            dev.put("devid", sh.dids);
            dev.put("devname", d == null ? sh.dids : d.alias);
            dev.put("devtype", sh.devtype);
            dev.put("stime", sh.outdate);
            @SuppressWarnings("unchecked") List<Object> devs = (List<Object>) entry.get("devs");
            devs.add(dev);
        }
        return ok("cameras", new ArrayList<Object>(bySharee.values()));
    }

    /** shareVedio: t is the number of months the share lasts, empty or 0 for no limit. */
    private Object share(String userid, String dids, String phone, String months, String type) {
        User owner = s.users.get(userid);
        if (owner == null) return noUser();
        Device d = s.device(dids);
        if (d == null || !d.userid.equals(userid)) return err(FAILED, "设备不存在");
        if (phone != null && (phone.equals(owner.mobile) || phone.equals(owner.account))) return err(SHARE_SELF, "不能分享给自己");
        User sharee = s.findUser(phone);
        if (sharee == null) return err(SHARE_NO_PHONE, "手机号不存在");
        for (Share sh : s.shares) {
            if (sh.owner.equals(userid) && sh.sharee.equals(sharee.userid) && sh.dids.equalsIgnoreCase(dids)
                    && "0".equals(shareState(sh))) return err(SHARED, "已分享给该用户");
        }
        int n = 0;
        try {
            n = Integer.parseInt(months);
        } catch (NumberFormatException e) {
            // no limit
        }
        Share sh = new Share();
        sh.owner = userid;
        sh.sharee = sharee.userid;
        sh.dids = d.dids;
        sh.devtype = d.dtypes;
        sh.type = type;
        sh.stime = Store.now();
        if (n > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, n);
            sh.outdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
        } else {
            sh.outdate = UNLIMITED;
        }
        s.shares.removeIf(old -> old.owner.equals(userid) && old.sharee.equals(sharee.userid) && old.dids.equalsIgnoreCase(dids));
        s.shares.add(sh);
        s.log(userid, "把" + d.alias + "分享给了" + sharee.account);
        return ok();
    }

    // ---- home modes ----

    private Map<String, Object> sceneJson(Scene sc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", sc.id);
        m.put("model_name", sc.name);
        m.put("actions", sc.actions);
        m.put("conditions", sc.conditions);
        m.put("weekday", sc.weekday);
        m.put("ctime", sc.ctime);
        m.put("mtime", sc.mtime);
        m.put("products", sc.products);
        return m;
    }

    private Object scenes(String userid, String name, String gateway) {
        if (!s.users.containsKey(userid)) return noUser();
        List<Object> data = new ArrayList<>();
        for (Scene sc : s.scenes.values()) {
            if (sc.userid.equals(userid) && sc.gateway.equalsIgnoreCase(gateway) && (empty(name) || sc.name.contains(name))) {
                data.add(sceneJson(sc));
            }
        }
        return ok("data", data);
    }

    private static JsonArray array(String json) {
        if (empty(json)) return new JsonArray();
        return JsonParser.parseString(json).getAsJsonArray();
    }

    private Object saveScene(Map<String, String> q, boolean alert) {
        String userid = q.get("u");
        if (!s.users.containsKey(userid)) return noUser();
        Scene sc;
        if (alert) {
            sc = new Scene();
            sc.id = s.newSceneId();
        } else {
            String gateway = q.get("gi");
            if (empty(gateway) || s.device(gateway) == null) return err(FAILED, "网关不存在");
            String id = q.get("mi");
            if (empty(id)) {
                sc = new Scene();
                sc.id = s.newSceneId();
            } else {
                sc = s.scenes.get(id);
                if (sc == null || !sc.userid.equals(userid)) return err(NO_MODE, "模式不存在");
            }
            sc.gateway = gateway;
            sc.gatewayType = q.get("gt");
        }
        try {
            sc.conditions = array(q.get("cs"));
            sc.actions = array(q.get("as"));
            if (!empty(q.get("p"))) JsonParser.parseString(q.get("p")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err(FAILED, "条件、动作或设备格式错误");
        }
        sc.userid = userid;
        sc.name = q.get("n");
        sc.products = q.get("p");
        sc.ctime = q.get("c");
        sc.mtime = q.get("m");
        sc.weekday = q.get("w");
        sc.enable = q.get("i");
        sc.repeat = q.get("h");
        sc.timeEnable = q.get("is");
        sc.link = q.get("l");
        if (alert) {
            s.alertRules.put(userid, sc);
        } else {
            s.scenes.put(sc.id, sc);
        }
        return ok("modelId", sc.id);
    }

    private Object deleteScene(String id, String userid) {
        Scene sc = empty(id) ? null : s.scenes.get(id);
        if (sc == null || !sc.userid.equals(userid)) return err(NO_MODE, "模式不存在");
        s.scenes.remove(id);
        s.activeScene.values().remove(id);
        return ok();
    }

    /** The scene id of a mode of the gateway; for home mode (empty name) the started scene that going home ends. */
    private Object modeId(String userid, String name, String gateway) {
        if (!s.users.containsKey(userid)) return noUser();
        if (empty(gateway) || s.device(gateway) == null) return err(FAILED, "网关不存在");
        if (empty(name)) {
            String started = s.activeScene.get(gateway.toUpperCase(Locale.US));
            return ok("modelId", started == null ? "0" : started);
        }
        for (Scene sc : s.scenes.values()) {
            if (sc.userid.equals(userid) && sc.gateway.equalsIgnoreCase(gateway) && sc.name.contains(name)) {
                return ok("modelId", sc.id);
            }
        }
        return err(NO_MODE, "模式不存在");
    }

    /** c=10 starts scene m of the gateway, c=11 ends it (home mode). */
    private Object startMode(String userid, String name, String order, String gateway, String id) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        if (empty(gateway) || s.device(gateway) == null) return err(FAILED, "网关不存在");
        String key = gateway.toUpperCase(Locale.US);
        if ("11".equals(order)) {
            s.activeScene.remove(key);
            s.log(userid, u.account + "开启了" + HOME_MODE);
            return ok();
        }
        Scene sc = empty(id) ? null : s.scenes.get(id);
        if (sc == null || !sc.gateway.equalsIgnoreCase(gateway)) return err(NO_MODE, "模式不存在");
        s.activeScene.put(key, sc.id);
        s.log(userid, u.account + "开启了" + (empty(name) ? sc.name : name));
        return ok();
    }

    private Object currentMode(String gateway) {
        if (empty(gateway) || s.device(gateway) == null) return err(FAILED, "网关不存在");
        String started = s.activeScene.get(gateway.toUpperCase(Locale.US));
        return ok("modelName", started == null ? HOME_MODE : s.scenes.get(started).name);
    }

    private Object alarmSwitch(String userid, String value) {
        User u = s.users.get(userid);
        if (u == null) return noUser();
        if (value == null) return ok("mgjsz", u.alert);
        u.alert = "0".equals(value) ? "0" : "1";
        s.log(userid, u.account + ("0".equals(u.alert) ? "关闭" : "开启") + "了报警");
        return ok();
    }

    // ---- messages ----

    /** Newest first: the rows after the cursor id when loading more (f=1), else page p (from first). */
    private static <T> List<T> page(List<T> rows, List<String> ids, String cursor, String more, int size, int page) {
        int from = page * size;
        if ("1".equals(more) && !empty(cursor) && ids.contains(cursor)) from = ids.indexOf(cursor) + 1;
        if (from < 0) from = 0;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static int number(String v, int fallback) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String pages(int total, int size) {
        return "" + (total + size - 1) / size;
    }

    private Object alarms(Map<String, String> q) {
        String userid = q.get("u");
        if (!s.users.containsKey(userid)) return noUser();
        List<Alarm> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Alarm a : s.alarms) {
            if (a.userid.equals(userid)) {
                rows.add(a);
                ids.add("" + a.id);
            }
        }
        int size = Math.max(1, number(q.get("r"), 20));
        List<Object> data = new ArrayList<>();
        for (Alarm a : page(rows, ids, q.get("i"), q.get("f"), size, number(q.get("p"), 0))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", "" + a.id);
            m.put("flag", a.flag);
            m.put("groupid", a.groupid);
            m.put("alias", a.alias);
            m.put("aname", a.aname);
            m.put("name", a.name);
            m.put("mtime", a.mtime);
            data.add(m);
        }
        return ok("totlePages", pages(rows.size(), size), "data", data);
    }

    private Object controlLog(Map<String, String> q) {
        User u = s.findUser(q.get("n"));
        if (u == null) return noUser();
        List<LogEntry> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (LogEntry e : s.log) {
            if (e.userid.equals(u.userid)) {
                rows.add(e);
                ids.add("" + e.id);
            }
        }
        int size = Math.max(1, number(q.get("r"), 20));
        List<Object> data = new ArrayList<>();
        for (LogEntry e : page(rows, ids, q.get("i"), q.get("f"), size, number(q.get("p"), 0))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", "" + e.id);
            m.put("create_date", e.date);
            m.put("description", e.description);
            data.add(m);
        }
        return ok("totlePages", pages(rows.size(), size), "data", data);
    }

    private Object events(String userid, String from, String to) {
        if (!s.users.containsKey(userid)) return noUser();
        Map<String, Map<String, Object>> byDevice = new LinkedHashMap<>();
        for (Event e : s.events) {
            if (!e.userid.equals(userid) || (!empty(from) && e.mtime.compareTo(from) < 0)
                    || (!empty(to) && e.mtime.compareTo(to) > 0)) continue;
            Map<String, Object> dev = byDevice.get(e.devid);
            if (dev == null) {
                dev = new LinkedHashMap<>();
                dev.put("alias", e.alias);
                dev.put("devid", e.devid);
                dev.put("devtype", e.devtype);
                dev.put("name", e.name);
                dev.put("data", new ArrayList<Object>());
                byDevice.put(e.devid, dev);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", "" + e.id);
            row.put("mtime", e.mtime);
            row.put("switch", e.sw);
            @SuppressWarnings("unchecked") List<Object> rows = (List<Object>) dev.get("data");
            rows.add(row);
        }
        return ok("list", new ArrayList<Object>(byDevice.values()));
    }

    private Object carrousel(String type, String base) {
        List<Carrousel> rows = new ArrayList<>();
        for (Carrousel c : s.carrousel) if (c.type.equals(type)) rows.add(c);
        rows.sort((a, b) -> Integer.compare(number(a.sort, 0), number(b.sort, 0)));
        List<Object> data = new ArrayList<>();
        for (Carrousel c : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("rec_title", c.title);
            m.put("rec_url", base + "/" + c.page);
            m.put("rec_pic_url", c.pic);
            m.put("rec_type", c.type);
            m.put("rec_sort", c.sort);
            m.put("rec_is", "1");
            m.put("isDynamic", "0");
            m.put("c_time", c.ctime);
            m.put("c_userid", c.userid);
            data.add(m);
        }
        return ok("data", data);
    }

    /** GetNews: f=1 refreshes from page 1; f=0 loads the rows after news id i (or page p, from 1). */
    private Object news(Map<String, String> q, String base) {
        List<String> ids = new ArrayList<>();
        for (News n : s.news) ids.add(n.id);
        int size = Math.max(1, number(q.get("r"), 10));
        String more = "0".equals(q.get("f")) ? "1" : "0";
        List<Object> data = new ArrayList<>();
        for (News n : page(s.news, ids, q.get("i"), more, size, Math.max(0, number(q.get("p"), 1) - 1))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("news_id", n.id);
            m.put("news_title", n.title);
            m.put("news_remark", n.remark);
            m.put("news_url", base + "/" + n.page);
            m.put("news_pic_url", n.pic);
            m.put("c_time", n.ctime);
            m.put("c_username", n.username);
            m.put("c_userid", n.userid);
            data.add(m);
        }
        return ok("data", data);
    }

    // ---- feedback ----

    private Object submitFeedback(String userid, String content) {
        if (!s.users.containsKey(userid)) return noUser();
        if (empty(content)) return err(FAILED, "内容为空");
        Feedback f = new Feedback();
        f.id = "" + s.newRowId();
        f.userid = userid;
        f.content = content;
        f.ctime = Store.now();
        s.feedback.add(f);
        return ok();
    }

    private Object newReplies(String userid) {
        if (!s.users.containsKey(userid)) return noUser();
        List<Object> info = new ArrayList<>();
        for (Feedback f : s.feedback) {
            if (f.userid.equals(userid) && f.reply != null && !f.read) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", f.id);
                m.put("content", f.content);
                m.put("replay_content", f.reply);
                m.put("ctime", f.replyTime);
                info.add(m);
            }
        }
        return ok("info", info);
    }

    private Object markRead(String userid, String id) {
        for (Feedback f : s.feedback) {
            if (f.id.equals(id) && f.userid.equals(userid) && f.reply != null) {
                f.read = true;
                return ok();
            }
        }
        return err(FAILED, "回复不存在");
    }
}
