/*
 * Holds the HTTP method enum that checkUpdate passes to HttpUtils.send.
 */
package com.pb.camera.work;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
