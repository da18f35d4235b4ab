/*
 * Single argument-free callback for a successful registration; it carries no result data.
 */
package com.pb.camera.minterface;

public interface IRegisterSucess {
    void onRegisterSucess();
}
