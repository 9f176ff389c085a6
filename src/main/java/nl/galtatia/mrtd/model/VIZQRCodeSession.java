/*
 * Holds the outcome of one QR code read: the QRCodeType and the decoded result text. Values come
 * from the two-argument constructor or from the setters, and neither checks them, so either field
 * may be null.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

public class VIZQRCodeSession implements Serializable {
    private static final long serialVersionUID = -1L;
    private QRCodeType qrCodeType;
    private String qrResult;

    public VIZQRCodeSession() {
    }

    /**
     * Only the holder is new; the copy refers to the same type and result objects.
     */
    public VIZQRCodeSession copy() {
        return new VIZQRCodeSession(getQRCodeType(), getQRResult());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZQRCodeSession that = (VIZQRCodeSession) o;
        // The type is compared by reference and the result text by value, and two null results
        // count as equal.
        return qrCodeType == that.qrCodeType &&
                Objects.equals(qrResult, that.qrResult);
    }

    public QRCodeType getQRCodeType() {
        return qrCodeType;
    }

    public String getQRResult() {
        return qrResult;
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, so equal sessions give equal hashes.
        return Objects.hash(qrCodeType, qrResult);
    }

    public void setQRCodeType(QRCodeType qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public void setQRResult(String qrResult) {
        this.qrResult = qrResult;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VIZQRCodeSession{");
        sb.append(", qrCodeType=").append(qrCodeType);
        sb.append(", qrResult='").append(qrResult).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public VIZQRCodeSession(QRCodeType qrCodeType, String qrResult) {
        this.qrCodeType = qrCodeType;
        this.qrResult = qrResult;
    }
}
