/*
 * Presenter-side counterpart exposing the same upload, download and delete home-mode operations.
 */
package com.pb.camera.minterface;

public interface IRoomModePresenter {

    void upLoadHomeMode(String mode);

    void downLoadHomeMode();

    void deleteHomeMode(String homeModeName);
}
