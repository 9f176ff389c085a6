package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class containing features of a document
 */
public class Features implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Optional document fields
     */
    private Feature document;

    /**
     * Optional face image
     */
    private Feature faceImage;
    /**
     * Optional MRZ
     */
    private Feature mrz;
    /**
     * Optional QR code/machine readable barcode in document
     */
    private Feature qrCode;

    public Features(final Feature document, final Feature faceImage, final Feature mrz, final Feature qrCode) {
        this.document = document;
        this.faceImage = faceImage;
        this.mrz = mrz;
        this.qrCode = qrCode;
    }

    /**
     * Each present feature is copied through Feature.copy(), so the new Features shares no Feature
     * or Rect instance with this one. Absent slots stay null.
     */
    public Features copy() {
        return new Features(
                document == null? null : document.copy(),
                faceImage == null? null : faceImage.copy(),
                mrz == null? null : mrz.copy(),
                qrCode == null? null : qrCode.copy()
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Features features = (Features) o;

        // Objects.equals treats two nulls as equal. Two instances missing the same optional
        // features can therefore still be equal.
        return Objects.equals(document, features.document) && Objects.equals(faceImage, features.faceImage) && Objects.equals(mrz, features.mrz) && Objects.equals(qrCode, features.qrCode);

    }

    /**
     * @return Document features
     */
    public Feature getDocument() {
        return this.document;
    }

    /**
     * @return Optional face image
     */
    public Feature getFaceImage() {
        return faceImage;
    }

    /**
     * @return Optional MRZ
     */
    public Feature getMrz() {
        return mrz;
    }

    /**
     * @return Optional QR code/machine readable barcode
     */
    public Feature getQRCode() {
        return qrCode;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. Update both methods together so that equal
        // instances hash alike.
        return Objects.hash(document, faceImage, mrz, qrCode);
    }

    /**
     * @param document Document features
     */
    public void setDocument(final Feature document) {
        this.document = document;
    }

    /**
     * @param faceImage Optional face image
     */
    public void setFaceImage(final Feature faceImage) {
        this.faceImage = faceImage;
    }

    /**
     * @param mrz Optional MRZ
     */
    public void setMrz(final Feature mrz) {
        this.mrz = mrz;
    }

    /**
     * @param QRCode Optional QR code/machine readable barcode
     */
    public void setQRCode(final Feature QRCode) {
        // The parameter is named QRCode but is stored in qrCode. toString labels this field
        // "QRCode".
        this.qrCode = QRCode;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Features [document=").append(document)
                .append(", faceImage=").append(faceImage)
                .append(", mrz=").append(mrz)
                .append(", QRCode=").append(qrCode)
                .append("]").toString();
    }
}
