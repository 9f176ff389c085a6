package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * A certificate of the document's chain, for the log.
 */
@Data
public class Certificate2 implements Serializable {

  private static final long serialVersionUID = 1L;
}
