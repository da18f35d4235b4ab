/*
 * Two string codes that stand for a switch's on and off states.
 */
package com.pb.camera.roommode.object;

public class Value {
    //开的时候是0
    public final static String zero="0";
    //关的时候为1
    public final static  String one="1";
}
