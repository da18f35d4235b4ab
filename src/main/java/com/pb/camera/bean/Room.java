/*
 * A room as returned by the server, identified only by its group id. equals and hashCode use gids
 * alone, so two rooms with the same id but different names are equal and collapse into one entry
 * in a set or map key.
 */
package com.pb.camera.bean;

/**
 * 房间，即服务器的分组（function=SelectGroup 的 data 元素，字段同 UserGroups.DataBean）
 */
public class Room {
    /**
     * 分享房间的编号：服务器分组编号都是正数，不会用到它
     */
    public static String share_room_id = "-1";
    /**
     * 环境房间的名称
     */
    public static String environment_room_name = "环境房间";

    private String userid;
    private String accounts;
    private String gnames;
    private String gids;

    public Room() {
    }

    public String getGids() {
        return gids;
    }

    public void setGids(String gids) {
        this.gids = gids;
    }

    /**
     * The name getter and setter work on gnames, the field that matches the server's key.
     */
    public String getName() {
        return gnames;
    }

    public void setName(String name) {
        this.gnames = name;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 同一个分组编号即同一个房间
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Room)) {
            return false;
        }
        String other = ((Room) o).gids;
        // Null-aware comparison: two rooms without gids are equal, and gids "3" equals gids "3"
        // whatever gnames holds.
        return gids == null ? other == null : gids.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: null gids hash to 0.
        return gids == null ? 0 : gids.hashCode();
    }

    @Override
    public String toString() {
        return "Room{gids='" + gids + "', gnames='" + gnames + "', accounts='" + accounts
                + "', userid='" + userid + "'}";
    }
}
