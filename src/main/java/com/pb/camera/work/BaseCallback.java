package com.pb.camera.work;

/**
 * 回调接口:
 * @param <T>
 */
public interface BaseCallback<T> {
    /**
     * Receives a single result of type T.
     */
    void callback(T t);
}
