/*
 * Picks a chosen set of fields out of a JSON object, optionally from one nested object, and
 * returns them in a new map.
 */
package com.pb.camera.helper;

import com.pb.camera.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 从 json 文本取出指定字段
 */
public class JsonHelper {

    /**
     * @param keys 要取的字段，不存在的不放入结果
     * @param key  不为 null 时从该名称的嵌套对象里取字段
     * @return 从不为 null，解析失败时为空 Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonStringToMap(String json, String[] keys, String key) {
        Map<String, Object> all = JsonUtil.parseJsonToMap(json);
        if (key != null) {
            Object nested = all.get(key);
            // A missing or non-object nested value becomes an empty map, so every requested key is
            // then skipped.
            all = nested instanceof Map ? (Map<String, Object>) nested : new HashMap<String, Object>();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // keys must not be null; the enhanced for loop throws on a null array.
        for (String k : keys) {
            // containsKey rather than a null check, so a key mapped to null is still copied.
            if (all.containsKey(k)) {
                result.put(k, all.get(k));
            }
        }
        return result;
    }
}
