/*
 * Process-wide singleton holding the current app's version and keys for the update service as
 * plain mutable strings. Values go in through the setters and come back through the getters, with
 * no persistence or checking.
 */
package com.landatix.upgrade;

/**
 * The current app's identity for the update service: version, app key, project key and secret.
 */
public class Configs {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object, and
     * every caller shares its fields.
     */
    private static final Configs INSTANCE = new Configs();

    private String currentAppVersion = "";
    private String currentAppKey = "";
    private String currentAppProjectKey = "";
    private String currentAppSecret = "";

    /**
     * The private constructor keeps INSTANCE the only Configs.
     */
    private Configs() {
    }

    public static Configs getInstance() {
        return INSTANCE;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public String getCurrentAppKey() {
        return currentAppKey;
    }

    public void setCurrentAppKey(String currentAppKey) {
        this.currentAppKey = currentAppKey;
    }

    public String getCurrentAppProjectKey() {
        return currentAppProjectKey;
    }

    public void setCurrentAppProjectKey(String currentAppProjectKey) {
        this.currentAppProjectKey = currentAppProjectKey;
    }

    public String getCurrentAppSecret() {
        return currentAppSecret;
    }

    public void setCurrentAppSecret(String currentAppSecret) {
        this.currentAppSecret = currentAppSecret;
    }
}
