package app.core.sdk.versions;

/**
 * SDK version 110: the same session protocol as Sdk111.
 */
public class Sdk110 extends Sdk111 {
}
