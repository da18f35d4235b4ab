/*
 * One page of alarm messages: a total page count kept as a string and a list of WarningMessages,
 * with errcode read through JsonAnalyle.checkErrcode.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

/**
 * 报警消息的一页（function=DevAlert）
 */
public class WarningResult {
    private String errcode;
    /**
     * The page total is left unparsed and stays null if the reply omits it.
     */
    private String totlePages;
    private List<WarningMessages> data;

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public String getTotlePages() {
        return totlePages;
    }

    public List<WarningMessages> getData() {
        return data;
    }

    /**
     * One alarm entry: id, time, flag, group id and three name strings, all kept exactly as
     * received, with no parsing of mtime or flag.
     */
    public static class WarningMessages {
        private String id;
        private String mtime;
        private String flag;
        private String groupid;
        private String name;
        private String alias;
        private String aname;

        public String getId() {
            return id;
        }

        public String getMtime() {
            return mtime;
        }

        public String getFlag() {
            return flag;
        }

        public String getGroupid() {
            return groupid;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public String getAname() {
            return aname;
        }
    }
}
