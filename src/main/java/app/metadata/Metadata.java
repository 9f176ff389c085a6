/*
 * Pairs two Timing values; since Timing defines no equals, Lombok equality here compares them by
 * reference.
 */
package app.metadata;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Metadata implements Serializable {

    private static final long serialVersionUID = 599216L;

    private Timing getDocumentInfo;
    private Timing getDeviceInfo;
}
