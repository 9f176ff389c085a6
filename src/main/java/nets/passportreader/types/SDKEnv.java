/*
 * Identifiers for the SDK target environments: test, development, production and preproduction.
 */
package nets.passportreader.types;

/**
 * Sdk Environment ID.
 */
public class SDKEnv
{
    public static final String TEST   = "TEST";
    public static final String DEV    = "DEV";
    public static final String PROD   = "PRODUCTION";
    public static final String PREPROD  = "PREPRODUCTION";

};
