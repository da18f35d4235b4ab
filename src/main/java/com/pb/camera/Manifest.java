/*
 * Holds the custom permission name for push messages as a constant.
 */
package com.pb.camera;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.pb.camera.permission.JPUSH_MESSAGE";//包名.permission.相应action
    }
}
