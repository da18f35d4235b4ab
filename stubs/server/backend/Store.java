package backend;

import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * In-memory state of the vendor backend stand-in (see {@link Backend}). Every answer is computed
 * from these maps, which earlier requests changed. Devices report to the vendor's server on their
 * own; {@link #deviceEvent}, {@link #reportEnvironment} and {@link Device#online} stand for those
 * reports. The constructor seeds only what a fresh server already holds: news, carrousel
 * pictures, the app and firmware releases, the factory table of devices and city weather.
 * Callers synchronize on the store.
 */
public class Store {

    /** How long an SMS code stays valid, and how long a checked phone may then be registered. */
    public long smsCodeTtlMillis = 5 * 60 * 1000L;
    public long verifiedTtlMillis = 30 * 60 * 1000L;

    public static class User {
        public String userid, account, mobile, email, password, token, openid = "", gesture = "";
        /** The alarm switch (GetCycleAndAlert "mgjsz"): "1" on, "0" off. */
        public String alert = "1";
    }

    public static class Group {
        public String gid, name, userid;
    }

    public static class Device {
        public String dids, dtypes, alias, gid, userid, voltage;
        public boolean online = true;
        /** PTZ state of a type-13 gateway camera. */
        public String direction = "";
        public boolean cruising;
        public final TreeSet<String> presets = new TreeSet<>();
        /** The last environment reading (QryApplicationData keys). */
        public final Map<String, String> readings = new LinkedHashMap<>();
    }

    public static class Share {
        public String owner, sharee, dids, devtype, outdate, stime, type;
        /** "0" shared, "2" withdrawn by the owner (told to the sharee once); "1" is computed when outdated. */
        public String state = "0";
    }

    /** A home-mode scene of a gateway, or (gateway null) a user's alarm-linkage rule. */
    public static class Scene {
        public String id, userid, gateway, gatewayType, name, products, ctime, mtime, weekday;
        public String enable, repeat, timeEnable, link;
        public JsonArray conditions = new JsonArray(), actions = new JsonArray();
    }

    public static class Alarm {
        public int id;
        public String userid, flag, groupid, alias, aname, name, mtime;
    }

    public static class Event {
        public int id;
        public String userid, devid, devtype, alias, name, mtime, sw;
    }

    public static class LogEntry {
        public int id;
        public String userid, date, description;
    }

    public static class News {
        public String id, title, remark, page, pic, ctime, username, userid;
    }

    public static class Carrousel {
        public String id, type, title, page, pic, sort, ctime, userid;
    }

    public static class Feedback {
        public String id, userid, content, ctime, reply, replyTime;
        public boolean read;
    }

    public static class Sms {
        public String code;
        public long time;
    }

    public static class Release {
        public String typeid, subtype, version, info;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** Keyed by the upper-case device id. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Camera access passwords as uploaded (DES), keyed by the upper-case UID. */
    public final Map<String, String> cameraPasswords = new HashMap<>();
    public final List<Share> shares = new ArrayList<>();
    public final Map<String, Scene> scenes = new LinkedHashMap<>();
    /** The alarm-linkage rule of each user (InsertOrUpdateModelAlert), keyed by user id. */
    public final Map<String, Scene> alertRules = new HashMap<>();
    /** The started scene of each gateway (upper-case id); a gateway without one is in home mode. */
    public final Map<String, String> activeScene = new HashMap<>();
    public final List<Alarm> alarms = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<LogEntry> log = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final List<Carrousel> carrousel = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final Map<String, Sms> sms = new HashMap<>();
    /** Every SMS text sent, per phone, oldest first. */
    public final Map<String, List<String>> smsSent = new HashMap<>();
    /** Phones whose code was checked (ValidateCode), with the time. */
    public final Map<String, Long> verified = new HashMap<>();

    public String appVersion, appInfo;
    public final List<Release> firmware = new ArrayList<>();
    /** Legacy firmware query by camera model: {version, url}. */
    public final Map<String, String[]> legacyFirmware = new HashMap<>();
    /** Factory table: "SN|ID" code pair to {uid, hex type}. */
    public final Map<String, String[]> factory = new HashMap<>();
    /** City weather: {tmp, hum, pm25, update}. */
    public final Map<String, String[]> cityWeather = new HashMap<>();

    private int nextUser = 10001, nextGroup = 1001, nextScene = 1, nextRow = 1;

    public Store() {
        appVersion = "2.3.0";
        appInfo = "修复已知问题,提升稳定性";
        addNews("智能家居安防小贴士", "出门前开启离家模式,门窗传感器异常时立即报警", "2016-05-20 10:00:00");
        addNews("摄像头固件升级说明", "新版固件提升夜视效果并修复回放问题", "2016-06-02 09:30:00");
        addNews("环境检测器使用指南", "如何读懂PM2.5、温湿度和光照数据", "2016-06-15 14:20:00");
        addCarrousel("0", "欢迎使用", "1");
        addCarrousel("1", "新品发布", "1");
        addCarrousel("1", "家庭安防方案", "2");
        addCarrousel("1", "环境健康生活", "3");
        addRelease("3588", "1", "1.0.2.0", "1.优化视频流畅度\n2.修复夜视切换问题");
        addRelease("3590", "1", "1.0.1.0", "1.新增移动侦测灵敏度调节");
        addRelease("3587", "1", "1.1.0.0", "1.云台巡航更平稳");
        addRelease("5", "1", "2.2.1.0", "1.修复回放进度问题");
        legacyFirmware.put("C6", new String[]{"2.2.105", "ftp://firmware.example/ipcam/C6/update.bin"});
        legacyFirmware.put("C7", new String[]{"2.2.203", "ftp://firmware.example/ipcam/C7/update.bin"});
        factory.put("SN0001|ID0001", new String[]{"PBCA1A2B3C4D5E6F7G8H", "0E04"});
        factory.put("SN0002|ID0002", new String[]{"PBCB1A2B3C4D5E6F7G8H", "000D"});
        factory.put("SN0003|ID0003", new String[]{"PBCC1A2B3C4D5E6F7G8H", "0005"});
        cityWeather.put("北京", new String[]{"22", "45", "75", "10:00"});
        cityWeather.put("上海", new String[]{"25", "68", "42", "10:00"});
        cityWeather.put("深圳", new String[]{"28", "76", "25", "10:00"});
        cityWeather.put("杭州", new String[]{"24", "70", "48", "10:00"});
    }

    private void addNews(String title, String remark, String ctime) {
        News n = new News();
        n.id = "" + (news.size() + 1);
        n.title = title;
        n.remark = remark;
        n.page = "news/" + n.id + ".html";
        n.pic = "upload/news/" + n.id + ".png";
        n.ctime = ctime;
        n.username = "admin";
        n.userid = "1";
        news.add(0, n);
    }

    private void addCarrousel(String type, String title, String sort) {
        Carrousel c = new Carrousel();
        c.id = "" + (carrousel.size() + 1);
        c.type = type;
        c.title = title;
        c.page = "rec/" + c.id + ".html";
        c.pic = "upload/rec/" + c.id + ".png";
        c.sort = sort;
        c.ctime = "2016-06-01 08:00:00";
        c.userid = "1";
        carrousel.add(c);
    }

    public void addRelease(String typeid, String subtype, String version, String info) {
        Release r = new Release();
        r.typeid = typeid;
        r.subtype = subtype;
        r.version = version;
        r.info = info;
        firmware.add(r);
    }

    // ---- helpers used by the handlers ----

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String newUserId() {
        return "" + nextUser++;
    }

    public String newGroupId() {
        return "" + nextGroup++;
    }

    public String newSceneId() {
        return "" + nextScene++;
    }

    public int newRowId() {
        return nextRow++;
    }

    /** A user by account name or phone. */
    public User findUser(String accountOrPhone) {
        if (accountOrPhone == null || accountOrPhone.isEmpty()) return null;
        for (User u : users.values()) {
            if (accountOrPhone.equals(u.account) || accountOrPhone.equals(u.mobile)) return u;
        }
        return null;
    }

    public Device device(String id) {
        return id == null ? null : devices.get(id.toUpperCase(Locale.US));
    }

    public static boolean isGateway(String dtypes) {
        return "0".equals(dtypes) || "11".equals(dtypes) || "13".equals(dtypes) || "3593".equals(dtypes);
    }

    public void log(String userid, String description) {
        LogEntry e = new LogEntry();
        e.id = newRowId();
        e.userid = userid;
        e.date = now();
        e.description = description;
        log.add(0, e);
    }

    public void sendSms(String phone, String text) {
        List<String> list = smsSent.get(phone);
        if (list == null) smsSent.put(phone, list = new ArrayList<>());
        list.add(text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    /** The gateway device in a room (a type-11/13 gateway camera or a pure gateway), or null. */
    public Device roomGateway(String gid) {
        for (Device d : devices.values()) {
            if (d.gid.equals(gid) && ("11".equals(d.dtypes) || "13".equals(d.dtypes) || "3593".equals(d.dtypes))) return d;
        }
        return null;
    }

    /** Whether the device takes part in a scene that its gateway has started (not home mode). */
    public boolean inStartedScene(Device d) {
        for (String sceneId : activeScene.values()) {
            Scene s = scenes.get(sceneId);
            if (s == null || !s.userid.equals(d.userid)) continue;
            if (d.dids.equalsIgnoreCase(s.gateway) || mentions(s.conditions, d.dids) || mentions(s.actions, d.dids)
                    || (s.products != null && s.products.toUpperCase(Locale.US).contains("\"" + d.dids.toUpperCase(Locale.US) + "\""))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a colon-joined devId of one of the objects names the device. */
    public static boolean mentions(JsonArray items, String dids) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isJsonObject() || !items.get(i).getAsJsonObject().has("devId")) continue;
            for (String id : items.get(i).getAsJsonObject().get("devId").getAsString().split(":")) {
                if (id.equalsIgnoreCase(dids)) return true;
            }
        }
        return false;
    }

    /** Unbinds a device: its shares are withdrawn, and a gateway's scenes go with it. */
    public void removeDevice(Device d) {
        devices.remove(d.dids.toUpperCase(Locale.US));
        for (Share s : shares) {
            if (s.dids.equalsIgnoreCase(d.dids)) s.state = "2";
        }
        if (isGateway(d.dtypes)) {
            scenes.values().removeIf(s -> d.dids.equalsIgnoreCase(s.gateway));
            activeScene.remove(d.dids.toUpperCase(Locale.US));
        }
        if (isGateway(d.dtypes) || "2".equals(d.dtypes)) {
            // the room's other devices hang on its gateway (or controller) and go with it
            for (Device other : new ArrayList<>(devices.values())) {
                if (d.gid.equals(other.gid)) removeDevice(other);
            }
        }
    }

    /**
     * A device reports a switch state ("0" normal, else triggered): an event for its owner, and an
     * alarm when the owner's alarm switch is on and the device is in the alarm-linkage rule or in a
     * started scene.
     */
    public void deviceEvent(String dids, String sw) {
        Device d = device(dids);
        if (d == null) throw new IllegalArgumentException("unknown device " + dids);
        Group g = groups.get(d.gid);
        Event e = new Event();
        e.id = newRowId();
        e.userid = d.userid;
        e.devid = d.dids;
        e.devtype = d.dtypes;
        e.alias = d.alias;
        e.name = g == null ? "" : g.name;
        e.mtime = now();
        e.sw = sw;
        events.add(0, e);
        User u = users.get(d.userid);
        Scene rule = alertRules.get(d.userid);
        boolean linked = (rule != null && mentions(rule.conditions, d.dids)) || inStartedScene(d);
        if (!"0".equals(sw) && u != null && !"0".equals(u.alert) && linked) {
            Alarm a = new Alarm();
            a.id = newRowId();
            a.userid = d.userid;
            a.flag = "1";
            a.groupid = d.gid;
            a.alias = d.alias;
            a.aname = alarmName(d.dtypes);
            a.name = e.name;
            a.mtime = e.mtime;
            alarms.add(0, a);
        }
    }

    private static String alarmName(String dtypes) {
        switch (dtypes) {
            case "8": return "检测到有人";
            case "9":
            case "15": return "被打开";
            case "16": return "检测到漏水";
            case "17": return "检测到烟雾";
            case "3585": return "检测到有害气体";
            default: return "报警";
        }
    }

    /** An environment device reports its readings (QryApplicationData keys, e.g. val_pm). */
    public void reportEnvironment(String dids, Map<String, String> values) {
        Device d = device(dids);
        if (d == null) throw new IllegalArgumentException("unknown device " + dids);
        d.readings.putAll(values);
        d.readings.put("mtime", now());
    }
}
