/*
 * Holds the front and back images of a document, and each stays null until it is set. equals and
 * hashCode compare the two images through Image's own equals, and two nulls count as equal.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Images of the front and back of the document.
 */
public class VIZSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private Image frontImage;
    private Image backImage;

    /**
     * The copy gets the same two Image references. Its setters replace only its own references,
     * but an Image changed in place shows in both sessions.
     */
    public VIZSession copy() {
        VIZSession copy = new VIZSession();
        copy.frontImage = frontImage;
        copy.backImage = backImage;
        return copy;
    }

    public Image getBackImage() {
        return backImage;
    }

    public Image getFrontImage() {
        return frontImage;
    }

    public void setBackImage(Image backImage) {
        this.backImage = backImage;
    }

    public void setFrontImage(Image frontImage) {
        this.frontImage = frontImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZSession that = (VIZSession) o;
        return Objects.equals(frontImage, that.frontImage) && Objects.equals(backImage, that.backImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(frontImage, backImage);
    }
}
