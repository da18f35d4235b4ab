/*
 * Holds a condition mode accepted only as And_Mode (0) or Or_Mode (1); the constructor throws
 * IllegalStateException for any other value.
 */
package com.pb.camera.roommanager;

public class HomeModeUtils {
    public static final int And_Mode=0;
    public static final int  Or_Mode=1;
    private int conditionMode;

    public HomeModeUtils(int conditionMode) {
        if(conditionMode!=And_Mode&&conditionMode!=Or_Mode){
            throw new IllegalStateException("参数异常");
        }
        this.conditionMode = conditionMode;
    }


    public static void getHomeModeUtils(int mode){
    }


}
