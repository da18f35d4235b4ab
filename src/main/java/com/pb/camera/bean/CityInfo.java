package com.pb.camera.bean;

public class CityInfo {

    /**
     {
     "data": {
     "tmp": "20",  //温度
     "update": "10:58",  //更新时间
     "hum": "58",  //湿度
     "pm25": "22"
     },
     "errcode": 0,
     "errmsg": ""
     }
     */
    public CurrentCityInfo data;
    /**
     * Held as a String, though the sample above shows a number.
     */
    public String errcode;
    public String errmsg;

    /**
     * Non-static inner class, so each instance belongs to an enclosing CityInfo.
     */
    public class CurrentCityInfo{
        public String tmp;
        public String update;
        public String hum;
        public String pm25;
    }

}
