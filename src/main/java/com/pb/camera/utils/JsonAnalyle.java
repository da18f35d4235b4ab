/*
 * Reads the errcode field from server JSON responses and maps it to a user message through two
 * parallel resource arrays, keys and notice, where the same index links a code to its text.
 * jsonAnalyse reports success only for the code "0", and for matched codes other than the one at
 * index 1 it delivers the message either to a Handler or as a Toast. The remaining methods pull
 * fixed sets of fields out of specific responses.
 */
package com.pb.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.helper.JsonHelper;

import java.util.Map;

public class JsonAnalyle {
	private static final String TAG="JsonAnalyle";
	public static String de ="default";
	public static String sucess ="0";
	public static String system_busy ="-1";
	
	public static String delete_with_remove_roommode="50045";
	
	/**
	 * These arrays load when the class initialises, so App.getInstance() must already return a
	 * live application by then; keys and notice must be the same length, since index i in one is
	 * used for the other.
	 */
	public static String[] keys=App.getInstance().getResources().getStringArray(R.array.errcode);
	
	public static String[] notice= App.getInstance().getResources().getStringArray(R.array.errmsg);
	
	public static boolean jsonAnalyse(String data,Context context,String key,Handler handle){
		if (data==null||data.equals("{}")) {
			return false;
		}
		Map<String, Object> map =JsonHelper.jsonStringToMap(data, new String[]{"errcode"},key);
		if (map==null||!map.containsKey("errcode")) {
			return false;
		}
		
		Object outcome =map.get("errcode");
		if (outcome==null) {
			return false;
		}
		String tem = outcome.toString();
		for (int i = 0; i < keys.length; i++) {
			if (tem.equals(keys[i])) {
				// Index 1 is skipped for both the Handler message and the Toast.
				if (handle!=null && i!=1) {
					Message mes =Message.obtain();
					// Receivers identify this message by arg2 == 6 and read the text from obj.
					mes.arg2 = 6;
					mes.obj = notice[i];
					handle.sendMessage(mes);
				}
				
				// The Toast path runs only when no Handler was given, and it posts to the UI
				// thread so it also works from a background caller.
				if (handle==null&&context!=null && i!=1 && context instanceof Activity) {
					Activity ac=(Activity) context;
					final int noticePos = i;
					ac.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
								Toast.makeText(context, notice[noticePos], Toast.LENGTH_SHORT).show();
						}
					});
				}
				// The loop continues after a non-zero match, and only a matching "0" ends it with
				// true.
				if (keys[i].equals("0"))
					return true;
			}
		}
		return false;
	}
	public static String checkErrcode(String errcode){
		// A null errcode is treated as -1.
		return errcode == null ? system_busy : errcode;
	}
	public static String getErrcode(String data,String key){
		String result ="";
		if (data==null||data.equals("{}")) {
			return keys[0];
		}
		Map<String, Object> map =JsonHelper.jsonStringToMap(data, new String[]{"errcode"},key);
		Object outcome =map.get("errcode");
		// equals("-1") matches only when the stored value is a String; in both cases the method
		// falls back to keys[0].
		if (outcome==null||outcome.equals("-1")) {
			return keys[0];
		}
		result = outcome.toString();
		return result;
	}
	
	public static String getErrMsg(String errcodeCode){
		if (errcodeCode!=null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals(errcodeCode))
					return notice[i];
			}
			// Any non-null code missing from keys gets the text at index 1.
			return notice[1];
		}

		return null;
	}
	
	public static Map registerSuccess(String data){
		String[] keys = new String[]{"userid","hsacco","openid"};
		Map<String, Object> map =JsonHelper.jsonStringToMap(data, keys,null);
		return map;
	}
	
	public static Map logSuccess(String data){
		String[] keys = new String[]{"userid","hsacco","openid","gesture","mobile","email","account"};
		Map<String, Object> map =JsonHelper.jsonStringToMap(data, keys,null);
		
		return map;
	}
	
	public  static  Map<String,Object> addRoom(String json){
		String[] keys=new String[]{"gid","gname"};
		return JsonHelper.jsonStringToMap(json, keys, null);
	}
	
	public static  Map<String,Object> getModeId(String json){
		String[] keys={""};
		return JsonHelper.jsonStringToMap(json, keys, null);
	}
	
	public static Map<String,Object> getUpdateAPPInfo(String data){
		String[] keys = new String[]{"version","info"};
		Map<String, Object> dataMap = JsonHelper.jsonStringToMap(data, keys, null);
		return dataMap;
	}
	

}
