/*
 * Holds an availability result whose single connection result is taken from the first entry of the
 * per-API result map when it is built.
 */
package com.google.android.gms.common.api;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.zzlz;

public class AvailabilityResult extends AvailabilityResults {

    private final ConnectionResult connectionResult;

    public AvailabilityResult(Status status, ArrayMap<zzlz<?>, ConnectionResult> apiResults) {
        super(status, apiResults);
        // Assumes a non-empty map and uses whichever key sits at index 0.
        connectionResult = apiResults.get(apiResults.keyAt(0));
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }
}
