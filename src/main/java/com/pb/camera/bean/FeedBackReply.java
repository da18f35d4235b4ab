/*
 * Models a feedback-reply response and turns a JSON array string into a list of Reply objects.
 * parseFeedBackReply walks the array, turns each element back into a JSON string and passes it to
 * JsonUtil.parseJsonToBean, keeping only the results that are not null.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * description：意见反馈回复模型
 */
public class FeedBackReply {

    public String info;
    public String errcode;
    public String errmsg;

    /**
     * Returns an empty list for "[]" and drops elements that parse to null. It returns null when
     * the input is not a valid JSON array or when an element is not an object, because
     * getJSONObject throws JSONException in that case.
     */
    public static List<Reply> parseFeedBackReply(String replyList) {
        List<Reply> replies = null;
        try {
            JSONArray replyArray = new JSONArray(replyList);
            replies = new ArrayList<>();
            int length = replyArray.length();
            for (int i = 0; i < length; i++) {
                String replyJson = replyArray.getJSONObject(i).toString();
                Reply reply = JsonUtil.parseJsonToBean(replyJson, Reply.class);
                if (null != reply) {
                    replies.add(reply);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null instead of the partly filled list means a single bad element discards
            // every reply; callers must check for null.
            return null;
        }
        return replies;
    }

    public int count;

    public List<Reply> getReply() {
        ArrayList<Reply> replies = new ArrayList<>();
        Reply reply = new Reply();
        reply.replay_content = "客服回复客服回复客服回复客服回复客服回复客服回复客服回复客服回复客服回复";
        reply.content = "你的问题你的问题你的问题你的问题你的问题你的问题你的问题你的问题你的问题你的问题";
        Reply reply1 = new Reply();
        reply1.replay_content = "客服回复客服回复客服回复客服回复客服回复客服回复客服回复客服回复客服回复";
        reply1.content = "你的问题你的问题";
        Reply reply2 = new Reply();
        reply2.replay_content = "客服回复客服回复";
        reply2.content = "你的问题你的问题你";
        replies.add(reply);
        replies.add(reply1);
        replies.add(reply2);
        return replies;
    }

    /**
     * Reply is an inner, non-static class, so creating one with new needs an enclosing
     * FeedBackReply instance.
     */
    public class Reply {
        public String id;//id
        public String replay_content;//回复内容
        public String content;//反馈内容
        public String ctime;//回复时间
    }
}
