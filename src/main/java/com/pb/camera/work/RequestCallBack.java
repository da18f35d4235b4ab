/*
 * Callback contract for HTTP results; HttpUtils invokes only onSuccess and onFailure.
 */
package com.pb.camera.work;

/**
 * 相应回调基类
 */
public interface RequestCallBack<T> {

    void onStart ();
    void onLoading ( long countLength, long current, boolean bool);
    void onSuccess (ResponseInfo<T> responseInfo );
    void onFailure ( HttpException exception, String str );
}
