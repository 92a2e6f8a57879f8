package com.zalvebex.ads;

/**
 * A major.minor.patch version of an ad provider, an adapter or the API an adapter needs.
 */
public class APIVersion {

    public final int major;
    public final int minor;
    public final int patch;

    public APIVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
