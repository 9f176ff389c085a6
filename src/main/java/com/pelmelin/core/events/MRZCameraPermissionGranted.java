/*
 * A ReadIDEvent with no arguments; its single constructor gives the superclass the public constant
 * NAME as the name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZCameraPermissionGranted extends ReadIDEvent {

    public static final String NAME = "mrz_camera_permission_granted";

    public MRZCameraPermissionGranted() {
        super(NAME);
    }
}
