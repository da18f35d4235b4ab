/*
 * Declares an empty class with no fields and no methods.
 */
package com.pb.camera.bean;

public class Camera {
}
