/*
 * Holds the app's package name, version and customer name as a serializable log record, with
 * Lombok-made accessors.
 */
package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * The app, for the log.
 */
@Data
public class AppInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String packageName;

  private String appVersion;

  private String customerName;
}
