/*
 * Common operations shared by the ad view and interstitial classes.
 */
package com.zalvebex.as;

public interface Facade {

    public FacadeType getType();
    public void loadAd();
    public boolean isLoading();
    public void kill();

}
