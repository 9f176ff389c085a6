package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * The visual inspection zone part of the session, for the log.
 */
@Data
public class VizInfo implements Serializable {

  private static final long serialVersionUID = 1L;
}
