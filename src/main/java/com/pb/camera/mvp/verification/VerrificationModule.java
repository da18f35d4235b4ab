/*
 * Runs four verification-code requests over HTTP GET. Two ask the server to send a code and differ
 * only in the flag passed to getCodeUrl: "1" for a new phone number and "0" for an existing one.
 * The other two check a code the user typed, one for general use and one for password recovery.
 * Each request reports to its own listener field, read when the response arrives; a null listener
 * discards the result. Results end in onSucess, in onErrcode with the server's errcode, or in
 * onFail for transport errors.
 */
package com.pb.camera.mvp.verification;

import com.pb.camera.mvp.mInterface.INetInterface;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

/**
 * 网络处理，只处理结果的自身解析，不处理加载框，不负责通知界面结果
 */
public class VerrificationModule {

    private HttpUtils httpUtils;

    /**
     * Two fields share OnGetVerrification and two share OnCompareVerrification, so the setter used
     * decides which request a listener hears.
     */
    private OnGetVerrification mPhonenumExistListener;
    private OnGetVerrification mNewPhoneNumListener;
    private OnCompareVerrification compareVerrificationListener;
    private OnCompareVerrification compareFindPasswordVerrificationListener;

    public VerrificationModule() {
        httpUtils = new HttpUtils();
    }

    /**
     * 获取手机验证码[新手机号验证码]
     */
    public void getVerrificationWithNewPhoneNum(String phomeNum) {
        String url = Constants.getCodeUrl(phomeNum, "1");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Success is decided by JsonAnalyle.jsonAnalyse with its other arguments null.
                // Only when it returns false is the errcode read from the same body and passed to
                // onErrcode.
                boolean result = JsonAnalyle.jsonAnalyse(responseInfo.result, null, null,null);
                if (mNewPhoneNumListener != null) {
                    if (result) {
                        mNewPhoneNumListener.onSucess();
                    } else {
                        String errorCode = JsonAnalyle.getErrcode(responseInfo.result, null);
                        mNewPhoneNumListener.onErrcode(errorCode);
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mNewPhoneNumListener != null) {
                    mNewPhoneNumListener.onFail(error, msg);
                }
            }
        });
    }

    /**
     * 获取手机验证码[已存在手机号验证码]
     */
    public void getVerrificationWithPhoneNumExist(String phomeNum) {
        // Same as the new-number request except for the flag "0", and the results go to
        // mPhonenumExistListener.
        String url = Constants.getCodeUrl(phomeNum, "0");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean result = JsonAnalyle.jsonAnalyse(responseInfo.result, null, null, null);
                if (mPhonenumExistListener != null) {
                    if (result) {
                        mPhonenumExistListener.onSucess();
                    } else {
                        String errorCode = JsonAnalyle.getErrcode(responseInfo.result, null);
                        mPhonenumExistListener.onErrcode(errorCode);
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mPhonenumExistListener != null) {
                    mPhonenumExistListener.onFail(error, msg);
                }
            }
        });
    }

    /**
     * 验证验证码
     *
     * @param phoneNum
     * @param verrification
     */
    public void compareVerrification(String phoneNum, String verrification) {

        // The check URL is built from the phone number and the typed code.
        String url = Constants.compareCodeUrl(phoneNum, verrification);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (compareVerrificationListener != null) {
                    // Unlike the get-code requests, success is judged straight from the errcode.
                    // Exactly "0" means success, and anything else, including null, goes to
                    // onErrcode.
                    String errcode = JsonAnalyle.getErrcode(responseInfo.result, null);
                    if ("0".equals(errcode)) {
                        compareVerrificationListener.onSucess();
                    } else {
                        compareVerrificationListener.onErrcode(errcode);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (compareVerrificationListener != null) {
                    compareVerrificationListener.onFail(error, msg);
                }
            }
        });
    }

    /**
     * 验证码比较[找回密码的手机号和验证码验证]
     *
     * @param phonenum
     * @param verrification
     */
    public void compareFindPasswordVerrification(String phonenum, String verrification) {
        // Password recovery builds its URL with findPassword2 but applies the same errcode rule as
        // compareVerrification, with its own listener.
        String url = Constants.findPassword2(phonenum, verrification);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (compareFindPasswordVerrificationListener != null) {
                    String errcode = JsonAnalyle.getErrcode(responseInfo.result, null);
                    if ("0".equals(errcode)) {
                        compareFindPasswordVerrificationListener.onSucess();
                    } else {
                        compareFindPasswordVerrificationListener.onErrcode(errcode);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (compareFindPasswordVerrificationListener != null) {
                    compareFindPasswordVerrificationListener.onFail(error, msg);
                }
            }
        });
    }

    /**
     * A setter may run before or after a request is sent; the listener in place when the response
     * arrives is the one notified.
     */
    public void setmNewPhoneNumListener(OnGetVerrification mNewPhoneNumListener) {
        this.mNewPhoneNumListener = mNewPhoneNumListener;
    }

    public void setmPhonenumExistListener(OnGetVerrification mPhonenumExistListener) {
        this.mPhonenumExistListener = mPhonenumExistListener;
    }

    public void setCompareVerrificationListener(OnCompareVerrification compareVerrificationListener) {
        this.compareVerrificationListener = compareVerrificationListener;
    }

    public void setCompareFindPasswordVerrificationListener(OnCompareVerrification compareFindPasswordVerrificationListener) {
        this.compareFindPasswordVerrificationListener = compareFindPasswordVerrificationListener;
    }

    /**
     * onErrcode and onFail, called above, come from INetInterface, and this interface only adds
     * onSucess.
     */
    public interface OnGetVerrification extends INetInterface {
        public void onSucess();
    }

    /**
     * Same shape as OnGetVerrification but a separate type, so a compare listener cannot be passed
     * to a get-code setter.
     */
    public interface OnCompareVerrification extends INetInterface {
        public void onSucess();
    }


}
