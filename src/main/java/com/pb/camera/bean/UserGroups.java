/*
 * Carries the user's group reply: an integer error code, a message and a list of DataBean entries.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：当前用户所拥有的全部分组
 */
public class UserGroups {

    public int errcode;
    public String errmsg;
    public List<DataBean> data;

    /**
     * The DataBean fields are private with no accessors, so only UserGroups code or reflection can
     * read or write them.
     */
    public static class DataBean {
        private String userid;
        private String accounts;
        private String gnames;
        private String gids;
    }
}
