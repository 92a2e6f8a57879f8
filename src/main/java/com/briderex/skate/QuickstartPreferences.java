/*
 * Defines two string keys named for registration-complete and token-sent states.
 */
package com.briderex.skate;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
