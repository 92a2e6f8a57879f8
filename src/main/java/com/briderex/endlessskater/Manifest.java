/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.briderex.endlessskater;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "com.briderex.endlessskater.permission.C2D_MESSAGE";
    }
}
