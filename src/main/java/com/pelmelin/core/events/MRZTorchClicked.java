/*
 * A ReadIDEvent built without arguments; its constructor passes the public constant NAME to the
 * superclass.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZTorchClicked extends ReadIDEvent {

    public static final String NAME = "mrz_torch_clicked";

    public MRZTorchClicked() {
        super(NAME);
    }
}
