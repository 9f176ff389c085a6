package app.core.sdk.versions;

/**
 * SDK version 100: the same session protocol as Sdk111.
 */
public class Sdk100 extends Sdk111 {
}
