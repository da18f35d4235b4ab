/*
 * Argument-free success callback for a network operation.
 */
package com.pb.camera.minterface;

public interface NetSucessListener {
    void onSucess();
}
