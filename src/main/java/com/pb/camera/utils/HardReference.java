/*
 * Holds a value strongly until clear sets it to null, after which get returns null; it offers the
 * get and clear shape of java.lang.ref.Reference, but the garbage collector never clears it.
 */
package com.pb.camera.utils;

/**
 * 强引用，接口同 java.lang.ref.Reference
 */
public class HardReference<T> {
    private T referent;

    public HardReference(T referent) {
        this.referent = referent;
    }

    public T get() {
        return referent;
    }

    public void clear() {
        referent = null;
    }
}
