/*
 * Carries the outcome of a token request as a Result: either a token string with a fixed status,
 * or a given status with no token.
 */
package com.google.firebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzy;

public class GetTokenResult implements Result {
    private String mToken;
    private Status mStatus;

    public GetTokenResult(String token) {
        mToken = token;
        mStatus = Status.zzagC;
    }

    /**
     * Built from a status alone, mToken stays null, so getToken returns null.
     */
    public GetTokenResult(Status status) {
        this.mStatus = zzy.zzz(status);
    }

    @NonNull
    public static Status zzgV(String error) {
        return new Status(17499, error);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Nullable
    public String getToken() {
        return mToken;
    }
}
