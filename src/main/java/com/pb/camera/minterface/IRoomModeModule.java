/*
 * Module-side upload, download and delete operations for home-mode data.
 */
package com.pb.camera.minterface;

public interface IRoomModeModule {
    void upLoadHomeMode(String homeMode);

    void downLoadHomeMode();

    void deleteHomeMode(String homeModeName);

}
