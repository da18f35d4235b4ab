// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. The app
// builds one for App Indexing and never connects it; there are no Play services here, so the
// client only holds the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> mApis;

    private GoogleApiClient(List<Api> apis) {
        mApis = Collections.unmodifiableList(apis);
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(mApis));
        }
    }
}
