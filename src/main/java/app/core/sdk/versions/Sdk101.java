package app.core.sdk.versions;

/**
 * SDK version 101: the same session protocol as Sdk111.
 */
public class Sdk101 extends Sdk111 {
}
