/*
 * Serves as a plain Lombok data holder: @Data generates a getter and setter for every field, plus
 * equals, hashCode and a toString that follows declaration order. Nearly all fields fall into
 * groups named by a prefix (primary through ninth, plus optional), and every group shares one core
 * set of eleven field suffixes. The fields after the ninth group hold presence flags, a year,
 * extra tag numbers and comparison results. Every field is a wrapper type or a reference, so
 * anything not set stays null.
 */
package icao.datagroup;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * EF.DG11 (additional personal details) for the log: a profile of each text field (character
 * classes, length, entropy), never the text itself, and how the texts compare with the MRZ.
 */
@Data
public class DataGroupSerializable implements Serializable {

    /**
     * Java serialization compares this value on read, and refuses a stream written with a
     * different value by throwing InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lombok names a boxed Boolean's getter getPrimaryUpperCase(), not isPrimaryUpperCase(). The
     * same holds for every Boolean field here.
     */
    private Boolean primaryUpperCase;

    private Boolean primaryLowerCase;

    private Boolean primaryDigits;

    private Boolean primarySymbols;

    private Integer primaryLength;

    private Integer primarySymbolCount;

    private Integer primaryUniqueChars;

    private Double primaryEntropy;

    private Integer primaryScore;

    private String primaryStrength;

    /**
     * This ends the core set of eleven suffixes that each group repeats: UpperCase, LowerCase,
     * Digits, Symbols, Length, SymbolCount, UniqueChars, Entropy, Score, Strength and Categories.
     */
    private Integer primaryCategories;

    private Boolean secondaryUpperCase;

    private Boolean secondaryLowerCase;

    private Boolean secondaryDigits;

    private Boolean secondarySymbols;

    private Integer secondaryLength;

    private Integer secondarySymbolCount;

    private Integer secondaryUniqueChars;

    private Double secondaryEntropy;

    private Integer secondaryScore;

    private String secondaryStrength;

    private Integer secondaryCategories;

    /**
     * Only the secondary and ninth groups carry Unicode block and script names, and both hold them
     * as single strings.
     */
    private String secondaryUnicodeBlocks;

    private String secondaryUnicodeScripts;

    private Boolean optionalUpperCase;

    private Boolean optionalLowerCase;

    private Boolean optionalDigits;

    private Boolean optionalSymbols;

    private Integer optionalLength;

    private Integer optionalSymbolCount;

    private Integer optionalUniqueChars;

    private Double optionalEntropy;

    private Integer optionalScore;

    /**
     * A Count field appears only in the optional, fifth and ninth groups.
     */
    private Integer optionalCount;

    private String optionalStrength;

    private Integer optionalCategories;

    private Boolean tertiaryUpperCase;

    private Boolean tertiaryLowerCase;

    private Boolean tertiaryDigits;

    private Boolean tertiarySymbols;

    private Integer tertiaryLength;

    private Integer tertiarySymbolCount;

    private Integer tertiaryUniqueChars;

    private Double tertiaryEntropy;

    private Integer tertiaryScore;

    private String tertiaryStrength;

    private Integer tertiaryCategories;

    private Boolean fourthUpperCase;

    private Boolean fourthLowerCase;

    private Boolean fourthDigits;

    private Boolean fourthSymbols;

    private Integer fourthLength;

    private Integer fourthSymbolCount;

    private Integer fourthUniqueChars;

    private Double fourthEntropy;

    private Integer fourthScore;

    private String fourthStrength;

    private Integer fourthCategories;

    private Boolean fifthUpperCase;

    private Boolean fifthLowerCase;

    private Boolean fifthDigits;

    private Boolean fifthSymbols;

    private Integer fifthLength;

    private Integer fifthSymbolCount;

    private Integer fifthUniqueChars;

    private Double fifthEntropy;

    private Integer fifthScore;

    private Integer fifthCount;

    private String fifthStrength;

    private Integer fifthCategories;

    private Boolean sixthUpperCase;

    private Boolean sixthLowerCase;

    private Boolean sixthDigits;

    private Boolean sixthSymbols;

    private Integer sixthLength;

    private Integer sixthSymbolCount;

    private Integer sixthUniqueChars;

    private Double sixthEntropy;

    private Integer sixthScore;

    private String sixthStrength;

    private Integer sixthCategories;

    /**
     * Sits between the sixth and seventh groups. Since toString follows declaration order, it also
     * prints there.
     */
    private Boolean securityObjectsPresent;

    private Boolean seventhUpperCase;

    private Boolean seventhLowerCase;

    private Boolean seventhDigits;

    private Boolean seventhSymbols;

    private Integer seventhLength;

    private Integer seventhSymbolCount;

    private Integer seventhUniqueChars;

    private Double seventhEntropy;

    private Integer seventhScore;

    private String seventhStrength;

    private Integer seventhCategories;

    private Boolean eighthUpperCase;

    private Boolean eighthLowerCase;

    private Boolean eighthDigits;

    private Boolean eighthSymbols;

    private Integer eighthLength;

    private Integer eighthSymbolCount;

    private Integer eighthUniqueChars;

    private Double eighthEntropy;

    private Integer eighthScore;

    private String eighthStrength;

    private Integer eighthCategories;

    private Boolean ninthUpperCase;

    private Boolean ninthLowerCase;

    private Boolean ninthDigits;

    private Boolean ninthSymbols;

    private Integer ninthLength;

    private Integer ninthSymbolCount;

    private Integer ninthUniqueChars;

    private Double ninthEntropy;

    private Integer ninthScore;

    private Integer ninthCount;

    private String ninthStrength;

    private Integer ninthCategories;

    /**
     * Like the secondary group, the ninth adds block and script names on top of its Count, which
     * makes it the largest group with fourteen fields.
     */
    private String ninthUnicodeBlocks;

    private String ninthUnicodeScripts;

    private Boolean birthDatePresent;

    /**
     * A year held as a number, separate from the birthDatePresent flag. Either one can be set
     * without the other.
     */
    private Integer birthYear;

    private Boolean alternateNamesPresent;

    private Boolean alternateNamesListPresent;

    /**
     * The setter keeps the list passed to it. For Java serialization to succeed, that list must
     * itself be Serializable, or writeObject throws NotSerializableException.
     */
    private List<Integer> additionalTags;

    /**
     * These comparison flags stay null until they are set, like every other field here.
     */
    private Boolean lastNameStartsWith;

    private Boolean lastNameContained;

    private Boolean givenNameStartsWith;

    private Boolean givenNameContained;

    private Boolean ninthContainsLastName;

    private Boolean ninthContainsGivenName;

    private Boolean mrzMatchesTertiary;
}
