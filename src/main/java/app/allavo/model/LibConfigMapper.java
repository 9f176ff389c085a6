/*
 * Converts device and library descriptions from the nl.galtatia.mrtd model into the
 * app.document.verification beans. Each map method builds a fresh target bean, copies fields
 * through matching getters and setters, and returns it wrapped in a present OptionalRef. A nested
 * MRTD, OCR or preferences configuration maps to null when the source part is null. Enum values
 * become their constant names through the shared Utils, and list-like fields are deduplicated and
 * sorted into arrays. InstanceHolder supplies a shared mapper built on the shared Utils instance.
 */
package app.allavo.model;

import app.document.verification.DeviceInfo2;
import app.document.verification.DimensionSize;
import app.document.verification.LibraryInfo;
import app.document.verification.MrtdConfiguration;
import app.document.verification.MrtdConfigurationPreferences;
import app.document.verification.OcrConfiguration;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.OCRConfiguration;

public class LibConfigMapper {
    /**
     * Used only for nameOf, which turns enum constants into their names and keeps null as null.
     */
    public final Utils utils;

    /**
     * @param anUtils instance
     */
    public LibConfigMapper(final Utils anUtils) {
        // There is no null check here; a null Utils fails later, when mapLib reaches a non-null
        // MRTD configuration or preferences object.
        utils = anUtils;
    }

    /**
     * Copies seven fields one to one. A null aSrc throws NullPointerException at the first getter,
     * and the result is always present because the new bean is never null.
     */
    public OptionalRef<DeviceInfo2> mapDeviceInfo(final DeviceInfo aSrc) {
        final DeviceInfo2 target;
        {
            final DeviceInfo2 work;
            work = new DeviceInfo2();
            work.setBrand(aSrc.getBrand());
            work.setExtendedLengthApduSupported(aSrc.getExtendedLengthApduSupported());
            work.setManufacturer(aSrc.getManufacturer());
            work.setMaxTransceiveLength(aSrc.getMaxTransceiveLength());
            work.setModel(aSrc.getModel());
            work.setOSVersion(aSrc.getOSVersion());
            work.setPlatform(aSrc.getPlatform());
            target = work;
        }
        return OptionalRef.of(target);
    }

    /**
     * Builds a LibraryInfo from four plain fields plus three optional sub-configurations, each of
     * which maps to null when it is absent in the source. A null aSrc throws NullPointerException,
     * and the return is always present.
     */
    public OptionalRef<LibraryInfo> mapLib(final Lib aSrc) {
        final LibraryInfo target;
        {
            final LibraryInfo work;
            work = new LibraryInfo();
            work.setCoreVersion(aSrc.getCoreVersion());
            work.setMobileCountryCode(aSrc.getMobileCountryCode());
            work.setNFCVersion(aSrc.getNFCVersion());
            work.setOCRVersion(aSrc.getOCRVersion());
            { // configuration
                final MRTDConfiguration mrtdConf;
                mrtdConf = aSrc.getMRTDConfiguration();
                final MrtdConfiguration tmp;
                // A missing MRTD configuration stays null in the target rather than becoming an
                // empty bean.
                if (mrtdConf == null) {
                    tmp = null;
                } else {
                    {
                        final MrtdConfiguration conf = new MrtdConfiguration();
                        {
                            conf.setAAEnabled(mrtdConf.getAAEnabled());
                            {
                                // distinct, non-null FIDs in ascending order; null if there are none
                                final int[] allowedFIDs;
                                final List<Short> fids = mrtdConf.getAllowedFIDs();
                                if (fids == null || fids.isEmpty()) {
                                    allowedFIDs = null;
                                } else {
                                    // The HashSet drops duplicates, and null entries are skipped,
                                    // so [3, null, 1, 3] leaves {1, 3}.
                                    final Set<Short> unique = new HashSet<>(fids.size());
                                    for (final Short fid : fids) {
                                        if (fid != null) {
                                            unique.add(fid);
                                        }
                                    }
                                    // A list that holds only nulls is treated like an empty one
                                    // and yields null.
                                    if (unique.isEmpty()) {
                                        allowedFIDs = null;
                                    } else {
                                        final int[] values = new int[unique.size()];
                                        // The index starts at -1 because it is incremented before
                                        // each store, so the first element lands at index 0.
                                        int i = -1;
                                        for (final Short fid : unique) {
                                            i++;
                                            values[i] = fid.intValue();
                                        }
                                        // HashSet iteration order is unspecified, so the sort
                                        // makes the array deterministic: {3, 1} always becomes [1,
                                        // 3]. The values are widened from short, so a negative
                                        // short stays negative.
                                        Arrays.sort(values);
                                        allowedFIDs = values;
                                    }
                                }
                                conf.setAllowedFIDs(allowedFIDs);
                            }
                            conf.setBACByDefaultEnabled(mrtdConf.getBACByDefaultEnabled());
                            conf.setClientServerBaseUrl(mrtdConf.getClientServerBaseUrl());
                            conf.setClientServerHttpRetries(mrtdConf.getClientServerHttpRetries());
                            conf.setClientServerHttpWaitPeriod(mrtdConf.getClientServerHttpWaitPeriod());
                            // Reads the key store type's name getter, unlike the nearby enum
                            // fields that pass through nameOf.
                            conf.setCSCAKeyStoreType(mrtdConf.getCSCAKeyStoreTypeName());
                            conf.setDebugModeEnabled(mrtdConf.getDebugModeEnabled());
                            // Enum fields are stored by constant name through nameOf, and a null
                            // enum stays null.
                            conf.setDocumentType(utils.nameOf(mrtdConf.getDocumentType()));
                            conf.setDSCSEnabled(mrtdConf.getDSCSEnabled());
                            conf.setEACCAEnabled(mrtdConf.getEACCAEnabled());
                            conf.setExtendedLengthAPDUEnabled(mrtdConf.getExtendedLengthAPDUEnabled());
                            conf.setExtendedLengthMaxBufferBlockSize(mrtdConf.getExtendedLengthMaxBufferBlockSize());
                            conf.setNFCMinimalIsoDepTimeout(mrtdConf.getNFCMinimalIsoDepTimeout());
                            conf.setNFCReaderModePresenceCheckDelay(mrtdConf.getNFCReaderModePresenceCheckDelay());
                            conf.setPACEEnabled(mrtdConf.getPACEEnabled());
                            conf.setAccessControlPriority(utils.nameOf(mrtdConf.getAccessControlPriority()));
                        }
                        tmp = conf;
                    }
                }
                work.setMRTDConfiguration(tmp);
            }
            { // OCR configuration
                final OCRConfiguration ocrConf;
                ocrConf = aSrc.getOCRConfiguration();
                final OcrConfiguration tmp;
                // As with the MRTD part, an absent OCR configuration maps to null.
                if (ocrConf == null) {
                    tmp = null;
                } else {
                    {
                        final OcrConfiguration conf = new OcrConfiguration();
                        {
                            final Collection<Dimension> src1;
                            final DimensionSize[] src2;
                            final OptionalRef<DimensionSize[]> tgt;
                            src1 = ocrConf.getAllowedSizes();
                            // Null, empty and all-null size collections all end as EMPTY, so the
                            // target receives null rather than an empty array.
                            if (src1 == null) {
                                tgt = (OptionalRef<DimensionSize[]>) OptionalRef.EMPTY;
                            } else if (src1.isEmpty()) {
                                tgt = (OptionalRef<DimensionSize[]>) OptionalRef.EMPTY;
                            } else {
                                // The set removes sizes that DimensionSize's equals and hashCode
                                // treat as equal, so two identical width and height pairs become
                                // one entry.
                                final Set<DimensionSize> sizes = new HashSet<>();
                                for (final Dimension d : src1) {
                                    if (d == null) {
                                        continue;
                                    }
                                    {
                                        final DimensionSize size;
                                        final Integer w = d.getWidth();
                                        final Integer h = d.getHeight();
                                        // Width and height are passed as boxed values, so a null
                                        // width or height reaches DimensionSize unchanged.
                                        size = new DimensionSize(w, h);
                                        sizes.add(size);
                                    }
                                }
                                if (sizes.isEmpty()) {
                                    tgt = (OptionalRef<DimensionSize[]>) OptionalRef.EMPTY;
                                } else {
                                    tgt = OptionalRef.of(sizes.toArray(new DimensionSize[sizes.size()]));
                                }
                            }
                            src2 = tgt.orNull();
                            {
                                if (src2 != null) {
                                    // Arrays.sort applies DimensionSize's natural ordering, which
                                    // restores a fixed order after the unordered set.
                                    Arrays.sort(src2);
                                }
                            }
                            conf.setAllowedSizes(src2);
                        }
                        {
                            // The remaining four OCR fields are copied directly, with nulls kept.
                            final Boolean bool = ocrConf.getDefaultCorrectnessCriterionUsed();
                            conf.setDefaultCorrectnessCriterionUsed(bool);
                        }
                        {
                            final Integer str = ocrConf.getDiligence();
                            conf.setDiligence(str);
                        }
                        {
                            final String str = ocrConf.getFocusMode();
                            conf.setFocusMode(str);
                        }
                        {
                            final String str = ocrConf.getScaleMode();
                            conf.setScaleMode(str);
                        }
                        tmp = conf;
                    }
                }
                work.setOCRConfiguration(tmp);
            }
            { // configuration prefs
                final MRTDConfigurationPreferences prefs;
                prefs = aSrc.getMRTDConfigurationPreferences();
                final MrtdConfigurationPreferences tmp;
                // Absent preferences map to null; present ones carry both preference enums as
                // constant names.
                if (prefs == null) {
                    tmp = null;
                } else {
                    {
                        final MrtdConfigurationPreferences work1;
                        work1 = new MrtdConfigurationPreferences();
                        work1.setAccessControlPreference(utils.nameOf(prefs.getAccessControlPreference()));
                        work1.setExtendedLengthAPDUPreference(utils.nameOf(prefs.getExtendedLengthAPDUPreference()));
                        tmp = work1;
                    }
                }
                work.setMRTDConfigurationPreferences(tmp);
            }
            target = work;
        }
        return OptionalRef.of(target);
    }

    /**
     * Holds a shared mapper. The JVM creates INSTANCE on first use of this class, and that first
     * initialises Utils.InstanceHolder.
     */
    public static class InstanceHolder {
        public static final LibConfigMapper INSTANCE;

        static {
            final Utils utils;
            utils = Utils.InstanceHolder.INSTANCE;
            INSTANCE = new LibConfigMapper(utils);
        }
    }
}
