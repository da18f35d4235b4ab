// Stand-in for Google Play services' com.google.android.gms.appindexing.AppIndex: the App Indexing
// API a GoogleApiClient can be built with.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
