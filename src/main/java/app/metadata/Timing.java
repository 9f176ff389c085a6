/*
 * Records a duration and timeout flag; equality and toString fall back to Object identity.
 */
package app.metadata;

import java.io.Serializable;

public class Timing implements Serializable {

    private static final long serialVersionUID = 532214L;

    private Long duration;
    private Boolean timeout;
}
