/*
 * Immutable result for an availability request that pairs an overall status with a map from API
 * keys to connection results, read back per API.
 */
package com.google.android.gms.common.api;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzy;
import com.google.android.gms.internal.zzlz;

public class AvailabilityResults implements Result {

    private final ArrayMap<zzlz<?>, ConnectionResult> apiResults;
    private final Status status;

    public AvailabilityResults(Status status, ArrayMap<zzlz<?>, ConnectionResult> apiResults) {
        this.status = status;
        this.apiResults = apiResults;
    }

    /**
     * Gets the API's key from zzoX and checks that the map holds a non-null result for it, passing
     * a message naming the API as absent from the request. It then repeats the lookup to return
     * that result.
     */
    public ConnectionResult getConnectionResult(GoogleApi<? extends Api.ApiOptions> api) {
        zzlz<? extends Api.ApiOptions> apiClientKey = api.zzoX();
        zzy.zzb(this.apiResults.get(apiClientKey) != null,
                "The given API was not part of the availability request.");
        return this.apiResults.get(apiClientKey);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
