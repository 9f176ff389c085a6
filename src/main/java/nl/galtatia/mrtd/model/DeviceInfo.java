/*
 * Records descriptive strings about a device, plus two capability values (extended-length APDU
 * support and maximum transceive length), on top of the timestamp state inherited from
 * Timestamped. Every field is nullable and is set through a plain setter. equals and hashCode
 * first defer to the superclass and then cover the same seven fields, so two records match only
 * when the inherited state and each field agree, with null equal only to null. toString prints the
 * seven fields but not the inherited state.
 */
package nl.galtatia.mrtd.model;

/**
 * Device information record
 */
public class DeviceInfo extends Timestamped<DeviceInfo> {
    
    private static final long serialVersionUID = 1L;
    private String OSVersion;
    private String brand;
    /**
     * The boxed types make null a value of its own; equals and hashCode handle it like any other
     * value, so a null does not match false or zero.
     */
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    private Integer maxTransceiveLength;
    private String model;
    private String platform;
    
    /**
     * Passes its own class to the superclass constructor; what the superclass does with it is
     * defined there.
     */
    public DeviceInfo() {
        super(DeviceInfo.class);
    }
    
    /**
     * Chains to the no-argument constructor first, so the superclass is set up before the
     * timestamp is stored.
     */
    public DeviceInfo(final long timestamp) {
        this();
        setTimestamp(timestamp);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The superclass comparison runs before the class check, so inherited state decides first.
        // getClass is compared exactly rather than with instanceof, so an instance of a subclass
        // never equals a plain DeviceInfo.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // Each field follows the same pattern: two nulls match, one null does not, and otherwise
        // the String, Boolean or Integer equals decides.
        if (OSVersion == null) {
            if (other.OSVersion != null) {
                return false;
            }
        } else if (!OSVersion.equals(other.OSVersion)) {
            return false;
        }
        if (brand == null) {
            if (other.brand != null) {
                return false;
            }
        } else if (!brand.equals(other.brand)) {
            return false;
        }
        if (extendedLengthApduSupported == null) {
            if (other.extendedLengthApduSupported != null) {
                return false;
            }
        } else if (!extendedLengthApduSupported.equals(other.extendedLengthApduSupported)) {
            return false;
        }
        if (manufacturer == null) {
            if (other.manufacturer != null) {
                return false;
            }
        } else if (!manufacturer.equals(other.manufacturer)) {
            return false;
        }
        if (maxTransceiveLength == null) {
            if (other.maxTransceiveLength != null) {
                return false;
            }
        } else if (!maxTransceiveLength.equals(other.maxTransceiveLength)) {
            return false;
        }
        if (model == null) {
            if (other.model != null) {
                return false;
            }
        } else if (!model.equals(other.model)) {
            return false;
        }
        if (platform == null) {
            if (other.platform != null) {
                return false;
            }
        } else if (!platform.equals(other.platform)) {
            return false;
        }
        return true;
    }

    public String getBrand() {
        return brand;
    }
    
    public Boolean getExtendedLengthApduSupported() {
        return extendedLengthApduSupported;
    }
    
    public String getManufacturer() {
        return manufacturer;
    }
    
    public Integer getMaxTransceiveLength() {
        return maxTransceiveLength;
    }
    
    public String getModel() {
        return model;
    }
    
    public String getOSVersion() {
        return OSVersion;
    }
    
    public String getPlatform() {
        return platform;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the superclass hash and folds in each field as 31 * result + fieldHash,
        // using 0 for null. It covers exactly the fields that equals compares, so equal records
        // get equal hashes.
        int result = super.hashCode();
        result = prime * result + ((OSVersion == null) ? 0 : OSVersion.hashCode());
        result = prime * result + ((brand == null) ? 0 : brand.hashCode());
        result = prime * result + ((extendedLengthApduSupported == null) ? 0 : extendedLengthApduSupported.hashCode());
        result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
        result = prime * result + ((maxTransceiveLength == null) ? 0 : maxTransceiveLength.hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + ((platform == null) ? 0 : platform.hashCode());
        return result;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setExtendedLengthApduSupported(Boolean extendedLengthApduSupported) {
        this.extendedLengthApduSupported = extendedLengthApduSupported;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMaxTransceiveLength(Integer maxTransceiveLength) {
        this.maxTransceiveLength = maxTransceiveLength;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Assigns the field without this because the parameter name differs from OSVersion in case.
     */
    public void setOSVersion(String oSVersion) {
        OSVersion = oSVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    @Override
    public String toString() {
        // Fields are printed in a different order from their declarations, with brand first and
        // OSVersion near the end.
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceInfo [brand=");
        builder.append(brand);
        builder.append(", extendedLengthApduSupported=");
        builder.append(extendedLengthApduSupported);
        builder.append(", manufacturer=");
        builder.append(manufacturer);
        builder.append(", maxTransceiveLength=");
        builder.append(maxTransceiveLength);
        builder.append(", model=");
        builder.append(model);
        builder.append(", OSVersion=");
        builder.append(OSVersion);
        builder.append(", platform=");
        builder.append(platform);
        builder.append("]");
        return builder.toString();
    }
}
