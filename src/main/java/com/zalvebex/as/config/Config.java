package com.zalvebex.as.config;

import android.content.Context;

import java.util.Properties;

/**
 * Holds the application configuration as a shared singleton.
 */
public final class Config {

    private Properties properties;
    
    /**
     * Context for loading application data.
     */
    private Context context;
    
    /**
     * Configuration class instance.
     */
    private static Config instance;
    
    /**
     * Monitor object used for synchronization.
     */
    private static  Object monitor = new Object();
    
    /**
     * Sets context for loading application data.
     * @param context the context to use.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Private so that instances come only from getInstance, which keeps one shared object.
     */
    private Config() {
    }
    
    /**
     * Gets the static instance of configuration and updates its context.
     * @param context the context for loading configurations.
     * @return Config the static instance of configuration.
     */
    public static Config getInstance(Context context) {
        // Rejected here so the shared instance never has its context replaced by null.
        if(context == null) {
            throw new IllegalArgumentException("Passed context cannot be null");
        }
        synchronized(monitor) {
            if (null == instance) {
                instance = new Config();
            }
            // Runs on every call, so the latest caller's context replaces the one held by the
            // shared instance.
            instance.setContext(context);
        }
        return instance;
    }
    
    /**
     * Gets static instance of configuration.
     * @return Config the static instance of current configuration object.
     */
    public static Config getInstance() {
        // Creates the instance lazily but leaves its context alone, so the context stays null
        // until one is supplied.
        synchronized(monitor) {
            if (null == instance) {
                instance = new Config();
            }
        }
        return instance;
    }
    
    private static String SERVER_URL = "http://ads.adserver.example/as/?key=2";
    
    public String getServerUrl() {
        return SERVER_URL;
    }
    

}
