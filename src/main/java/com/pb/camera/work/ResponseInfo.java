/*
 * Holds one response result; HttpUtils fills it with the body text.
 */
package com.pb.camera.work;

/**
 * 相应数据结果封装
 */
public class ResponseInfo<T> {
    public T result;

    public ResponseInfo ( T result) {
        this.result = result;
    }

}
