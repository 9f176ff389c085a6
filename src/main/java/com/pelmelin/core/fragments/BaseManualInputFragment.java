/*
 * The six input fields are bound in initViews, where one shared TextWatcher re-runs
 * isInputComplete after every edit and enables or disables the primary button from its result. A
 * click on that button first calls storeMRZData, which writes the NFC access key and DocumentInfo
 * into the static ReadIDData, and only then records the event and moves to the next screen with
 * this screen's own arguments. The next screen can therefore count on ReadIDData holding values
 * built from the latest input. Which fields show, and how input is checked and turned into a key,
 * depends on internalDocumentType from the base class.
 */
package com.pelmelin.core.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.results.CANNFCAccessKey;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.DocumentTypeUtils;
import com.pelmelin.core.utils.FormatUtils;

import eu.quamera.passportreader.R;

import java.util.Locale;

/**
 * Screen where the user types what the chip needs instead of scanning the MRZ: the MRZ line of a
 * driving licence, or the document number, dates and issuing country of a passport or ID card (or
 * the CAN of an ID card). storeMRZData turns the input into the NFC access key and DocumentInfo.
 */
@Keep
public abstract class BaseManualInputFragment extends BaseFragment {
    /**
     * Null until initViews binds it; isInputComplete treats a null etMrz as "views not bound yet".
     */
    public EditText etMrz;
    public EditText etDocumentNumber;
    public EditText etDateOfBirth;
    public EditText etDateOfExpiry;
    public EditText etIssuingCountry;
    public EditText etCan;

    @Override
    public Bundle getNextFragmentArguments() {
        // Hands this screen's arguments on unchanged.
        return getFragmentArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_manual_input, container, false);
        initViews(view, R.string.readid_next);
        return view;
    }

    @Override
    public void initViews(View view, int btnTextId) {
        super.initViews(view, btnTextId);

        etMrz = view.findViewById(R.id.etMrz);
        etDocumentNumber = view.findViewById(R.id.etDocumentNumber);
        etDateOfBirth = view.findViewById(R.id.etDateOfBirth);
        etDateOfExpiry = view.findViewById(R.id.etDateOfExpiry);
        etIssuingCountry = view.findViewById(R.id.etIssuingCountry);
        etCan = view.findViewById(R.id.etCan);

        // A driving licence shows only the MRZ row and every other type shows the ICAO rows, with
        // the CAN field added for ID cards. Hidden fields keep their text and their watcher.
        boolean isDriversLicense = isDriversLicense();
        view.findViewById(R.id.llMrz).setVisibility(isDriversLicense ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.llIcao).setVisibility(isDriversLicense ? View.GONE : View.VISIBLE);
        etCan.setVisibility(internalDocumentType == InternalDocumentType.ID_CARD ? View.VISIBLE : View.GONE);

        if (configuration != null) {
            // The hint is the enum constant's name, for example "YYMMDD", so the user sees the
            // digit order that storeMRZData will expect.
            String dateHint = configuration.getDateFormat().name();
            etDateOfBirth.setHint(dateHint);
            etDateOfExpiry.setHint(dateHint);
        }

        View btnPrimary = view.findViewById(R.id.btnPrimary);
        // setOnClickListener replaces any listener set earlier on the button, so this handler is
        // the only one that runs.
        if (btnPrimary != null && btnTextId != 0) {
            btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must come before nextTo, so the next screen finds the new key and
                    // DocumentInfo in ReadIDData.
                    storeMRZData();
                    trackFragmentButtonSucceededEvent();
                    nextTo(getNextFragmentClass(), getNextFragmentArguments(), false);
                }
            });
        }

        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnabled(isInputComplete());
            }
        };
        // All six fields share one watcher, so an edit in any field, shown or hidden, re-checks
        // the whole form.
        for (EditText editText : new EditText[]{etMrz, etDocumentNumber, etDateOfBirth, etDateOfExpiry, etIssuingCountry, etCan}) {
            editText.addTextChangedListener(inputWatcher);
        }
        // Sets the button state once before any edit, so text already in the fields is taken into
        // account.
        setButtonEnabled(isInputComplete());
    }

    private boolean isDriversLicense() {
        return internalDocumentType == InternalDocumentType.DRIVERS_LICENSE;
    }

    private static String text(EditText editText) {
        // Trims and upper-cases every value, so " nld " becomes "NLD". Locale.ROOT keeps the
        // device language from changing the case mapping, as it would for the Turkish dotted i.
        return editText.getText().toString().trim().toUpperCase(Locale.ROOT);
    }

    /**
     * The MRZ line of a driving licence holds its code, country and version in the first six
     * characters; dates are six digits in the configured order; a CAN is six digits.
     */
    public boolean isInputComplete() {
        if (etMrz == null) {
            return false;
        }

        if (isDriversLicense()) {
            // A licence is checked only by length, and six characters are enough for the
            // substrings that storeMRZData takes.
            return text(etMrz).length() >= 6;
        }

        // A six-character CAN completes the form on its own, whatever the other fields hold. This
        // test does not look at the document type.
        if (text(etCan).length() == 6) {
            return true;
        }

        // For example, "X1234567", "900101", "300101" and "NLD" pass. "90-01-01" fails, because
        // each date must be exactly six digits.
        return !text(etDocumentNumber).isEmpty()
                && text(etDateOfBirth).matches("\\d{6}")
                && text(etDateOfExpiry).matches("\\d{6}")
                && text(etIssuingCountry).length() == 3;
    }

    /**
     * Stores the NFC access key and the DocumentInfo made from the input in ReadIDData.
     */
    public void storeMRZData() {
        NFCAccessKey nfcAccessKey;
        DocumentInfo documentInfo;

        if (isDriversLicense()) {
            String mrz = text(etMrz);
            nfcAccessKey = new EDLNFCAccessKey(mrz);
            // Splits the line as the isInputComplete comment describes: "D1NLD1…" gives code "D1",
            // country "NLD" and version "1". This relies on the six-character minimum.
            documentInfo = new DocumentInfo(mrz.substring(0, 2), mrz.substring(2, 5), mrz.substring(5, 6));
        } else {
            // With no type set, the input is handled as a passport, as the animation screens do.
            InternalDocumentType type = internalDocumentType != null ? internalDocumentType : InternalDocumentType.PASSPORT;
            DocumentType documentType = DocumentTypeUtils.parse(type);
            String documentCode = type == InternalDocumentType.ID_CARD ? "I" : "P";
            DateFormat dateFormat = configuration != null ? configuration.getDateFormat() : DateFormat.YYMMDD;
            String dateOfBirth = null;
            String dateOfExpiry = null;

            // Dates are converted to YYMMDD only when both are six digits. Otherwise both stay
            // null and go into the key and DocumentInfo as null, as on a CAN-only entry.
            if (text(etDateOfBirth).matches("\\d{6}") && text(etDateOfExpiry).matches("\\d{6}")) {
                dateOfBirth = FormatUtils.formatDateToYYMMDD(dateFormat, text(etDateOfBirth));
                dateOfExpiry = FormatUtils.formatDateToYYMMDD(dateFormat, text(etDateOfExpiry));
            }

            // Uses the same CAN rule as isInputComplete, so a CAN takes precedence over the
            // document number and dates.
            if (text(etCan).length() == 6) {
                nfcAccessKey = new CANNFCAccessKey(text(etCan), documentType);
            } else {
                nfcAccessKey = new ICAONFCAccessKey(text(etDocumentNumber), dateOfBirth, dateOfExpiry, documentType);
            }
            documentInfo = new DocumentInfo(documentCode, text(etIssuingCountry), dateOfBirth, dateOfExpiry);
        }

        // Each call overwrites the values stored by the previous one.
        ReadIDData.setNFCAccessKey(nfcAccessKey);
        ReadIDData.setDocumentInfo(documentInfo);
    }
}
