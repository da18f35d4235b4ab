/*
 * JSON helpers. One shared Gson maps text onto a bean class. The map path walks an org.json tree
 * recursively, turning objects into HashMaps, arrays into Lists and every other value into its
 * toString text. Both entry points swallow parse errors and return null or an empty map.
 */
package com.pb.camera.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * json 解析
 */
public class JsonUtil {
    /**
     * Gson is thread-safe, so a single instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * 解析失败返回 null
     */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            // A null or empty json string also gives null, as does any JSON that does not fit cls.
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 顶层字段的 Map；数字和布尔值以字符串保存，对象为 Map，数组为 List。解析失败返回空 Map
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return new HashMap<String, Object>();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null. Numbers and booleans become text, for example 3 becomes "3"
        // and true becomes "true", so callers must parse them back. HashMap does not keep the key
        // order.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
