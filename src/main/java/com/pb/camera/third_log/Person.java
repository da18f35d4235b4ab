/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.pb.camera.third_log;

public class Person {
}
