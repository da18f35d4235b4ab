/*
 * Marks a method parameter with an optional boolean flag and a list of long values; with SOURCE
 * retention it is discarded at compile time.
 */
package com.pb.camera.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.SOURCE)
public @interface ParameterIntType {
    boolean flag() default false;
    long[] value() default {};
}
