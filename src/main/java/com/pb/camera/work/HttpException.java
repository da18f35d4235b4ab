/*
 * Checked exception that carries another exception in a public field instead of as its cause.
 */
package com.pb.camera.work;

public class HttpException extends Exception{

    public Exception exception;

    public HttpException(Exception e) {
        super();
        exception = e;
    }
}
