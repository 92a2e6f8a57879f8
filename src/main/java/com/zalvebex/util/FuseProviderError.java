package com.zalvebex.util;

/**
 * Why an ad provider failed to load or display an ad.
 */
public enum FuseProviderError {
    PROVIDER_NO_FILL,
    PROVIDER_ADAPTER_ERROR,
    PROVIDER_UNRECOGNIZED
}
