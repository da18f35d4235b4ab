/*
 * Holds one user-group row as the public fields userid, accounts, gnames and an int gids.
 */
package com.pb.camera.bean;

public class UserGroup {
    public String userid;
    public String accounts;
    public int gids;
    public String gnames;

}
