/*
 * Holds one user's data in public string fields: identifiers, email, mobile, password, a gesture
 * marker, and the reply's errcode and errmsg.
 */
package com.pb.camera.bean;

//用户信息
public class UserInfo {
    public String openid;
    public String email;
    public String password;
    public String userid;
    public String account;
    public String mobile;
    public String hsacco;
    public String errmsg;
    public String gesture;//是否有手势密码

    public String errcode;
}
