package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * Active authentication result, for the log.
 */
@Data
public class AuthenticationResult implements Serializable {

  private static final long serialVersionUID = 1L;
}
