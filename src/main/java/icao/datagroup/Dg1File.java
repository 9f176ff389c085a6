package icao.datagroup;

import java.io.Serializable;

import lombok.Data;

/**
 * EF.DG1 (the MRZ) for the log: which fields are present, the name's length, scripts and
 * blocks, and per scan side which characters of the scanned MRZ match the chip's.
 */
@Data
public class Dg1File implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer mrzLength;

    private String matchBits;

    private String frontMatchBits;

    private String backMatchBits;

    private String customMatchBits;

    private String documentCode;

    private String issuingState;

    private Boolean female;

    private Boolean unknownGender;

    private Boolean unspecifiedGender;

    private Boolean checkDigitValid;

    private String checkDigit;

    private Boolean documentNumberPresent;

    private Boolean personalNumberPresent;

    private Boolean optionalDataPresent;

    private Boolean surnameFound;

    private Integer surnameLength;

    private String surnameScripts;

    private String surnameBlocks;

    private Boolean givenNamesFound;

    private Integer givenNamesLength;

    private String givenNamesScripts;

    private String givenNamesBlocks;

    private Boolean yearOfBirthPresent;

    public String yearOfBirth;
}
