package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * The API the session was read through, for the log.
 */
@Data
public class ApiInfo implements Serializable {

  private static final long serialVersionUID = 1L;
}
