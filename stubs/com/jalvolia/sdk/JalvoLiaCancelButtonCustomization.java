package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): the cancel button's image and place. */
public class JalvoLiaCancelButtonCustomization {
    public enum ButtonLocation { TOP_LEFT, TOP_RIGHT, CUSTOM, DISABLED }

    public int customImage;
    public ButtonLocation buttonLocation = ButtonLocation.TOP_LEFT;

    public void setLocation(ButtonLocation location) {
        buttonLocation = location;
    }
}
