/*
 * Latest-firmware reply with public fields that are read directly; here errcode is not passed
 * through JsonAnalyle.checkErrcode.
 */
package com.pb.camera.bean;

/**
 * function=QryProductVersion 的回复：设备的最新固件
 */
public class HardwareUpdateBean {
    public String errcode;
    public DataBean data;

    /**
     * Firmware description: version, type id, subtype and info text, all kept as unparsed strings.
     */
    public static class DataBean {
        private String version;
        private String typeid;
        private String subtype;
        private String info;

        public String getVersion() {
            return version;
        }

        public String getTypeid() {
            return typeid;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getInfo() {
            return info;
        }
    }
}
