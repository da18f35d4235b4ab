/*
 * Holds the time span of one recorded video file as two Calendar values.
 */
package com.pb.camera.bean;

import java.util.Calendar;

public class TVideoFile {
    public Calendar startTime;//文件开始录制时间
    public Calendar endTime;//文件结束时间
}
