/*
 * Process-wide static holders for the recording window's start and end times.
 */
package com.pb.camera.manager;

public class CameraSet {
    public static String recodingStartTime ;
    public static String recodingEndTime ;
}
