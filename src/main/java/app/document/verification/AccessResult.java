/*
 * Serializable log record of the BAC and PACE outcomes; Lombok's @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * Access control (BAC, PACE) outcome, for the log.
 */
@Data
public class AccessResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String bac;

  private String bacReason;

  private String pace;

  private String paceReason;

  private String paceProtocol;

  /**
   * An Integer, so a read without PACE can leave it null.
   */
  private Integer paceParameterId;

  private String[] credentialTypesUsed;
}
