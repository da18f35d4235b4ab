/*
 * One page of the operation log as parsed from the reply: the total page count is kept as an
 * unparsed string, and the entries are ControlMessages.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

/**
 * 操作日志的一页（function=Log）
 */
public class ControlResult {
    private String errcode;
    private String totlePages;
    private List<ControlMessages> data;

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public String getTotlePages() {
        return totlePages;
    }

    public List<ControlMessages> getData() {
        return data;
    }

    /**
     * One log entry; every field is a string, and the creation date is not parsed here.
     */
    public static class ControlMessages {
        private String id;
        private String create_date;
        private String description;

        public String getId() {
            return id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getDescription() {
            return description;
        }
    }
}
