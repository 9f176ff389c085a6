/*
 * Serializable log record of the phone: brand, manufacturer, model, OS version, platform,
 * extended-length APDU support and largest transceive length.
 */
package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * The device, for the log.
 */
@Data
public class DeviceInfo2 implements Serializable {

  private static final long serialVersionUID = 1L;

  private String brand;

  private String manufacturer;

  private String model;

  private String OSVersion;

  private String platform;

  private Boolean extendedLengthApduSupported;

  private Integer maxTransceiveLength;
}
