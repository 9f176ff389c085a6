package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to configure MRZ scanning.
 */
@Keep
public class MRZConfiguration implements Serializable {
    /**
     * Setters return this for chaining. The List setters keep the caller's list itself, so later
     * changes to that list are seen here.
     */
    private MRZResultMode mrzResultMode = MRZResultMode.ALL;
    private MRZCorrectnessMode mrzCorrectnessMode = MRZCorrectnessMode.ALL;
    private boolean showMRZFieldImagesEnabled = false;
    private boolean showMRZTextEnabled = false;
    private boolean showMRZImageEnabled = false;
    private boolean showVIZImageEnabled = false;
    private boolean showOCRScanTimeEnabled = false;
    private boolean touchToFocusEnabled = true;
    private boolean manualInputEnabled = false;
    private long ocrTimeout = 0;
    private boolean checkMRZFieldScoresEnabled = true;
    private boolean checkMRZCheckDigitsEnabled = true;
    private boolean checkMRZAssumptionsEnabled = true;
    private Diligence diligence = Diligence.MEDIUM;
    private boolean commitSessionEnabled = false;

    private List<DocumentType> documentTypeButtons;
    private List<DocumentType> allowedDocumentTypes;

    /**
     * Defaults: PASSPORT and ID_CARD buttons, and an empty allowed list.
     */
    public MRZConfiguration() {
        documentTypeButtons = new ArrayList<DocumentType>();
        documentTypeButtons.add(DocumentType.PASSPORT);
        documentTypeButtons.add(DocumentType.ID_CARD);
        allowedDocumentTypes = new ArrayList<DocumentType>();
    }

    public List<DocumentType> getAllowedDocumentTypes() {
        // Never returns null. A cleared (null) field yields a new empty list on each call, and
        // changes to that list do not reach this configuration. A cleared list and an empty one
        // read the same.
        return allowedDocumentTypes != null ? allowedDocumentTypes : new ArrayList<DocumentType>();
    }

    /**
     * Returns the used diligence option.<br>
     *
     * @return the used diligence option
     */
    public Diligence getDiligence() { return diligence; }

    public MRZCorrectnessMode getMRZCorrectnessMode() {
        return mrzCorrectnessMode;
    }

    public MRZResultMode getMRZResultMode() {
        return mrzResultMode;
    }

    public long getOCRTimeout() {
        return ocrTimeout;
    }

    public List<DocumentType> getShownDocumentTypeButtons() {
        // Same null handling as getAllowedDocumentTypes: a cleared button list reads as an empty
        // list.
        return documentTypeButtons != null ? documentTypeButtons : new ArrayList<DocumentType>();
    }

    /**
     * Returns a boolean indicating if the MRZ assumptions should be checked.<br>
     *
     * @return a boolean indicating if the MRZ assumptions should be checked
     */
    public boolean isCheckMRZAssumptionsEnabled() { return checkMRZAssumptionsEnabled; }

    public boolean isCheckMRZCheckDigitsEnabled() {
        return checkMRZCheckDigitsEnabled;
    }

    public boolean isCheckMRZFieldScoresEnabled() {
        return checkMRZFieldScoresEnabled;
    }

    /**
     * Returns the used session commit option.<br>
     *
     * @return the used session commit option
     */
    public boolean isCommitSessionEnabled() { return commitSessionEnabled; }

    public boolean isManualInputEnabled() {
        return manualInputEnabled;
    }

    public boolean isShowMRZFieldImagesEnabled() {
        return showMRZFieldImagesEnabled;
    }

    public boolean isShowMRZImageEnabled() {
        return showMRZImageEnabled;
    }

    public boolean isShowMRZTextEnabled() {
        return showMRZTextEnabled;
    }

    public boolean isShowOCRScanTimeEnabled() {
        return showOCRScanTimeEnabled;
    }

    public boolean isShowVIZImageEnabled() {
        return showVIZImageEnabled;
    }

    public boolean isTouchToFocusEnabled() {
        return touchToFocusEnabled;
    }

    /**
     * A list to restrict the document types scanned with the MRZ module.
     *
     * @param documentTypes list of document types that are allowed to be scanned with the MRZ module
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setAllowedDocumentTypes(final DocumentType... documentTypes) {
        // Arrays.asList gives a fixed-size list backed by the varargs array. No arguments store an
        // empty list; a single null element clears the list through the List overload.
        return setAllowedDocumentTypes(documentTypes != null ? Arrays.asList(documentTypes) : null);
    }

    /**
     * Enable or disable the check of MRZ assumptions.
     *
     * @param checkMRZAssumptionsEnabled true for enabling these checks. Otherwise disabling
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setCheckMRZAssumptionsEnabled(boolean checkMRZAssumptionsEnabled) {
        this.checkMRZAssumptionsEnabled = checkMRZAssumptionsEnabled;
        return this;
    }

    public MRZConfiguration setCheckMRZCheckDigitsEnabled(boolean checkMRZCheckDigitsEnabled) {
        this.checkMRZCheckDigitsEnabled = checkMRZCheckDigitsEnabled;
        return this;
    }

    public MRZConfiguration setCheckMRZFieldScoresEnabled(boolean checkMRZFieldScoresEnabled) {
        this.checkMRZFieldScoresEnabled = checkMRZFieldScoresEnabled;
        return this;
    }

    /**
     * Enable or disable committing the session.
     *
     * @param commitSessionEnabled true to commit the session; disabled by default.
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setCommitSessionEnabled(boolean commitSessionEnabled) {
        this.commitSessionEnabled = commitSessionEnabled;
        return this;
    }

    /**
     * Set the level of diligence on how to return the results.
     *
     * @param diligence the level of diligence to set in MRZ Processing
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setDiligence(Diligence diligence) {
        // Not null-checked; getDiligence returns whatever was set.
        this.diligence = diligence;
        return this;
    }

    public MRZConfiguration setMRZCorrectnessMode(MRZCorrectnessMode mrzCorrectnessMode) {
        this.mrzCorrectnessMode = mrzCorrectnessMode;
        return this;
    }

    public MRZConfiguration setMRZResultMode(MRZResultMode mrzResultMode) {
        this.mrzResultMode = mrzResultMode;
        return this;
    }

    /**
     * Enable or disable the manual input fallback within the MRZ scanner.
     *
     * @param manualInputEnabled true for enabling manual input;
     *                           otherwise false
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setManualInputEnabled(boolean manualInputEnabled) {
        this.manualInputEnabled = manualInputEnabled;
        return this;
    }

    public MRZConfiguration setOCRTimeout(long ocrTimeout) {
        this.ocrTimeout = ocrTimeout;
        return this;
    }

    /**
     * Enable or disable the showing of the MRZ field images after MRZ results.
     *
     * @param showMRZFieldImagesEnabled true to show the field images of the MRZ results;
     *                                  otherwise false
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setShowMRZFieldImagesEnabled(boolean showMRZFieldImagesEnabled) {
        this.showMRZFieldImagesEnabled = showMRZFieldImagesEnabled;
        return this;
    }

    public MRZConfiguration setShowMRZImageEnabled(boolean showMRZImageEnabled) {
        this.showMRZImageEnabled = showMRZImageEnabled;
        return this;
    }

    public MRZConfiguration setShowMRZTextEnabled(boolean showMRZTextEnabled) {
        this.showMRZTextEnabled = showMRZTextEnabled;
        return this;
    }

    public MRZConfiguration setShowOCRScanTimeEnabled(boolean showOCRScanTimeEnabled) {
        this.showOCRScanTimeEnabled = showOCRScanTimeEnabled;
        return this;
    }

    public MRZConfiguration setShowVIZImageEnabled(boolean showVIZImageEnabled) {
        this.showVIZImageEnabled = showVIZImageEnabled;
        return this;
    }

    /**
     * A list to limit the buttons shown on top of the document scanner.<br>
     * If not set it defaults to PASSPORT and ID_CARD.
     *
     * @param documentTypes list of document type buttons needs to be shown on top of the document scanner
     */
    public MRZConfiguration setShownDocumentTypeButtons(final DocumentType... documentTypes) {
        // Same handling as the allowed-types varargs: no arguments store an empty list, and a null
        // element clears it. Either way the PASSPORT and ID_CARD defaults are replaced.
        return setShownDocumentTypeButtons(documentTypes != null ? Arrays.asList(documentTypes) : null);
    }

    /**
     * Enable or disable the touch to focus the camera image by touching the camera preview.
     *
     * @param touchToFocusEnabled true for enabling touch focus;
     *                            otherwise false
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setTouchToFocusEnabled(boolean touchToFocusEnabled) {
        this.touchToFocusEnabled = touchToFocusEnabled;
        return this;
    }

    /**
     * Sets a list of {@link DocumentType}s to restrict the document types scanned with the MRZ module.
     * A null list or a list containing null clears the restriction list.
     *
     * @param allowedDocumentTypes list of document types that are allowed to be scanned with the MRZ module
     * @return this MRZConfiguration object to allow for chaining of calls to set methods
     */
    public MRZConfiguration setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes) {
        // One null entry discards the whole list rather than being filtered out. The getter then
        // returns an empty list.
        if (allowedDocumentTypes == null || allowedDocumentTypes.contains(null)) {
            this.allowedDocumentTypes = null;
        } else {
            // Stored by reference, not copied. A list from the varargs overload cannot be resized.
            this.allowedDocumentTypes = allowedDocumentTypes;
        }
        return this;
    }

    /**
     * Sets a list of {@link DocumentType}s to display on top of the document scanner.
     * A null list or a list containing null clears the list of shown buttons.
     *
     * @param documentTypeButtons document type buttons that need to be shown on top of the document scanner.
     */
    public MRZConfiguration setShownDocumentTypeButtons(List<DocumentType> documentTypeButtons) {
        // A null or null-containing list leaves no buttons at all; it does not restore the
        // PASSPORT and ID_CARD defaults.
        if (documentTypeButtons == null || documentTypeButtons.contains(null)) {
            this.documentTypeButtons = null;
        } else {
            // Stored by reference, like the allowed-types list.
            this.documentTypeButtons = documentTypeButtons;
        }
        return this;
    }
}
