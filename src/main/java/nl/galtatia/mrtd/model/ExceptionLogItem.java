package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Data;

/**
 * An exception met during the session, for the log.
 */
@Data
public class ExceptionLogItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;

    private String category;

    private String level;

    private String message;

    private String stackTrace;
}
