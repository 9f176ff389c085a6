package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * How many times in a row the chip answered with a status code (four hex digits).
 */
@Data
@AllArgsConstructor(staticName = "of")
public class NFCCommunicationStatusCodeCount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String statusCode;

    private int count;
}
