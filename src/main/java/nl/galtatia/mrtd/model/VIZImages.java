/*
 * Groups up to three VIZImage objects (front, back and custom) with a session identifier, and any
 * of them may be null. The constructors chain so that each fills one more slot, and the setters
 * can fill or replace slots later. copy builds a second holder from each image's own copy().
 * equals and hashCode use all four fields, so two holders match only when every field matches.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class VIZImages implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No constructor or setter here assigns sessionId, yet copy carries it over and equals,
     * hashCode and toString include it.
     */
    private String sessionId;
    private VIZImage frontVizImage;
    private VIZImage backVizImage;
    private VIZImage customVizImage;

    public VIZImages() {
        ;
    }

    public VIZImages(VIZImage frontVizImage) {
        this();
        this.frontVizImage = frontVizImage;
    }

    public VIZImages(VIZImage frontVizImage, VIZImage backVizImage) {
        this(frontVizImage);
        this.backVizImage = backVizImage;
    }

    public VIZImages(VIZImage frontVizImage, VIZImage backVizImage, VIZImage customVizImage) {
        this(frontVizImage, backVizImage);
        this.customVizImage = customVizImage;
    }

    public VIZImages copy() {
        VIZImages copy = new VIZImages();
        copy.sessionId = sessionId;
        // A null slot stays null; otherwise the copy holds the object returned by that image's
        // copy() rather than the same reference.
        copy.frontVizImage = frontVizImage == null ? null : frontVizImage.copy();
        copy.backVizImage = backVizImage == null ? null : backVizImage.copy();
        copy.customVizImage = customVizImage == null ? null : customVizImage.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZImages vizImages = (VIZImages) o;
        // Each field is compared null-safely: two nulls match, a null never matches a non-null,
        // and otherwise the field's own equals decides.
        if (sessionId != null ? !sessionId.equals(vizImages.sessionId) : vizImages.sessionId != null) return false;
        if (frontVizImage != null ? !frontVizImage.equals(vizImages.frontVizImage) : vizImages.frontVizImage != null)
            return false;
        if (backVizImage != null ? !backVizImage.equals(vizImages.backVizImage) : vizImages.backVizImage != null)
            return false;
        return customVizImage != null ? customVizImage.equals(vizImages.customVizImage) : vizImages.customVizImage == null;
    }

    public VIZImage getBackVizImage() {
        return backVizImage;
    }

    public VIZImage getCustomVizImage() {
        return customVizImage;
    }

    public VIZImage getFrontVizImage() {
        return frontVizImage;
    }

    @Override
    public int hashCode() {
        // Uses the fields that equals compares, in the same order, with null counting as 0; with
        // only a front image of hash h the result is h*31*31 = 961h.
        int result = sessionId != null ? sessionId.hashCode() : 0;
        result = 31 * result + (frontVizImage != null ? frontVizImage.hashCode() : 0);
        result = 31 * result + (backVizImage != null ? backVizImage.hashCode() : 0);
        result = 31 * result + (customVizImage != null ? customVizImage.hashCode() : 0);
        return result;
    }

    public void setBackVizImage(VIZImage backVizImage) {
        this.backVizImage = backVizImage;
    }

    public void setCustomVizImage(VIZImage customVizImage) {
        this.customVizImage = customVizImage;
    }

    /**
     * The setters change fields that hashCode reads, so do not change a holder while it is a key
     * in a hash-based collection.
     */
    public void setFrontVizImage(VIZImage frontVizImage) {
        this.frontVizImage = frontVizImage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VIZImages{");
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", frontVizImage=").append(frontVizImage);
        sb.append(", backVizImage=").append(backVizImage);
        sb.append(", customVizImage=").append(customVizImage);
        sb.append('}');
        return sb.toString();
    }
}
