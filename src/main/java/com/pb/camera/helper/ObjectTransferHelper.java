/*
 * Process-wide singleton key-value table for handing objects between screens: one side stores
 * under a key, another reads it. Entries stay until deleteItem removes them or addItem replaces
 * them, and every access is synchronized on the single instance.
 */
package com.pb.camera.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递对象：进程内的键值表
 */
public class ObjectTransferHelper {
    private static final ObjectTransferHelper instance = new ObjectTransferHelper();
    private final Map<String, Object> items = new HashMap<String, Object>();

    private ObjectTransferHelper() {
    }

    public static ObjectTransferHelper getInstance() {
        return instance;
    }

    public synchronized void addItem(String key, Object value) {
        items.put(key, value);
    }

    public synchronized Object getItem(String key) {
        return items.get(key);
    }

    public synchronized void deleteItem(String key) {
        items.remove(key);
    }
}
