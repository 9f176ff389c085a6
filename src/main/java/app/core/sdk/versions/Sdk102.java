package app.core.sdk.versions;

/**
 * SDK version 102: the same session protocol as Sdk111.
 */
public class Sdk102 extends Sdk111 {
}
