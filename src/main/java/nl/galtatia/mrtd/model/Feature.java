/*
 * Holds the check result for one area of a document: whether that area is required, the rectangle
 * where it is expected, and the Result. All three fields can be changed through setters. The same
 * three fields drive equals, hashCode and toString. copy() gives a Feature that has its own
 * rectangle, made through Rect.copy.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Class representing a feature of a document
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Result of a feature validation
     */
    public enum Result {
        PASSED,
        FAILED,
        DEGRADED
    }

    /**
     * All three fields feed equals and hashCode and have setters, so a Feature held in a hash set
     * or map must not be changed while it is there.
     */
    private boolean required;
    private Rect coordinates;
    private Result result;

    public Feature(final boolean required, final Rect coordinates, final Result result) {
        this.required = required;
        this.coordinates = coordinates;
        this.result = result;
    }

    public Feature copy() {
        // The rectangle is copied with its own copy() so the two features hold different Rect
        // references, and a null rectangle stays null. The Result enum constant is shared, since
        // enum values are singletons.
        return new Feature(required, coordinates == null ? null : coordinates.copy(), result);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Feature feature = (Feature) o;

        if (required != feature.required)
            return false;
        // Null-safe field check: two null rectangles count as equal, but a null against a non-null
        // does not.
        if (coordinates != null ? !coordinates.equals(feature.coordinates) : feature.coordinates != null)
            return false;
        return result == feature.result;

    }

    /**
     * @return Location of feature
     */
    public Rect getCoordinates() {
        return this.coordinates;
    }

    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for required, then folds in coordinates and result with multiplier
        // 31; a null field adds 0, which keeps this in step with equals. Example: required true
        // with both fields null gives 31*(31*1+0)+0 = 961.
        int result1 = (required ? 1 : 0);
        result1 = 31 * result1 + (coordinates != null ? coordinates.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }

    /**
     * @return Whether the feature is required
     */
    public boolean isRequired() {
        return this.required;
    }

    /**
     * @param coordinates Area in which the feature is expected to exist
     */
    public void setCoordinates(final Rect coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * @param required Whether the feature is required
     */
    public void setRequired(final boolean required) {
        this.required = required;
    }

    /**
     * @param result Set result of feature
     */
    public void setResult(final Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Feature[")
                .append("required=").append(required)
                .append(", coordinates=").append(coordinates)
                .append(", result=").append(result)
                .append(']').toString();
    }
}
