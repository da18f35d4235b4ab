/*
 * Pairs a camera id with its camera password. Both are plain strings that start null when the
 * no-argument constructor is used and change only through the setters.
 */
package com.pb.camera.bean;

public class DevicePassword {
    private String cameraid;
    private String camerapwd;

    public DevicePassword(String cameraid, String camerapwd) {
        this.cameraid = cameraid;
        this.camerapwd = camerapwd;
    }

    public DevicePassword() {
    }

    public String getCamerapwd() {
        return camerapwd;
    }

    public void setCamerapwd(String camerapwd) {
        this.camerapwd = camerapwd;
    }

    public String getCameraid() {
        return cameraid;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }
}
