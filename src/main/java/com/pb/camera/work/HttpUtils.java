/*
 * Wraps OkHttp calls that all run on the shared client held by HttpUtilsHelper. Both send
 * overloads act only for the GET method and queue the request asynchronously. One adapts OkHttp's
 * callback to RequestCallBack, and the other passes the caller's Callback straight through.
 * SynSend runs the call on the calling thread and returns the Response, or null when execution
 * throws IOException.
 */
package com.pb.camera.work;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 封装的利用OkHttpUtil的工具
 */
public class HttpUtils {

    private Request request; //OkHttp类
    /**
     * Every Call made here comes from this helper's client; the helper is fetched once, when the
     * instance is created.
     */
    private HttpUtilsHelper helper = HttpUtilsHelper.getHelper(); //封装的本系统类
    /**
     * 根据方法名，使用不同的访问方法
     *
     * @param method    访问方法类型
     * @param url       url地址
     * @param callBack  回调接口
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack callBack) {
        // Any other method value is ignored: no request is sent and the callback is never invoked.
        if (method == HttpRequest.HttpMethod.GET) {
            methodGet(url, callBack);
        }


    }

    private void methodGet(String url, final RequestCallBack callBack) {
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call =helper.client.newCall(request);
        // OkHttp runs these callbacks on its dispatcher thread, not on the thread that called
        // send.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(new HttpException(e),e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP reply, including a non-2xx status, lands here, so the whole body text
                // reaches onSuccess regardless of status code.
                callBack.onSuccess(new ResponseInfo(response.body().string()));
            }
        });

    }

    /**
     * 根据方法名，使用不同的访问方法
     *
     * @param method    访问方法类型
     * @param url       url地址
     * @param callback  默认回调接口
     */

    public void send(HttpRequest.HttpMethod method, String url, Callback callback) {
        if (method == HttpRequest.HttpMethod.GET) {
            methodGet(url, callback);
        }
    }

    private void methodGet(String url, Callback callback) {

        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call =helper.client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * 同步的发送消息
     *
     * @param url 需要访问的网址
     */
    public Response SynSend(String url) {
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = helper.client.newCall(request);
        Response response = null;
        // execute blocks the calling thread; on IOException the failure is only logged and null is
        // returned, so callers must check for null.
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("123", "同步访问失败");
        }
        return response;
    }
}
