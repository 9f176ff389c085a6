package app.document.verification;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * What a text of the document is made of (its character classes, length, Unicode blocks and
 * scripts), logged in place of the text itself. The code points the profile was made from are
 * kept transiently, for the counts below, and never written out.
 */
@Data
public class PasswordProfile implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Pool sizes of the character classes counted by {@link #categories()}: upper case, lower case,
   * digits and symbols.
   */
  private static final int[] POOL_SIZES = {26, 26, 10, 33};

  private boolean nonEmpty;

  private Boolean lettersAndNumbersOnly;

  private Boolean upperCase;

  private Boolean validChars;

  private Boolean validLetters;

  private Boolean definedCodePoints;

  private Boolean fillerCodePoints;

  private Boolean whiteSpaceCodePoints;

  private Integer length;

  private String unicodeBlocks;

  private String unicodeScripts;

  private Boolean asciiEncodable;

  private Boolean combiningDiacriticalMarks;

  private transient int[] codePoints;

  public Boolean hasUpperCase() {
    return codePoints == null ? null : count(0) > 0;
  }

  public Boolean hasLowerCase() {
    return codePoints == null ? null : count(1) > 0;
  }

  public Boolean hasDigits() {
    return codePoints == null ? null : count(2) > 0;
  }

  public Boolean hasSymbols() {
    return codePoints == null ? null : count(3) > 0;
  }

  public Integer length() {
    return length;
  }

  public Integer symbolCount() {
    return codePoints == null ? null : count(3);
  }

  public Integer uniqueCharCount() {
    if (codePoints == null) {
      return null;
    }
    Set<Integer> unique = new HashSet<>();
    for (int cp : codePoints) {
      unique.add(cp);
    }
    return unique.size();
  }

  /**
   * Number of the character classes (upper case, lower case, digits, symbols) present.
   */
  public Integer categories() {
    if (codePoints == null) {
      return null;
    }
    int categories = 0;
    for (int c = 0; c < POOL_SIZES.length; c++) {
      categories += count(c) > 0 ? 1 : 0;
    }
    return categories;
  }

  /**
   * Bits of entropy: the length times log2 of the pool of the classes present.
   */
  public Double entropy() {
    if (codePoints == null) {
      return null;
    }
    int pool = 0;
    for (int c = 0; c < POOL_SIZES.length; c++) {
      pool += count(c) > 0 ? POOL_SIZES[c] : 0;
    }
    return pool == 0 ? 0.0 : codePoints.length * Math.log(pool) / Math.log(2);
  }

  /**
   * The entropy on a scale of 0 to 4, one step per 20 bits.
   */
  public Integer score() {
    Double entropy = entropy();
    return entropy == null ? null : (int) Math.min(4, entropy / 20);
  }

  public String strength() {
    Integer score = score();
    if (score == null) {
      return null;
    }
    return score < 2 ? "WEAK" : score < 4 ? "MEDIUM" : "STRONG";
  }

  public String unicodeBlocks() {
    return unicodeBlocks;
  }

  public String unicodeScripts() {
    return unicodeScripts;
  }

  private int count(int category) {
    int n = 0;
    for (int cp : codePoints) {
      if (category(cp) == category) {
        n++;
      }
    }
    return n;
  }

  /**
   * 0 upper case, 1 lower case, 2 digit, 3 symbol; -1 for white space and other letters (without
   * case).
   */
  private static int category(int cp) {
    if (Character.isUpperCase(cp)) {
      return 0;
    } else if (Character.isLowerCase(cp)) {
      return 1;
    } else if (Character.isDigit(cp)) {
      return 2;
    } else if (Character.isWhitespace(cp) || Character.isLetter(cp)) {
      return -1;
    }
    return 3;
  }
}
