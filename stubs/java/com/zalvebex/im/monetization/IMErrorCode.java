// Stand-in for InMobi's load error codes (com.zalvebex.im.monetization.IMErrorCode).
package com.zalvebex.im.monetization;

public enum IMErrorCode {
    INVALID_REQUEST,
    INTERNAL_ERROR,
    NO_FILL,
    NETWORK_ERROR
}
