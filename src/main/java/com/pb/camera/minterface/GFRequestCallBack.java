/*
 * Marker subtype of OkHttp's Callback that adds no methods of its own.
 */
package com.pb.camera.minterface;

import okhttp3.Callback;

public interface GFRequestCallBack extends Callback {
}
