package com.pelnenix.util;

/**
 * The server environment the build talks to (string resource cc_environment).
 */
public enum Environment {
    DEVELOPMENT, STAGING, PRODUCTION;

    /**
     * @return the environment named by value (any case); PRODUCTION for an unknown name.
     */
    public static Environment fromString(String value) {
        for (Environment environment : values()) {
            if (environment.name().equalsIgnoreCase(value)) {
                return environment;
            }
        }
        return PRODUCTION;
    }
}
