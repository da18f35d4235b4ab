/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.pb.camera.more.utils;

public class CommonUtils {
     
}
