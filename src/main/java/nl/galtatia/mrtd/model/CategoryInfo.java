/*
 * Immutable holder of one driving category with its issue and expiry dates, each supplied by the
 * caller in three forms. Nothing is parsed or checked here.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A driving licence category with its dates of issuance and expiry, each as compact text, as a
 * date and localized.
 */
public class CategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String drivingCategory;
    private final String dateOfIssuance;
    private final Date fullDateOfIssuance;
    private final String interpretedDateOfIssuance;
    private final String dateOfExpiry;
    private final Date fullDateOfExpiry;
    private final String interpretedDateOfExpiry;

    /**
     * The issuance values come before the expiry values, and all but two of the arguments are
     * Strings. Swapped arguments still compile, so callers must keep this order.
     */
    public CategoryInfo(String drivingCategory, String dateOfIssuance, Date fullDateOfIssuance,
                        String interpretedDateOfIssuance, String dateOfExpiry, Date fullDateOfExpiry,
                        String interpretedDateOfExpiry) {
        this.drivingCategory = drivingCategory;
        this.dateOfIssuance = dateOfIssuance;
        this.fullDateOfIssuance = fullDateOfIssuance;
        this.interpretedDateOfIssuance = interpretedDateOfIssuance;
        this.dateOfExpiry = dateOfExpiry;
        this.fullDateOfExpiry = fullDateOfExpiry;
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    public String getDrivingCategory() {
        return drivingCategory;
    }

    public String getDateOfIssuance() {
        return dateOfIssuance;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this object. The same
     * holds for getFullDateOfExpiry.
     */
    public Date getFullDateOfIssuance() {
        return fullDateOfIssuance;
    }

    public String getInterpretedDateOfIssuance() {
        return interpretedDateOfIssuance;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public Date getFullDateOfExpiry() {
        return fullDateOfExpiry;
    }

    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }
}
