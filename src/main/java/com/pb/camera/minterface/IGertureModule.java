/*
 * Module contract: given a presenter and a request callback, then asked to register a name.
 */
package com.pb.camera.minterface;

import com.pb.camera.work.RequestCallBack;

public interface IGertureModule {
    void setPresenter(IPresenter iPresenter);
    void register(String name);

    void setRequestCallBack(RequestCallBack requestCallBack);
}
