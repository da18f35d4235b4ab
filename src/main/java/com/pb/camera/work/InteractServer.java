/*
 * Empty class that declares no fields or methods.
 */
package com.pb.camera.work;

public class InteractServer {
}
