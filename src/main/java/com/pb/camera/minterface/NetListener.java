/*
 * Network failure callback: one method takes an error result string, the other an exception.
 */
package com.pb.camera.minterface;

public interface NetListener {
    void onError(String result);

    void onFail(Exception e, String s);
}
