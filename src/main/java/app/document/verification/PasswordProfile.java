package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * What a text of the document is made of (its character classes, length, Unicode blocks and
 * scripts), logged in place of the text itself.
 */
@Data
public class PasswordProfile implements Serializable {

  private static final long serialVersionUID = 1L;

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
}
