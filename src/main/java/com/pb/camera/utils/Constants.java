/*
 * Builds the request URLs the app sends to its servers, with one static method per server
 * function. Most methods join the scheme from selectHttpOrS, a host field, a fixed path and a
 * query string. Each argument is appended exactly as passed, with no encoding, so a null argument
 * appears as the text "null". The host fields are public, static and not final, so changing one at
 * run time changes every URL built afterwards. Nothing is sent or cached here; each call returns a
 * new string.
 */
package com.pb.camera.utils;

import android.os.Build;

public class Constants {
	/**
	 * Host for almost every AppAction and UserAction URL below, read again on each call.
	 */
	public static String SERVER = "app2.camserver.example";
	// Hosts of the URLs below that are not built on SERVER
	public static String ALERT_SERVER = "10.254.250.100:8080";
	/**
	 * Used only by getLoadingPicture, which always prefixes https whatever the API level.
	 */
	public static String PICTURE_SERVER = "s.camserver.example:8443";
	/**
	 * Used only by getReply, which also always uses https.
	 */
	public static String REPLY_SERVER = "s.camserver.example:9443";

	// Devices below API 21 use plain HTTP, newer ones HTTPS
	public static String selectHttpOrS() {
		String htt;
		if (Build.VERSION.SDK_INT < 21) {
			htt = "http://";
		} else {
			htt = "https://";
		}
		return htt;
	}

	/**
	 * Query keys m and p carry the phone number and the second argument, so on API 21 or higher
	 * the result is https, then SERVER, then the AppAction path with
	 * function=Getcode&m=<phone>&p=<flag>.
	 */
	public static String getCodeUrl(String phoneNum, String find_or_log) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=Getcode&m=");
		sb.append(phoneNum);
		sb.append("&p=");
		sb.append(find_or_log);
		return sb.toString();
	}

	public static String compareCodeUrl(String phoneNum, String vertification_code) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=ValidateCode&m=");
		sb.append(phoneNum);
		sb.append("&v=");
		sb.append(vertification_code);
		return sb.toString();
	}

	public static String checkAccountUnique(String accountName) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=AjaxChkAcco&u=");
		sb.append(accountName);
		return sb.toString();
	}

	/**
	 * The six arguments map to keys m, u, p, e, t and g in that order, and r=android is always
	 * appended last.
	 */
	public static String register(String phoneNum, String accountName, String password, String emial, String token,
			String gesture) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=Register&m=");
		sb.append(phoneNum);
		sb.append("&u=");
		sb.append(accountName);
		sb.append("&p=");
		sb.append(password);
		sb.append("&e=");
		sb.append(emial);
		sb.append("&t=");
		sb.append(token);
		sb.append("&g=");
		sb.append(gesture).append("&r=android");
		return sb.toString();
	}


	/**
	 * token and weiXinOpenId are added even when null, which gives t=null or o=null in the query.
	 */
	public static String login(String accountName_or_phoneNum, String password, String token, String weiXinOpenId) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=Login&u=");
		sb.append(accountName_or_phoneNum);
		sb.append("&p=");
		sb.append(password);
		sb.append("&t=").append(token);
		sb.append("&o=").append(weiXinOpenId);
		return sb.toString();
	}


	public static String findPassword2(String phoneNum, String verrificationCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=GetPwd&m=");
		sb.append(phoneNum);
		sb.append("&v=");
		sb.append(verrificationCode);
		return sb.toString();
	}

	public static String settingGesture(String userId, String gesture) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=SetGesture&u=");
		sb.append(userId);
		sb.append("&g=");
		sb.append(gesture);
		return sb.toString();
	}

	public static String getAllDevices(String userId) {
		// The single-expression form builds the same shape as the StringBuilder methods, and s=1
		// is always sent.
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=AllDevGroup&s=1&u=" + userId;
	}

	public static String getShareCamera(String userId) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=getShare&o=" + userId;
	}

	public static String getCameraModeMessage(String userId, String modeName, String equipmentId) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=GetModelMessage&u=" + userId + "&n="
				+ modeName + "&g=" + equipmentId;
	}

	/**
	 * Argument order differs from query order: modeId goes to m, gateType to gt, gateId to gi and
	 * userId to u.
	 */
	public static String deleteCameraMode(String modeId, String userId, String gateId, String gateType) {

		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=DelModel&m=" + modeId + "&gt="
				+ gateType + "&gi=" + gateId + "&u=" + userId;
	}

	/**
	 * Keys do not follow the parameter list: startTime goes to c, endTime to m and linkWay to l,
	 * cs and as keep their names, timeInvalid goes to is and weekDay to w, and gt and gi come
	 * last.
	 */
	public static String uploadCameraModeMessage(String userId, String mi, String modeName, String invalid, String h,
			String p, String startTime, String endTime, String timeInvalid, String weekDay, String linkWay, String cs,
			String as, String gateType, String gateId) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=InsertOrUpdateModel&u=" + userId + "&mi="
				+ mi + "&n=" + modeName + "&i=" + invalid + "&h=" + h + "&p=" + p + "&c=" + startTime + "&m=" + endTime
				+ "&l=" + linkWay + "&cs=" + cs + "&as=" + as + "&is=" + timeInvalid + "&w=" + weekDay + "&gt=" + gateType
				+ "&gi=" + gateId;
	}

	/**
	 * Builds the same query as uploadCameraModeMessage without gt and gi, but sends it to
	 * ALERT_SERVER with function=InsertOrUpdateModelAlert; the scheme still comes from
	 * selectHttpOrS.
	 */
	public static String uploadWarnMessage(String userId, String mi, String modeName, String invalid, String h,
			String p, String startTime, String endTime, String timeInvalid, String weekDay, String linkWay, String cs,
			String as) {
		return selectHttpOrS() + ALERT_SERVER + "/cgi-bin/appserver/AppAction?function=InsertOrUpdateModelAlert&u=" + userId
				+ "&mi=" + mi + "&n=" + modeName + "&i=" + invalid + "&h=" + h + "&p=" + p + "&c=" + startTime + "&m="
				+ endTime
				+ "&l=" + linkWay + "&cs=" + cs + "&as=" + as + "&is=" + timeInvalid + "&w=" + weekDay;
	}

	/**
	 * order is sent as c and modeId as m, after n, u, gi and gt.
	 */
	public static String startHomeMode(String userId, String homeModeName, String gateId, String gateType, String modeId,
			String order) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=SendCameraCtrl&n=" + homeModeName
				+ "&u=" + userId + "&c=" + order + "&gi=" + gateId + "&gt=" + gateType + "&m=" + modeId;
	}

	/**
	 * userId is sent as o and ownerId as u, and a=1 is always present.
	 */
	public static String deleteShareCamera(String userId, String ownerId, String equipmentId, String equipmentType) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=deleteShare&a=1&o=" + userId + "&c="
				+ equipmentId + "&t=" + equipmentType + "&u=" + ownerId;
	}

	public static String getLoadingPictureUrl() {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=GetDataCarrousel&t=0";
	}

	/**
	 * fileName is appended straight after the host, so "a.jpg" gives https, then PICTURE_SERVER,
	 * then "/a.jpg".
	 */
	public static String getLoadingPicture(String fileName) {
		return "https://" + PICTURE_SERVER + "/"+fileName;
	}

	public static String getCurrentHomeMode(String userId, String gateId) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=QryUserSelectedModel&u=" + userId
				+ "&g=" + gateId;
	}

	/**
	 * modeName must not be null, because equals is called on it first; the home-mode name becomes
	 * empty, so the query ends with &n=&d=<gateId>.
	 */
	public static String getCameraModeId(String userId, String gateId, String modeName) {
		// The home mode is sent with an empty name
		if (modeName.equals("回家模式")) {
			modeName = "";
		}
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=AloneCameraCtrl&u=" + userId + "&n="
				+ modeName + "&d=" + gateId;
	}

	public static String deleteOutdateShareCamera(String userId, String shareCameraId, String shareCameraTYpe) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=updateState&o=" + userId + "&c="
				+ shareCameraId + "&t=" + shareCameraTYpe;
	}

	public static String updateApp() {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=updateApp&p=1&t=android");
		return sb.toString();
	}

	/**
	 * oldPhone is sent as u, code as v and newPhone as m, so the argument order does not match the
	 * query order.
	 */
	public static String changePhonenum(String newPhone, String oldPhone, String code) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=UpdatePhone&u=");
		sb.append(oldPhone).append("&v=").append(code).append("&m=").append(newPhone);
		return sb.toString();
	}

	public static String getEnvironmentDevice(String userid, String groupId) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=DevGroup&g=");
		sb.append(groupId);
		sb.append("&u=").append(userid);
		return sb.toString();
	}

	public static String deleteEnvironmentDevice(String userid, String groupId, String deviceType, String deviceId) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		// deviceId comes first as d, followed by g, u and t.
		sb.append("/cgi-bin/appserver/AppAction?function=MoveGroupDev&d=");
		sb.append(deviceId);
		sb.append("&g=");
		sb.append(groupId);
		sb.append("&u=");
		sb.append(userid);
		sb.append("&t=");
		sb.append(deviceType);
		return sb.toString();
	}

	public static String renameEnvironmentDevice(String userid, String newName, String deviceType, String deviceId) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		// newName is sent as a, between d and t.
		sb.append("/cgi-bin/appserver/AppAction?function=UpdateDevName&u=");
		sb.append(userid);
		sb.append("&d=");
		sb.append(deviceId);
		sb.append("&a=");
		sb.append(newName);
		sb.append("&t=");
		sb.append(deviceType);
		return sb.toString();
	}

	public static String getEquipmentData(String devid, String deviceType) {
		StringBuilder sb = new StringBuilder();
		sb.append(selectHttpOrS());
		sb.append(SERVER);
		sb.append("/cgi-bin/appserver/AppAction?function=QryApplicationData&d=");
		sb.append(devid);
		sb.append("&t=");
		sb.append(deviceType);
		return sb.toString();
	}

	public static String getCurrentCityData(String userId, String city) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/AppAction?function=CityEnvParam&n=" + city+"&u="+userId;
	}

	public static String getEquipmentDetailInfoUrl(String city, String did) {
		// Unlike the other builders, this one targets a JSP page, with city and deviceid as the
		// query names.
		return selectHttpOrS() + SERVER + "/hjdetail/app.jsp?city=" + city + "&deviceid=" + did;
	}

	public static String getUploadFeedbackUrl(String userId, String info) {
		// Uses the UserAction path, and the literal "&" joins function to the first key, giving
		// ...SubmitUserAdvice&u=<id>&c=<info>.
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/UserAction?function=SubmitUserAdvice" + "&u=" + userId + "&c=" + info;
	}

	public static String getFeedBackReplyUrl(String userId) {
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/UserAction?function=GetNewFeedback&u=" + userId;
	}

	public static String getSetNewsReadUrl(String userid, String newsId) {
		// newsId is sent as i, before u.
		return selectHttpOrS() + SERVER + "/cgi-bin/appserver/UserAction?function=setReaded&i=" + newsId + "&u="+userid;
	}


	public static String getReply(String userId) {
		// Uses REPLY_SERVER and a different path, with userid as the only parameter.
		return "https://" + REPLY_SERVER + "/shServer/queryDoingOrder.do?userid=" + userId;
	}
 }
