/*
 * Wraps one MrtdSessionFactory in a final, publicly readable field.
 */
package app.ui.animation.wrapper;

import app.allavo.session.MrtdSessionFactory;

public class CaptureSourceHolder {

    public final MrtdSessionFactory source;

    public CaptureSourceHolder(MrtdSessionFactory source) {
        this.source = source;
    }

}
