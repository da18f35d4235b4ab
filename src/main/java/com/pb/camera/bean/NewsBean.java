/*
 * Carries the followed-news reply: an error code, a message and a list of DataBean entries, each a
 * flat record of one news item with id, title, remark, URLs, creator and creation-time strings.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：消息页面关注消息
 */
public class NewsBean {

    public String errcode;
    public String errmsg;
    public List<DataBean> data;

    public static class DataBean {
        public String news_id;
        public String news_remark;
        public String news_title;
        public String c_time;
        public String news_url;
        public String c_username;
        public String c_userid;
        public String news_pic_url;
    }
}
