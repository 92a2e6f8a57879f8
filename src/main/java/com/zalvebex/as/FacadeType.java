package com.zalvebex.as;

/**
 * The kinds of ad a Facade stands for.
 */
public enum FacadeType {
    ADVIEW,
    INTERSTITIAL
}
